/*
 * Converts user display preferences, four optional strings for time zone, units, date format and
 * language, to and from JSON with Gson. Every field is optional in both directions: write emits
 * only non-null values, and read leaves absent or null keys as null. As a result, an all-null
 * preferences object round-trips through {} unchanged.
 */
package com.prireto.jaguar.network.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class AutoValue_UserPreferences extends $AutoValue_UserPreferences {

  /**
   * Forwards the four strings in declaration order. Read below is the caller, and it may pass any
   * of them as null.
   */
  AutoValue_UserPreferences(String timeZone, String unitsOfMeasurement, String dateFormat, String language) {
    super(timeZone, unitsOfMeasurement, dateFormat, language);
  }

  public static final class GsonTypeAdapter extends TypeAdapter<UserPreferences> {
    private final TypeAdapter<String> timeZoneAdapter;
    private final TypeAdapter<String> unitsOfMeasurementAdapter;
    private final TypeAdapter<String> dateFormatAdapter;
    private final TypeAdapter<String> languageAdapter;

    public GsonTypeAdapter(Gson gson) {
      this.timeZoneAdapter = gson.getAdapter(String.class);
      this.unitsOfMeasurementAdapter = gson.getAdapter(String.class);
      this.dateFormatAdapter = gson.getAdapter(String.class);
      this.languageAdapter = gson.getAdapter(String.class);
    }

    @Override
    public void write(JsonWriter jsonWriter, UserPreferences object) throws IOException {
      // Each key is emitted only when its value is non-null, so preferences with only a language
      // set write a one-key object.
      jsonWriter.beginObject();
      if (object.timeZone() != null) {
        jsonWriter.name("timeZone");
        timeZoneAdapter.write(jsonWriter, object.timeZone());
      }
      if (object.unitsOfMeasurement() != null) {
        jsonWriter.name("unitsOfMeasurement");
        unitsOfMeasurementAdapter.write(jsonWriter, object.unitsOfMeasurement());
      }
      if (object.dateFormat() != null) {
        jsonWriter.name("dateFormat");
        dateFormatAdapter.write(jsonWriter, object.dateFormat());
      }
      if (object.language() != null) {
        jsonWriter.name("language");
        languageAdapter.write(jsonWriter, object.language());
      }
      jsonWriter.endObject();
    }

    @Override
    public UserPreferences read(JsonReader jsonReader) throws IOException {
      jsonReader.beginObject();
      String ptimeZone = null;
      String punitsOfMeasurement = null;
      String pdateFormat = null;
      String planguage = null;
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        // A null value is consumed and ignored, so {"timeZone":null} and an object without
        // timeZone read the same.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.skipValue();
          continue;
        }
        switch (_name) {
          case "timeZone":
            {
              ptimeZone = timeZoneAdapter.read(jsonReader);
              break;
            }
          case "unitsOfMeasurement":
            {
              punitsOfMeasurement = unitsOfMeasurementAdapter.read(jsonReader);
              break;
            }
          case "dateFormat":
            {
              pdateFormat = dateFormatAdapter.read(jsonReader);
              break;
            }
          case "language":
            {
              planguage = languageAdapter.read(jsonReader);
              break;
            }
          default:
            {
              // Unrecognised preference keys are skipped with their whole value, keeping the
              // reader positioned at the next name.
              jsonReader.skipValue();
            }
        }
      }
      jsonReader.endObject();
      // All four locals are Strings, so their order here must match the constructor's parameter
      // order exactly.
      return new AutoValue_UserPreferences(ptimeZone, punitsOfMeasurement, pdateFormat, planguage);
    }
  }
}
