/*
 * Holds an immutable route record: a route string, a waypoint count and a BoundingBox. Values are
 * assembled through the nested Builder, whose build() rejects unset values before the private
 * constructor runs. equals and hashCode fold in the nested box through its own equals and
 * hashCode, so two routes match only when their boxes match bit for bit.
 */
package com.prireto.jaguar.network.model.trip;

final class AutoValue_RouteDetails extends RouteDetails {

  private final String route;

  private final int totalWaypoints;

  private final BoundingBox boundingBox;

  private AutoValue_RouteDetails(
      String route,
      int totalWaypoints,
      BoundingBox boundingBox) {
    // Null reference values are refused here with NullPointerException; values coming through
    // build() have already been reported as missing by then.
    if (route == null) {
      throw new NullPointerException("Null route");
    }
    this.route = route;
    this.totalWaypoints = totalWaypoints;
    if (boundingBox == null) {
      throw new NullPointerException("Null boundingBox");
    }
    this.boundingBox = boundingBox;
  }

  @Override
  public String route() {
    return route;
  }

  @Override
  public int totalWaypoints() {
    return totalWaypoints;
  }

  @Override
  public BoundingBox boundingBox() {
    return boundingBox;
  }

  @Override
  public String toString() {
    return "RouteDetails{"
        + "route=" + route + ", "
        + "totalWaypoints=" + totalWaypoints + ", "
        + "boundingBox=" + boundingBox
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof RouteDetails) {
      RouteDetails that = (RouteDetails) o;
      // route and boundingBox cannot be null once the constructor has run, so they are
      // dereferenced without checks.
      return (this.route.equals(that.route()))
          && (this.totalWaypoints == that.totalWaypoints())
          && (this.boundingBox.equals(that.boundingBox()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= route.hashCode();
    h$ *= 1000003;
    // The int count is xored in as is, so one waypoint contributes 1 at this step.
    h$ ^= totalWaypoints;
    h$ *= 1000003;
    h$ ^= boundingBox.hashCode();
    return h$;
  }

  static final class Builder extends RouteDetails.Builder {
    private String route;
    /**
     * Integer rather than int, so that build() can tell an unset count apart from a count of 0.
     */
    private Integer totalWaypoints;
    private BoundingBox boundingBox;
    Builder() {
    }
    Builder(RouteDetails source) {
      this.route = source.route();
      this.totalWaypoints = source.totalWaypoints();
      this.boundingBox = source.boundingBox();
    }
    @Override
    public RouteDetails.Builder route(String route) {
      this.route = route;
      return this;
    }
    @Override
    public RouteDetails.Builder totalWaypoints(int totalWaypoints) {
      this.totalWaypoints = totalWaypoints;
      return this;
    }
    @Override
    public RouteDetails.Builder boundingBox(BoundingBox boundingBox) {
      this.boundingBox = boundingBox;
      return this;
    }
    @Override
    public RouteDetails build() {
      // Each unset property adds its name to one message; passing null to a setter is also
      // reported here as missing.
      String missing = "";
      if (this.route == null) {
        missing += " route";
      }
      if (this.totalWaypoints == null) {
        missing += " totalWaypoints";
      }
      if (this.boundingBox == null) {
        missing += " boundingBox";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_RouteDetails(
          this.route,
          this.totalWaypoints,
          this.boundingBox);
    }
  }

}
