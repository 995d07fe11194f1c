/*
 * Concrete immutable WaypointPosition whose latitude, longitude, speed and heading are all
 * required. The nested Builder gathers the values, and build() reports every missing one at once
 * before calling the private constructor, which rejects null again. Because of that invariant,
 * equals and hashCode call methods on the fields without null checks.
 */
package com.prireto.jaguar.network.model.waypoint;

final class AutoValue_WaypointPosition extends WaypointPosition {

  private final Double latitude;
  private final Double longitude;
  private final Integer speed;
  private final Integer heading;

  private AutoValue_WaypointPosition(
      final Double latitude,
      final Double longitude,
      final Integer speed,
      final Integer heading) {
    // Checks run in field order, so a position with several nulls reports only the first, e.g.
    // "Null latitude".
    if (latitude == null) {
      throw new NullPointerException("Null latitude");
    }
    this.latitude = latitude;
    if (longitude == null) {
      throw new NullPointerException("Null longitude");
    }
    this.longitude = longitude;
    if (speed == null) {
      throw new NullPointerException("Null speed");
    }
    this.speed = speed;
    if (heading == null) {
      throw new NullPointerException("Null heading");
    }
    this.heading = heading;
  }

  @Override
  public Double latitude() {
    return latitude;
  }

  @Override
  public Double longitude() {
    return longitude;
  }

  @Override
  public Integer speed() {
    return speed;
  }

  @Override
  public Integer heading() {
    return heading;
  }

  @Override
  public String toString() {
    return "WaypointPosition{"
        + "latitude=" + latitude + ", "
        + "longitude=" + longitude + ", "
        + "speed=" + speed + ", "
        + "heading=" + heading
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof WaypointPosition) {
      WaypointPosition that = (WaypointPosition) o;
      // Double.equals compares bit patterns, so NaN matches NaN but 0.0 and -0.0 do not; two
      // positions that differ only in that sign are unequal.
      return this.latitude.equals(that.latitude())
          && this.longitude.equals(that.longitude())
          && this.speed.equals(that.speed())
          && this.heading.equals(that.heading());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Same multiply-by-1000003-then-XOR scheme as Waypoint, without null branches because no field
    // can be null.
    int h = 1;
    h *= 1000003;
    h ^= this.latitude.hashCode();
    h *= 1000003;
    h ^= this.longitude.hashCode();
    h *= 1000003;
    h ^= this.speed.hashCode();
    h *= 1000003;
    h ^= this.heading.hashCode();
    return h;
  }

  static final class Builder extends WaypointPosition.Builder {
    private Double latitude;
    private Double longitude;
    private Integer speed;
    private Integer heading;
    Builder() {
    }
    /**
     * Copies all four values from an existing position so that some of them can be replaced before
     * rebuilding.
     */
    Builder(WaypointPosition source) {
      this.latitude = source.latitude();
      this.longitude = source.longitude();
      this.speed = source.speed();
      this.heading = source.heading();
    }
    /**
     * Setters store null without complaint; the check is left to build().
     */
    @Override
    public WaypointPosition.Builder latitude(final Double latitude) {
      this.latitude = latitude;
      return this;
    }
    @Override
    public WaypointPosition.Builder longitude(final Double longitude) {
      this.longitude = longitude;
      return this;
    }
    @Override
    public WaypointPosition.Builder speed(final Integer speed) {
      this.speed = speed;
      return this;
    }
    @Override
    public WaypointPosition.Builder heading(final Integer heading) {
      this.heading = heading;
      return this;
    }
    @Override
    public WaypointPosition build() {
      // Collects the names of all unset properties; e.g. with only latitude and longitude set, the
      // message is "Missing required properties: speed heading".
      String missing = "";
      if (this.latitude == null) {
        missing += " latitude";
      }
      if (this.longitude == null) {
        missing += " longitude";
      }
      if (this.speed == null) {
        missing += " speed";
      }
      if (this.heading == null) {
        missing += " heading";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_WaypointPosition(
          this.latitude,
          this.longitude,
          this.speed,
          this.heading);
    }
  }

}
