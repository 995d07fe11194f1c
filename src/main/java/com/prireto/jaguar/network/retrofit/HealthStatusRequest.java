/*
 * Immutable request value holding one token string; create builds it inside the package, and
 * typeAdapter gives Gson its JSON adapter.
 */
package com.prireto.jaguar.network.retrofit;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

@AutoValue
public abstract class HealthStatusRequest {
    static HealthStatusRequest create(String token) {
        return new AutoValue_HealthStatusRequest(token);
    }

    public static TypeAdapter<HealthStatusRequest> typeAdapter(Gson gson) {
        return new AutoValue_HealthStatusRequest.GsonTypeAdapter(gson);
    }

    public abstract String token();
}
