/*
 * Pairs a role, a userId and a vin as an immutable value, decoded from JSON or built through the
 * Builder.
 */
package com.prireto.jaguar.network.model;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

@AutoValue
public abstract class Vehicle {
    public abstract String role();
    public abstract String userId();
    public abstract String vin();

    public static Builder builder() {
        return new $AutoValue_Vehicle.Builder();
    }

    public static TypeAdapter<Vehicle> typeAdapter(Gson gson) {
        return new AutoValue_Vehicle.GsonTypeAdapter(gson);
    }

    @AutoValue.Builder
    public static abstract class Builder {

        public abstract Builder role(String role);

        public abstract Builder userId(String userId);

        public abstract Builder vin(String vin);

        public abstract Vehicle build();
    }
}
