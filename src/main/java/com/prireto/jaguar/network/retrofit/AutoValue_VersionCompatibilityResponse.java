/*
 * Converts a version compatibility response, a single state string, to and from a JSON object
 * through Gson. Reading takes the state key and skips all others and any JSON null, so {} and
 * {"state":null} both give a null state. The constructor then passes the value to the superclass.
 */
package com.prireto.jaguar.network.retrofit;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import java.io.IOException;

final class AutoValue_VersionCompatibilityResponse extends $AutoValue_VersionCompatibilityResponse {
  AutoValue_VersionCompatibilityResponse(
      String state) {
    super(state);
  }

  public static final class GsonTypeAdapter extends TypeAdapter<VersionCompatibilityResponse> {
    private final TypeAdapter<String> stateAdapter;
    public GsonTypeAdapter(Gson gson) {
      this.stateAdapter = gson.getAdapter(String.class);
    }
    @Override
    public void write(JsonWriter jsonWriter, VersionCompatibilityResponse object) throws IOException {
      jsonWriter.beginObject();
      jsonWriter.name("state");
      stateAdapter.write(jsonWriter, object.state());
      jsonWriter.endObject();
    }
    @Override
    public VersionCompatibilityResponse read(JsonReader jsonReader) throws IOException {
      jsonReader.beginObject();
      String state = null;
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.skipValue();
          continue;
        }
        switch (_name) {
          case "state": {
            state = stateAdapter.read(jsonReader);
            break;
          }
          // Skipping the value, not just its name, leaves the reader on the next name, so hasNext
          // and endObject stay in step.
          default: {
            jsonReader.skipValue();
          }
        }
      }
      jsonReader.endObject();
      return new AutoValue_VersionCompatibilityResponse(state);
    }
  }
}
