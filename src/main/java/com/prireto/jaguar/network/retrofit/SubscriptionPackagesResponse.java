/*
 * Immutable response holding a list of subscription packages, read from and written to JSON by the
 * Gson adapter from typeAdapter; it has no create method.
 */
package com.prireto.jaguar.network.retrofit;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.prireto.jaguar.network.model.SubscriptionPackage;

import java.util.List;

@AutoValue
public abstract class SubscriptionPackagesResponse {
    public static TypeAdapter<SubscriptionPackagesResponse> typeAdapter(Gson gson) {
        return new AutoValue_SubscriptionPackagesResponse.GsonTypeAdapter(gson);
    }

    public abstract List<SubscriptionPackage> subscriptionPackages();
}
