/*
 * Wraps the list of Subscription entries found under the subscription key. The list is required,
 * so a missing key fails construction.
 */
package com.prireto.jaguar.network.model;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.util.List;

@AutoValue
public abstract class Subscriptions {
    public static TypeAdapter<Subscriptions> typeAdapter(Gson gson) {
        return new AutoValue_Subscriptions.GsonTypeAdapter(gson);
    }

    public abstract List<Subscription> subscription();
}
