/*
 * Immutable refresh request: create pairs the given refresh token with the fixed grant type
 * "refresh_token", so callers never set it. typeAdapter supplies the Gson adapter that serializes
 * both fields.
 */
package com.prireto.jaguar.network.retrofit;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

@AutoValue
public abstract class RefreshTokenRequest {
    static RefreshTokenRequest create(String refreshToken) {
        return new AutoValue_RefreshTokenRequest(refreshToken, "refresh_token");
    }

    public static TypeAdapter<RefreshTokenRequest> typeAdapter(Gson gson) {
        return new AutoValue_RefreshTokenRequest.GsonTypeAdapter(gson);
    }

    public abstract String refreshToken();

    public abstract String grantType();
}
