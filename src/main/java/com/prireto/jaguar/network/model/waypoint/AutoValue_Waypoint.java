/*
 * Concrete immutable Waypoint that stores all eight properties as boxed, nullable fields, so any
 * of them may be absent. Waypoint.builder() hands out the nested Builder, whose setters only
 * record values. Its build() passes them to the private constructor without any check, so an empty
 * builder yields a waypoint whose every accessor returns null. equals, hashCode and toString all
 * treat null as an ordinary value, which keeps partly filled waypoints comparable and usable as
 * map keys.
 */
package com.prireto.jaguar.network.model.waypoint;

import javax.annotation.Nullable;

final class AutoValue_Waypoint extends Waypoint {

  /**
   * Boxed types let each field hold null to mean the value was not supplied, which a primitive
   * could not express.
   */
  private final Long tripId;
  private final Integer odometer;
  private final Integer fuelConsumption;
  private final Boolean lastWaypointInLeg;
  private final Float electricalConsumption;
  private final Float electricalRegeneration;
  private final String timestamp;
  private final WaypointPosition position;

  /**
   * Private, so instances come from Builder.build(); it stores the given references as they are,
   * nulls included.
   */
  private AutoValue_Waypoint(
      @Nullable final Long tripId,
      @Nullable final Integer odometer,
      @Nullable final Integer fuelConsumption,
      @Nullable final Boolean lastWaypointInLeg,
      @Nullable final Float electricalConsumption,
      @Nullable final Float electricalRegeneration,
      @Nullable final String timestamp,
      @Nullable final WaypointPosition position) {
    this.tripId = tripId;
    this.odometer = odometer;
    this.fuelConsumption = fuelConsumption;
    this.lastWaypointInLeg = lastWaypointInLeg;
    this.electricalConsumption = electricalConsumption;
    this.electricalRegeneration = electricalRegeneration;
    this.timestamp = timestamp;
    this.position = position;
  }

  @Override
  @Nullable
  public Long tripId() {
    return tripId;
  }

  @Override
  @Nullable
  public Integer odometer() {
    return odometer;
  }

  @Override
  @Nullable
  public Integer fuelConsumption() {
    return fuelConsumption;
  }

  @Override
  @Nullable
  public Boolean lastWaypointInLeg() {
    return lastWaypointInLeg;
  }

  @Override
  @Nullable
  public Float electricalConsumption() {
    return electricalConsumption;
  }

  @Override
  @Nullable
  public Float electricalRegeneration() {
    return electricalRegeneration;
  }

  @Override
  @Nullable
  public String timestamp() {
    return timestamp;
  }

  @Override
  @Nullable
  public WaypointPosition position() {
    return position;
  }

