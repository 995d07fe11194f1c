/*
 * Converts a telematics device, its serial number and IMEI, to and from a JSON object through
 * Gson. The type adapter writes both fields under fixed key names and reads them back in any key
 * order. A field stays null when its key is absent or its value is JSON null. The constructor then
 * passes both strings to its superclass.
 */
package com.prireto.jaguar.network.retrofit;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import java.io.IOException;

final class AutoValue_TelematicsDevice extends $AutoValue_TelematicsDevice {
  AutoValue_TelematicsDevice(
      String serialNumber,
      String imei) {
    super(serialNumber, imei);
  }

  public static final class GsonTypeAdapter extends TypeAdapter<TelematicsDevice> {
    private final TypeAdapter<String> serialNumberAdapter;
    private final TypeAdapter<String> imeiAdapter;
    /**
     * Both fields hold Gson's String adapter, fetched once so every read and write reuses it.
     */
    public GsonTypeAdapter(Gson gson) {
      this.serialNumberAdapter = gson.getAdapter(String.class);
      this.imeiAdapter = gson.getAdapter(String.class);
    }
    @Override
    public void write(JsonWriter jsonWriter, TelematicsDevice object) throws IOException {
      jsonWriter.beginObject();
      jsonWriter.name("serialNumber");
      serialNumberAdapter.write(jsonWriter, object.serialNumber());
      jsonWriter.name("imei");
      imeiAdapter.write(jsonWriter, object.imei());
      jsonWriter.endObject();
    }
    @Override
    public TelematicsDevice read(JsonReader jsonReader) throws IOException {
      jsonReader.beginObject();
      String serialNumber = null;
      String imei = null;
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        // A JSON null is consumed here, so the field keeps its null start value instead of
        // reaching the String adapter.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.skipValue();
          continue;
        }
        switch (_name) {
          case "serialNumber": {
            serialNumber = serialNumberAdapter.read(jsonReader);
            break;
          }
          case "imei": {
            imei = imeiAdapter.read(jsonReader);
            break;
          }
          // Unknown keys are skipped with their whole value, even a nested object, so the reader
          // stays aligned on the next name.
          default: {
            jsonReader.skipValue();
          }
        }
      }
      jsonReader.endObject();
      return new AutoValue_TelematicsDevice(serialNumber, imei);
    }
  }
}
