package com.prireto.jaguar.network.model.waypoint;

/**
 * The position of a waypoint with its coordinates, speed and heading; all of them are required.
 */
public abstract class WaypointPosition {

    /**
     * Returns an empty builder; build() fails with IllegalStateException unless all four
     * properties are set.
     */
    public static Builder builder() {
        return new AutoValue_WaypointPosition.Builder();
    }

    /**
     * Never null on a built instance, although the types are boxed.
     */
    public abstract Double latitude();

    public abstract Double longitude();

    public abstract Integer speed();

    public abstract Integer heading();

    public abstract static class Builder {
        public abstract Builder latitude(final Double latitude);

        public abstract Builder longitude(final Double longitude);

        public abstract Builder speed(final Integer speed);

        public abstract Builder heading(final Integer heading);

        public abstract WaypointPosition build();
    }

}
