/*
 * Declares the read-only four-coordinate box and its builder contract. builder() is the entry
 * point and returns a fresh concrete Builder on each call; that Builder's build() yields the
 * immutable box.
 */
package com.prireto.jaguar.network.model.trip;

public abstract class BoundingBox {
    public abstract double minLongitude();

    public abstract double minLatitude();

    public abstract double maxLongitude();

    public abstract double maxLatitude();

    public static Builder builder() {
        return new AutoValue_BoundingBox.Builder();
    }

    public abstract static class Builder {
        public abstract Builder minLongitude(double minLongitude);

        public abstract Builder minLatitude(double minLatitude);

        public abstract Builder maxLongitude(double maxLongitude);

        public abstract Builder maxLatitude(double maxLatitude);

        public abstract BoundingBox build();
    }
}