  /**
   * Null fields print as the word null, e.g. Waypoint{tripId=null, odometer=1200, ...}.
   */
  @Override
  public String toString() {
    return "Waypoint{"
        + "tripId=" + tripId + ", "
        + "odometer=" + odometer + ", "
        + "fuelConsumption=" + fuelConsumption + ", "
        + "lastWaypointInLeg=" + lastWaypointInLeg + ", "
        + "electricalConsumption=" + electricalConsumption + ", "
        + "electricalRegeneration=" + electricalRegeneration + ", "
        + "timestamp=" + timestamp + ", "
        + "position=" + position
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any Waypoint, not only this class, and reads the other side through its accessors
    // rather than its fields.
    if (o instanceof Waypoint) {
      Waypoint that = (Waypoint) o;
      // Each property matches when both sides are null or when equals holds; for the Float fields
      // that means NaN equals NaN while 0.0f and -0.0f differ.
      return ((this.tripId == null) ? (that.tripId() == null) : this.tripId.equals(that.tripId()))
          && ((this.odometer == null) ? (that.odometer() == null) : this.odometer.equals(that.odometer()))
          && ((this.fuelConsumption == null) ? (that.fuelConsumption() == null) : this.fuelConsumption.equals(that.fuelConsumption()))
          && ((this.lastWaypointInLeg == null) ? (that.lastWaypointInLeg() == null) : this.lastWaypointInLeg.equals(that.lastWaypointInLeg()))
          && ((this.electricalConsumption == null) ? (that.electricalConsumption() == null) : this.electricalConsumption.equals(that.electricalConsumption()))
          && ((this.electricalRegeneration == null) ? (that.electricalRegeneration() == null) : this.electricalRegeneration.equals(that.electricalRegeneration()))
          && ((this.timestamp == null) ? (that.timestamp() == null) : this.timestamp.equals(that.timestamp()))
          && ((this.position == null) ? (that.position() == null) : this.position.equals(that.position()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiplies by 1000003 and then XORs in each property's hash in declaration order, with null
    // adding 0. For example, with only tripId set to 5L, h becomes 1000006 (1000003 ^ 5), and each
    // later null step just multiplies by 1000003 again, wrapping on int overflow. Equal waypoints
    // get equal hashes because the same fields feed both methods.
    int h = 1;
    h *= 1000003;
    h ^= (tripId == null) ? 0 : this.tripId.hashCode();
    h *= 1000003;
    h ^= (odometer == null) ? 0 : this.odometer.hashCode();
    h *= 1000003;
    h ^= (fuelConsumption == null) ? 0 : this.fuelConsumption.hashCode();
    h *= 1000003;
    h ^= (lastWaypointInLeg == null) ? 0 : this.lastWaypointInLeg.hashCode();
    h *= 1000003;
    h ^= (electricalConsumption == null) ? 0 : this.electricalConsumption.hashCode();
    h *= 1000003;
    h ^= (electricalRegeneration == null) ? 0 : this.electricalRegeneration.hashCode();
    h *= 1000003;
    h ^= (timestamp == null) ? 0 : this.timestamp.hashCode();
    h *= 1000003;
    h ^= (position == null) ? 0 : this.position.hashCode();
    return h;
  }

  /**
   * Mutable collector that starts with every field null; each build() creates a new waypoint from
   * the current values, so later setter calls do not alter waypoints already built.
   */
  static final class Builder extends Waypoint.Builder {
    private Long tripId;
    private Integer odometer;
    private Integer fuelConsumption;
    private Boolean lastWaypointInLeg;
    private Float electricalConsumption;
    private Float electricalRegeneration;
    private String timestamp;
    private WaypointPosition position;
    Builder() {
    }
    /**
     * Copies every property of an existing waypoint, so a caller can change a few and build a
     * modified copy.
     */
    Builder(Waypoint source) {
      this.tripId = source.tripId();
      this.odometer = source.odometer();
      this.fuelConsumption = source.fuelConsumption();
      this.lastWaypointInLeg = source.lastWaypointInLeg();
      this.electricalConsumption = source.electricalConsumption();
      this.electricalRegeneration = source.electricalRegeneration();
      this.timestamp = source.timestamp();
      this.position = source.position();
    }
    /**
     * Setters accept null, which clears a value set earlier, and each returns this for chaining.
     */
    @Override
    public Waypoint.Builder tripId(@Nullable final Long tripId) {
      this.tripId = tripId;
      return this;
    }
    @Override
    public Waypoint.Builder odometer(@Nullable final Integer odometer) {
      this.odometer = odometer;
      return this;
    }
    @Override
    public Waypoint.Builder fuelConsumption(@Nullable final Integer fuelConsumption) {
      this.fuelConsumption = fuelConsumption;
      return this;
    }
    @Override
    public Waypoint.Builder lastWaypointInLeg(@Nullable final Boolean lastWaypointInLeg) {
      this.lastWaypointInLeg = lastWaypointInLeg;
      return this;
    }
    @Override
    public Waypoint.Builder electricalConsumption(@Nullable final Float electricalConsumption) {
      this.electricalConsumption = electricalConsumption;
      return this;
    }
    @Override
    public Waypoint.Builder electricalRegeneration(@Nullable final Float electricalRegeneration) {
      this.electricalRegeneration = electricalRegeneration;
      return this;
    }
    @Override
    public Waypoint.Builder timestamp(@Nullable final String timestamp) {
      this.timestamp = timestamp;
      return this;
    }
    @Override
    public Waypoint.Builder position(@Nullable final WaypointPosition position) {
      this.position = position;
      return this;
    }
    /**
     * There is no required-property check here, unlike the one in WaypointPosition's builder.
     */
    @Override
    public Waypoint build() {
      return new AutoValue_Waypoint(
          this.tripId,
          this.odometer,
          this.fuelConsumption,
          this.lastWaypointInLeg,
          this.electricalConsumption,
          this.electricalRegeneration,
          this.timestamp,
          this.position);
    }
  }

}
