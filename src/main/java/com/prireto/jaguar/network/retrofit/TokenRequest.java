/*
 * Immutable login request: create fixes the grant type to "password", and the adapter from
 * typeAdapter writes it with username and password as JSON.
 */
package com.prireto.jaguar.network.retrofit;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

@AutoValue
public abstract class TokenRequest {
    static TokenRequest create(String username, String password) {
        return new AutoValue_TokenRequest(username, password, "password");
    }

    public static TypeAdapter<TokenRequest> typeAdapter(Gson gson) {
        return new AutoValue_TokenRequest.GsonTypeAdapter(gson);
    }

    public abstract String username();

    public abstract String password();

    public abstract String grantType();
}
