/*
 * Converts vehicle records, a user id, a vin and a role, all held as Strings, to and from JSON
 * objects with Gson. The write method always emits all three keys. The read method accepts them in
 * any order and leaves absent or null keys as null before building an AutoValue_Vehicle.
 */
package com.prireto.jaguar.network.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class AutoValue_Vehicle extends $AutoValue_Vehicle {

  /**
   * Package-private; it forwards the three strings in order. That order must match the call in
   * read below, since all three share one type.
   */
  AutoValue_Vehicle(String userId, String vin, String role) {
    super(userId, vin, role);
  }

  public static final class GsonTypeAdapter extends TypeAdapter<Vehicle> {
    private final TypeAdapter<String> userIdAdapter;
    private final TypeAdapter<String> vinAdapter;
    private final TypeAdapter<String> roleAdapter;

    public GsonTypeAdapter(Gson gson) {
      this.userIdAdapter = gson.getAdapter(String.class);
      this.vinAdapter = gson.getAdapter(String.class);
      this.roleAdapter = gson.getAdapter(String.class);
    }

    @Override
    public void write(JsonWriter jsonWriter, Vehicle object) throws IOException {
      jsonWriter.beginObject();
      // No field is optional on output: a null value still has its key written and is passed to
      // the String adapter.
      jsonWriter.name("userId");
      userIdAdapter.write(jsonWriter, object.userId());
      jsonWriter.name("vin");
      vinAdapter.write(jsonWriter, object.vin());
      jsonWriter.name("role");
      roleAdapter.write(jsonWriter, object.role());
      jsonWriter.endObject();
    }

    @Override
    public Vehicle read(JsonReader jsonReader) throws IOException {
      jsonReader.beginObject();
      String puserId = null;
      String pvin = null;
      String prole = null;
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        // Null values are skipped before the switch, so they cannot overwrite a value read earlier
        // for the same key.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.skipValue();
          continue;
        }
        switch (_name) {
          case "userId":
            {
              puserId = userIdAdapter.read(jsonReader);
              break;
            }
          case "vin":
            {
              pvin = vinAdapter.read(jsonReader);
              break;
            }
          case "role":
            {
              prole = roleAdapter.read(jsonReader);
              break;
            }
          default:
            {
              // Any other key, such as an unexpected nested object, is skipped whole to keep the
              // reader in step.
              jsonReader.skipValue();
            }
        }
      }
      jsonReader.endObject();
      // Missing keys simply leave nulls; the result is built without any check that userId, vin or
      // role were present.
      return new AutoValue_Vehicle(puserId, pvin, prole);
    }
  }
}
