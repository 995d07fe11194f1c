/*
 * Immutable AutoValue record read from JSON through its generated Gson adapter. All three
 * properties are @Nullable, so absent keys decode as null.
 */
package com.prireto.jaguar.network.model;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import javax.annotation.Nullable;

@AutoValue
public abstract class Subscription {
    public static TypeAdapter<Subscription> typeAdapter(Gson gson) {
        return new AutoValue_Subscription.GsonTypeAdapter(gson);
    }

    @Nullable public abstract ServiceType serviceName();
    @Nullable public abstract String serviceType();
    @Nullable public abstract String userLoginName();
}
