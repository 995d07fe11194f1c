package com.prireto.jaguar.network.model.trip;

import com.google.auto.value.AutoValue;

/**
 * The route of a trip: the route string together with its bounding box and the total number of
 * waypoints.
 */
@AutoValue
public abstract class RouteDetails {

    /**
     * Returns an empty builder; build() fails unless every property has been set, since none is
     * marked nullable.
     */
    public static Builder builder(){
        return new AutoValue_RouteDetails.Builder();
    }

    public abstract BoundingBox boundingBox();

    public abstract String route();

    /**
     * Kept alongside the route string so the count is available without parsing the route.
     */
    public abstract int totalWaypoints();

    @AutoValue.Builder
    public abstract static class Builder{

        public abstract Builder boundingBox(BoundingBox boundingBox);

        /**
         * The route string of the trip.
         */
        public abstract Builder route(String route);

        public abstract Builder totalWaypoints(int totalWaypoints);

        public abstract RouteDetails build();

    }
}
