/*
 * Converts a version compatibility request, a type string and a version string, to and from a JSON
 * object through Gson. Writing emits the key type and then the key version. Reading accepts them
 * in any order and skips unknown keys. A field stays null when its key is missing or its value is
 * JSON null, and both strings then go to the superclass constructor.
 */
package com.prireto.jaguar.network.retrofit;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import java.io.IOException;

final class AutoValue_VersionCompatibilityRequest extends $AutoValue_VersionCompatibilityRequest {
  AutoValue_VersionCompatibilityRequest(
      String type,
      String version) {
    super(type, version);
  }

  public static final class GsonTypeAdapter extends TypeAdapter<VersionCompatibilityRequest> {
    private final TypeAdapter<String> typeAdapter;
    private final TypeAdapter<String> versionAdapter;
    public GsonTypeAdapter(Gson gson) {
      this.typeAdapter = gson.getAdapter(String.class);
      this.versionAdapter = gson.getAdapter(String.class);
    }
    @Override
    public void write(JsonWriter jsonWriter, VersionCompatibilityRequest object) throws IOException {
      jsonWriter.beginObject();
      jsonWriter.name("type");
      typeAdapter.write(jsonWriter, object.type());
      jsonWriter.name("version");
      versionAdapter.write(jsonWriter, object.version());
      jsonWriter.endObject();
    }
    @Override
    public VersionCompatibilityRequest read(JsonReader jsonReader) throws IOException {
      jsonReader.beginObject();
      String type = null;
      String version = null;
      // The loop runs once for each key, so a repeated key overwrites the earlier value:
      // {"type":"a","type":"b"} yields type "b".
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.skipValue();
          continue;
        }
        switch (_name) {
          case "type": {
            type = typeAdapter.read(jsonReader);
            break;
          }
          case "version": {
            version = versionAdapter.read(jsonReader);
            break;
          }
          default: {
            jsonReader.skipValue();
          }
        }
      }
      jsonReader.endObject();
      return new AutoValue_VersionCompatibilityRequest(type, version);
    }
  }
}
