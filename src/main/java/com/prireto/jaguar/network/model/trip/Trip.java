/*
 * Immutable value for one trip that ties its id, name, category and vin to a RouteDetails and a
 * TripDetails. Callers take a builder from builder(), set each property and call build(), and
 * AutoValue_Trip supplies the concrete class with value-based equals, hashCode and toString.
 */
package com.prireto.jaguar.network.model.trip;

import com.google.auto.value.AutoValue;

/**
 * A trip of a vehicle with its route and trip details.
 */
@AutoValue
public abstract class Trip {

    public static Builder builder(){
        return new AutoValue_Trip.Builder();
    }

    public abstract String category();

    public abstract long id();

    public abstract String name();

    public abstract RouteDetails routeDetails();

    public abstract TripDetails tripDetails();

    public abstract String vin();

    @AutoValue.Builder
    public static abstract class Builder {

        public abstract Builder category(String category);

        public abstract Builder id(long id);

        public abstract Builder name(String name);

        public abstract Builder routeDetails(RouteDetails routeDetails);

        public abstract Builder  tripDetails(TripDetails tripDetails);

        public abstract Builder vin(String vin);

        /**
         * No property is nullable, so build() throws IllegalStateException if any of them, id
         * included, was never set.
         */
        public abstract Trip build();
    }
}
