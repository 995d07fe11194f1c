/*
 * Serves as the concrete final type for device registration and supplies its Gson TypeAdapter.
 * write emits the four fields under access_token, deviceID, authorization_token and expires_in.
 * read accepts them in any order and skips JSON nulls and unknown keys. The three strings must end
 * up non-null or the constructor throws. expires_in falls back to 0 when it is absent or null.
 */
package com.prireto.jaguar.network.retrofit;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class AutoValue_RegisterDeviceRequest extends $AutoValue_RegisterDeviceRequest {

  AutoValue_RegisterDeviceRequest(
      String accessToken,
      String deviceID,
      String authorizationToken,
      long expiresIn) {
    super(accessToken, deviceID, authorizationToken, expiresIn);
  }

  public static final class GsonTypeAdapter extends TypeAdapter<RegisterDeviceRequest> {
    private final TypeAdapter<String> accessTokenAdapter;
    private final TypeAdapter<String> deviceIDAdapter;
    private final TypeAdapter<String> authorizationTokenAdapter;
    private final TypeAdapter<Long> expiresInAdapter;

    public GsonTypeAdapter(Gson gson) {
      // The three string fields share the String adapter type, and expiresIn uses the boxed Long
      // adapter. All four adapters are resolved once, here.
      this.accessTokenAdapter = gson.getAdapter(String.class);
      this.deviceIDAdapter = gson.getAdapter(String.class);
      this.authorizationTokenAdapter = gson.getAdapter(String.class);
      this.expiresInAdapter = gson.getAdapter(Long.class);
    }

    @Override
    public void write(JsonWriter jsonWriter, RegisterDeviceRequest object) throws IOException {
      jsonWriter.beginObject();
      jsonWriter.name("access_token");
      accessTokenAdapter.write(jsonWriter, object.accessToken());
      jsonWriter.name("deviceID");
      deviceIDAdapter.write(jsonWriter, object.deviceID());
      jsonWriter.name("authorization_token");
      authorizationTokenAdapter.write(jsonWriter, object.authorizationToken());
      jsonWriter.name("expires_in");
      // The primitive expiresIn is autoboxed to Long so it can be handed to the boxed adapter. It
      // is always written, even when it is 0.
      expiresInAdapter.write(jsonWriter, object.expiresIn());
      jsonWriter.endObject();
    }

    @Override
    public RegisterDeviceRequest read(JsonReader jsonReader) throws IOException {
      jsonReader.beginObject();
      String accessToken = null;
      String deviceID = null;
      String authorizationToken = null;
      // Starting at 0L means a missing or null expires_in yields 0 instead of an error. For
      // example, {"access_token":"a","deviceID":"d","authorization_token":"t"} reads with
      // expiresIn = 0.
      long expiresIn = 0L;
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        // Skipping nulls matters for expires_in in particular. Unboxing a null Long read by the
        // adapter would throw a NullPointerException.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.skipValue();
          continue;
        }
        switch (_name) {
          case "access_token": {
            accessToken = accessTokenAdapter.read(jsonReader);
            break;
          }
          case "deviceID": {
            deviceID = deviceIDAdapter.read(jsonReader);
            break;
          }
          case "authorization_token": {
            authorizationToken = authorizationTokenAdapter.read(jsonReader);
            break;
          }
          case "expires_in": {
            // The Long from the adapter is unboxed into the primitive. The preceding null skip
            // ensures a JSON null never reaches this unboxing.
            expiresIn = expiresInAdapter.read(jsonReader);
            break;
          }
          default: {
            jsonReader.skipValue();
          }
        }
      }
      jsonReader.endObject();
      // Construction checks accessToken, then deviceID, then authorizationToken. The first missing
      // one is the one reported.
      return new AutoValue_RegisterDeviceRequest(accessToken, deviceID, authorizationToken, expiresIn);
    }
  }

}
