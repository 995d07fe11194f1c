/*
 * Immutable record of one subscription package, decoded by a generated Gson adapter. No property
 * is @Nullable, so the generated constructor rejects JSON that lacks any of the four.
 */
package com.prireto.jaguar.network.model;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import org.threeten.bp.Instant;

@AutoValue
public abstract class SubscriptionPackage {
    public static TypeAdapter<SubscriptionPackage> typeAdapter(Gson gson) {
        return new AutoValue_SubscriptionPackage.GsonTypeAdapter(gson);
    }

    public abstract Instant expirationDate();
    public abstract String name();
    public abstract String status();
    public abstract Subscriptions subscriptions();
}
