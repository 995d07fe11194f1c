/*
 * Immutable account profile that Gson builds through the generated adapter and that code builds
 * through the nested Builder.
 */
package com.prireto.jaguar.network.model;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import javax.annotation.Nullable;

import org.threeten.bp.Instant;

@AutoValue
public abstract class UserDetails {
    public abstract String loginName();
    public abstract Contact contact();
    public abstract Address homeAddress();
    public abstract boolean marketingOffersAccepted();
    public abstract boolean vhsMessagesAccepted();
    @Nullable public abstract Instant marketingPrefsUpdatedAt();
    public abstract String userId();

    public static Builder builder() {
        return new $AutoValue_UserDetails.Builder();
    }

    public static TypeAdapter<UserDetails> typeAdapter(Gson gson) {
        return new AutoValue_UserDetails.GsonTypeAdapter(gson);
    }

    @AutoValue.Builder
    public static abstract class Builder {

        public abstract Builder marketingOffersAccepted(boolean marketingOffersAccepted);

        public abstract Builder vhsMessagesAccepted(boolean vhsMessagesAccepted);

        public abstract Builder marketingPrefsUpdatedAt(Instant marketingPrefsUpdatedAt);

        public abstract Builder userId(String userId);

        public abstract Builder loginName(String loginName);

        public abstract Builder contact(Contact contact);

        /**
         * The parameter is named address, but it sets the homeAddress property.
         */
        public abstract Builder homeAddress(Address address);

        public abstract UserDetails build();
    }
}
