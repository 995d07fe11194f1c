/*
 * Read-only view of one waypoint of a trip: trip id, odometer, fuel and electrical consumption,
 * regeneration, a timestamp string, a flag for the last point of a leg, and a WaypointPosition.
 * Every accessor may return null, and builder() supplies AutoValue_Waypoint.Builder, whose build()
 * accepts any mix of set and unset properties.
 */
package com.prireto.jaguar.network.model.waypoint;

import javax.annotation.Nullable;

/**
 * A waypoint of a trip; every property may be absent.
 */
public abstract class Waypoint {

    public static Builder builder() {
        return new AutoValue_Waypoint.Builder();
    }

    @Nullable
    public abstract Long tripId();

    @Nullable
    public abstract Integer odometer();

    @Nullable
    public abstract Integer fuelConsumption();

    @Nullable
    public abstract Boolean lastWaypointInLeg();

    @Nullable
    public abstract Float electricalConsumption();

    @Nullable
    public abstract Float electricalRegeneration();

    @Nullable
    public abstract String timestamp();

    @Nullable
    public abstract WaypointPosition position();

    /**
     * No setter here and no build() enforces a value, so readers must check for null before
     * unboxing: int o = w.odometer() throws NullPointerException when odometer is unset.
     */
    public abstract static class Builder {
        public abstract Builder tripId(final Long tripId);

        public abstract Builder odometer(final Integer odometer);

        public abstract Builder fuelConsumption(final Integer fuelConsumption);

        public abstract Builder lastWaypointInLeg(final Boolean lastWaypointInLeg);

        public abstract Builder electricalConsumption(final Float electricalConsumption);

        public abstract Builder electricalRegeneration(final Float electricalRegeneration);

        public abstract Builder timestamp(final String timestamp);

        public abstract Builder position(final WaypointPosition position);

        public abstract Waypoint build();
    }

}
