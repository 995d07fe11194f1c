/*
 * Immutable record of one trip's measurements: fuel and electrical consumption, regeneration,
 * average speed, distance, the start and end odometer readings, and a TripPosition with a time
 * string at each end. It is filled through builder() and build(), and AutoValue_TripDetails gives
 * it value equality over all eleven properties.
 */
package com.prireto.jaguar.network.model.trip;

import com.google.auto.value.AutoValue;

/**
 * Details of a trip: consumption, speed, distance, odometer readings and start and end points.
 */
@AutoValue
public abstract class TripDetails {

    public static Builder builder(){
        return new AutoValue_TripDetails.Builder();
    }

    public abstract float averageFuelConsumption();

    public abstract float averageSpeed();

    public abstract int distance();

    public abstract float electricalConsumption();

    public abstract float electricalRegeneration();

    public abstract int endOdometer();

    public abstract TripPosition endPosition();

    /**
     * Kept as a raw string, so any parsing, comparing or ordering of times is left to the caller.
     */
    public abstract String endTime();

    public abstract int startOdometer();

    public abstract TripPosition startPosition();

    public abstract String startTime();

    @AutoValue.Builder
    public static abstract class Builder{

        public abstract Builder averageFuelConsumption(float averageFuelConsumption);

        public abstract Builder averageSpeed(float averageSpeed );

        public abstract Builder distance( int distance );

        public abstract Builder electricalConsumption(float electricalConsumption );

        public abstract Builder electricalRegeneration(float electricalRegeneration );

        public abstract Builder endOdometer(int endOdometer );

        public abstract Builder endPosition(TripPosition endPosition );

        public abstract Builder endTime(String endTime );

        public abstract Builder startOdometer(int startOdometer );

        public abstract Builder startPosition(TripPosition startPosition );

        public abstract Builder startTime(String startTime);

        /**
         * None of the properties is nullable, so build() fails with IllegalStateException when any
         * of them, the numeric ones included, was never set.
         */
        public abstract TripDetails build();
    }

}
