/*
 * Serves as the concrete final value type for the health status request and supplies a Gson
 * TypeAdapter for it. write emits an object with a single token key. read walks the object's
 * fields, keeps the token value and skips JSON nulls and unknown keys. The result is built through
 * the superclass constructor, which throws NullPointerException if the token ended up missing.
 */
package com.prireto.jaguar.network.retrofit;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class AutoValue_HealthStatusRequest extends $AutoValue_HealthStatusRequest {

  AutoValue_HealthStatusRequest(String token) {
    super(token);
  }

  public static final class GsonTypeAdapter extends TypeAdapter<HealthStatusRequest> {
    private final TypeAdapter<String> tokenAdapter;

    public GsonTypeAdapter(Gson gson) {
      // The String adapter is looked up once per adapter instance and reused for every read and
      // write.
      this.tokenAdapter = gson.getAdapter(String.class);
    }

    @Override
    public void write(JsonWriter jsonWriter, HealthStatusRequest object) throws IOException {
      jsonWriter.beginObject();
      jsonWriter.name("token");
      tokenAdapter.write(jsonWriter, object.token());
      jsonWriter.endObject();
    }

    @Override
    public HealthStatusRequest read(JsonReader jsonReader) throws IOException {
      jsonReader.beginObject();
      String token = null;
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        // A JSON null is consumed and ignored, so the local token stays null. For this required
        // field that leads to a NullPointerException from the constructor.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.skipValue();
          continue;
        }
        switch (_name) {
          case "token": {
            token = tokenAdapter.read(jsonReader);
            break;
          }
          // Unknown keys have their whole value skipped, including nested objects or arrays, so
          // extra server fields do not break parsing.
          default: {
            jsonReader.skipValue();
          }
        }
      }
      // endObject is called only after hasNext reports no more fields, which leaves the reader
      // positioned after the closing brace.
      jsonReader.endObject();
      return new AutoValue_HealthStatusRequest(token);
    }
  }

}
