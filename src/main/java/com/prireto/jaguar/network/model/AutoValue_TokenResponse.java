/*
 * Maps token responses between snake_case JSON keys such as access_token and the camelCase
 * accessors of TokenResponse using Gson. The write method always emits all four keys, and read
 * accepts them in any order, skipping nulls and unknown keys. Every value, including expires_in,
 * is handled as a String. With Gson's built-in String adapter, a JSON number such as 3600 arrives
 * as the text "3600".
 */
package com.prireto.jaguar.network.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class AutoValue_TokenResponse extends $AutoValue_TokenResponse {

  /**
   * Forwards the four strings in declaration order. Because all four share one type, argument
   * order is the only thing keeping them apart.
   */
  AutoValue_TokenResponse(
      String accessToken,
      String expiresIn,
      String refreshToken,
      String authorizationToken) {
    super(
        accessToken,
        expiresIn,
        refreshToken,
        authorizationToken);
  }

  public static final class GsonTypeAdapter extends TypeAdapter<TokenResponse> {
    private final TypeAdapter<String> accessTokenAdapter;
    private final TypeAdapter<String> expiresInAdapter;
    private final TypeAdapter<String> refreshTokenAdapter;
    private final TypeAdapter<String> authorizationTokenAdapter;

    public GsonTypeAdapter(Gson gson) {
      this.accessTokenAdapter = gson.getAdapter(String.class);
      this.expiresInAdapter = gson.getAdapter(String.class);
      this.refreshTokenAdapter = gson.getAdapter(String.class);
      this.authorizationTokenAdapter = gson.getAdapter(String.class);
    }

    @Override
    public void write(JsonWriter jsonWriter, TokenResponse object) throws IOException {
      // The output keys match the keys read below, so a written response parses back into the same
      // values.
      jsonWriter.beginObject();
      jsonWriter.name("access_token");
      accessTokenAdapter.write(jsonWriter, object.accessToken());
      jsonWriter.name("expires_in");
      expiresInAdapter.write(jsonWriter, object.expiresIn());
      jsonWriter.name("refresh_token");
      refreshTokenAdapter.write(jsonWriter, object.refreshToken());
      jsonWriter.name("authorization_token");
      authorizationTokenAdapter.write(jsonWriter, object.authorizationToken());
      jsonWriter.endObject();
    }

    @Override
    public TokenResponse read(JsonReader jsonReader) throws IOException {
      jsonReader.beginObject();
      String paccessToken = null;
      String pexpiresIn = null;
      String prefreshToken = null;
      String pauthorizationToken = null;
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.skipValue();
          continue;
        }
        // Keys must match exactly, case included. A camelCase accessToken key falls to the default
        // branch and is skipped, leaving the field null.
        switch (_name) {
          case "access_token":
            {
              paccessToken = accessTokenAdapter.read(jsonReader);
              break;
            }
          case "expires_in":
            {
              pexpiresIn = expiresInAdapter.read(jsonReader);
              break;
            }
          case "refresh_token":
            {
              prefreshToken = refreshTokenAdapter.read(jsonReader);
              break;
            }
          case "authorization_token":
            {
              pauthorizationToken = authorizationTokenAdapter.read(jsonReader);
              break;
            }
          default:
            {
              jsonReader.skipValue();
            }
        }
      }
      jsonReader.endObject();
      // Any token key that was missing or null yields a null field here; no field is checked for
      // presence.
      return new AutoValue_TokenResponse(
          paccessToken,
          pexpiresIn,
          prefreshToken,
          pauthorizationToken);
    }
  }
}
