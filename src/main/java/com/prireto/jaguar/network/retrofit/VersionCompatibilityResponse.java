/*
 * Immutable value holding one string, set by create and exposed through state(); typeAdapter
 * returns the AutoValue-generated Gson adapter that reads and writes it.
 */
package com.prireto.jaguar.network.retrofit;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

@AutoValue
public abstract class VersionCompatibilityResponse {

    static VersionCompatibilityResponse create(String status) {
        return new AutoValue_VersionCompatibilityResponse(status);
    }

    public static TypeAdapter<VersionCompatibilityResponse> typeAdapter(Gson gson) {
        return new AutoValue_VersionCompatibilityResponse.GsonTypeAdapter(gson);
    }

    public abstract String state();
}
