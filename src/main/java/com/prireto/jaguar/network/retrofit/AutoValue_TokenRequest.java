/*
 * Converts a login token request to and from JSON through Gson. The adapter writes username,
 * password and the grant type, the last under the key grant_type. It reads the three back in any
 * key order and skips keys it does not know. A key that is missing or holds JSON null leaves its
 * field null before the three strings go to the superclass constructor.
 */
package com.prireto.jaguar.network.retrofit;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import java.io.IOException;

final class AutoValue_TokenRequest extends $AutoValue_TokenRequest {
  AutoValue_TokenRequest(
      String username,
      String password,
      String grantType) {
    super(username, password, grantType);
  }

  public static final class GsonTypeAdapter extends TypeAdapter<TokenRequest> {
    private final TypeAdapter<String> usernameAdapter;
    private final TypeAdapter<String> passwordAdapter;
    private final TypeAdapter<String> grantTypeAdapter;
    public GsonTypeAdapter(Gson gson) {
      this.usernameAdapter = gson.getAdapter(String.class);
      this.passwordAdapter = gson.getAdapter(String.class);
      this.grantTypeAdapter = gson.getAdapter(String.class);
    }
    @Override
    public void write(JsonWriter jsonWriter, TokenRequest object) throws IOException {
      jsonWriter.beginObject();
      jsonWriter.name("username");
      usernameAdapter.write(jsonWriter, object.username());
      jsonWriter.name("password");
      passwordAdapter.write(jsonWriter, object.password());
      // The JSON key is grant_type while the accessor is grantType; the read switch matches the
      // same key, so a body written here reads back unchanged.
      jsonWriter.name("grant_type");
      grantTypeAdapter.write(jsonWriter, object.grantType());
      jsonWriter.endObject();
    }
    @Override
    public TokenRequest read(JsonReader jsonReader) throws IOException {
      jsonReader.beginObject();
      String username = null;
      String password = null;
      String grantType = null;
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        // For example, {"username":"a","grant_type":null,"x":1} reads as username "a", password
        // null and grant type null, with x dropped by the default case.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.skipValue();
          continue;
        }
        switch (_name) {
          case "username": {
            username = usernameAdapter.read(jsonReader);
            break;
          }
          case "password": {
            password = passwordAdapter.read(jsonReader);
            break;
          }
          case "grant_type": {
            grantType = grantTypeAdapter.read(jsonReader);
            break;
          }
          default: {
            jsonReader.skipValue();
          }
        }
      }
      jsonReader.endObject();
      return new AutoValue_TokenRequest(username, password, grantType);
    }
  }
}
