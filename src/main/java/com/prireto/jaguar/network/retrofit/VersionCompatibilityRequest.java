/*
 * Immutable value pairing a type and a version string, built through create, and written or read
 * as JSON by the AutoValue-generated Gson adapter that typeAdapter returns.
 */
package com.prireto.jaguar.network.retrofit;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

@AutoValue
public abstract class VersionCompatibilityRequest {

    static VersionCompatibilityRequest create(String type, String version) {
        return new AutoValue_VersionCompatibilityRequest(type, version);
    }

    public static TypeAdapter<VersionCompatibilityRequest> typeAdapter(Gson gson) {
        return new AutoValue_VersionCompatibilityRequest.GsonTypeAdapter(gson);
    }

    public abstract String type();

    public abstract String version();
}
