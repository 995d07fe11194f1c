/*
 * Serves as the concrete final type for the refresh-token request and supplies its Gson
 * TypeAdapter. write always emits refresh_token and then grant_type, using the same names as the
 * SerializedName annotations. read accepts those keys in any order and ignores other keys and JSON
 * nulls. It then builds the value, whose constructor throws NullPointerException if either field
 * is still missing.
 */
package com.prireto.jaguar.network.retrofit;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class AutoValue_RefreshTokenRequest extends $AutoValue_RefreshTokenRequest {

  AutoValue_RefreshTokenRequest(
      String refreshToken,
      String grantType) {
    super(refreshToken, grantType);
  }

  public static final class GsonTypeAdapter extends TypeAdapter<RefreshTokenRequest> {
    private final TypeAdapter<String> refreshTokenAdapter;
    private final TypeAdapter<String> grantTypeAdapter;

    public GsonTypeAdapter(Gson gson) {
      // Both fields use the String adapter fetched from the same Gson instance. Each lookup is
      // done once, here, and reused on every call.
      this.refreshTokenAdapter = gson.getAdapter(String.class);
      this.grantTypeAdapter = gson.getAdapter(String.class);
    }

    @Override
    public void write(JsonWriter jsonWriter, RefreshTokenRequest object) throws IOException {
      jsonWriter.beginObject();
      jsonWriter.name("refresh_token");
      refreshTokenAdapter.write(jsonWriter, object.refreshToken());
      jsonWriter.name("grant_type");
      grantTypeAdapter.write(jsonWriter, object.grantType());
      jsonWriter.endObject();
    }

    @Override
    public RefreshTokenRequest read(JsonReader jsonReader) throws IOException {
      jsonReader.beginObject();
      String refreshToken = null;
      String grantType = null;
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        // A null value is skipped without assignment. A null refresh_token or grant_type therefore
        // behaves like an absent key and ends in the constructor's null check.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.skipValue();
          continue;
        }
        // Keys are matched case-sensitively, so "Grant_Type" falls to the default branch and is
        // discarded.
        switch (_name) {
          case "refresh_token": {
            refreshToken = refreshTokenAdapter.read(jsonReader);
            break;
          }
          case "grant_type": {
            grantType = grantTypeAdapter.read(jsonReader);
            break;
          }
          // The default branch skips the value so the reader stays aligned on the next name.
          default: {
            jsonReader.skipValue();
          }
        }
      }
      jsonReader.endObject();
      // The refresh token is checked first, so if both fields are missing the exception names
      // refreshToken.
      return new AutoValue_RefreshTokenRequest(refreshToken, grantType);
    }
  }

}
