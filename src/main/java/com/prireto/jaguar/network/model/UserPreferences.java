/*
 * Holds a user's display preferences, decoded from JSON or assembled through the Builder.
 */
package com.prireto.jaguar.network.model;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import javax.annotation.Nullable;

@AutoValue
public abstract class UserPreferences {
    @Nullable public abstract String dateFormat();
    @Nullable public abstract String language();
    @Nullable public abstract String timeZone();
    @Nullable public abstract String unitsOfMeasurement();

    public static Builder builder() {
        return new $AutoValue_UserPreferences.Builder();
    }

    public static TypeAdapter<UserPreferences> typeAdapter(Gson gson) {
        return new AutoValue_UserPreferences.GsonTypeAdapter(gson);
    }

    @AutoValue.Builder
    public static abstract class Builder {
        /**
         * Values are free-form strings; nothing here checks their format.
         */
        public abstract Builder dateFormat(String dateFormat);

        public abstract Builder language(String language);

        public abstract Builder timeZone(String timeZone);

        public abstract Builder unitsOfMeasurement(String unitsOfMeasurement);

        public abstract UserPreferences build();
    }
}
