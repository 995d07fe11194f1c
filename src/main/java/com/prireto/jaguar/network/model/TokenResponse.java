/*
 * Decodes a token reply, using @SerializedName to map its snake_case keys onto camelCase
 * accessors. All four values stay as strings, including expiresIn, so a caller that needs a number
 * must parse it.
 */
package com.prireto.jaguar.network.model;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;

@AutoValue
public abstract class TokenResponse {
    public static TypeAdapter<TokenResponse> typeAdapter(Gson gson) {
        return new AutoValue_TokenResponse.GsonTypeAdapter(gson);
    }

    @SerializedName("access_token") public abstract String accessToken();
    @SerializedName("expires_in") public abstract String expiresIn();
    @SerializedName("refresh_token") public abstract String refreshToken();
    @SerializedName("authorization_token") public abstract String authorizationToken();
}
