/*
 * Immutable location used for a trip's start and end points, pairing latitude and longitude with
 * address, city, region, postal code and country strings.
 */
package com.prireto.jaguar.network.model.trip;

import com.google.auto.value.AutoValue;

/**
 * A position of a trip with its coordinates and address.
 */
@AutoValue
public abstract class TripPosition {

    public static Builder builder(){
        return new AutoValue_TripPosition.Builder();
    }

    public abstract String address();

    public abstract String city();

    public abstract String country();

    /**
     * This is a primitive double, unlike the boxed Double in WaypointPosition, so it can never be
     * null, yet it must still be set before build().
     */
    public abstract double latitude();

    public abstract double longitude();

    public abstract String postalCode();

    public abstract String region();

    @AutoValue.Builder
    public static abstract class Builder{

        public abstract Builder address(String address);

        public abstract Builder city(String city);

        public abstract Builder country(String country);

        public abstract Builder latitude(double latitude);

        public abstract Builder longitude(double longitude);

        public abstract Builder postalCode(String postalCode);

        public abstract Builder region(String region);

        /**
         * Rejects a builder on which any of the seven properties was left unset, and no String
         * property may be null.
         */
        public abstract TripPosition build();
    }
}
