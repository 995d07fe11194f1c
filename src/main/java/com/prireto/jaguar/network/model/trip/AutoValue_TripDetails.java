/*
 * Holds an immutable set of trip figures: four float measures, an int distance, start and end
 * odometer readings, start and end time strings, and start and end TripPosition values. Values
 * arrive only through the nested Builder, whose build() requires all eleven to be set; the private
 * constructor then refuses null for the four reference values. Times are kept as the strings
 * given, and nothing here parses them or checks that the end follows the start. equals and
 * hashCode visit the eleven fields in the same order and compare floats by bit pattern, so the two
 * agree.
 */
package com.prireto.jaguar.network.model.trip;

final class AutoValue_TripDetails extends TripDetails {

  private final float electricalConsumption;

  private final float electricalRegeneration;

  private final float averageFuelConsumption;

  private final float averageSpeed;

  /**
   * No relation between distance and endOdometer minus startOdometer is enforced; each value is
   * stored independently.
   */
  private final int distance;

  private final int startOdometer;

  private final String startTime;

  private final TripPosition startPosition;

  private final int endOdometer;

  private final String endTime;

  private final TripPosition endPosition;

  /**
   * Primitive values are stored without range checks, so negative distances or speeds pass through
   * unchanged.
   */
  private AutoValue_TripDetails(
      float electricalConsumption,
      float electricalRegeneration,
      float averageFuelConsumption,
      float averageSpeed,
      int distance,
      int startOdometer,
      String startTime,
      TripPosition startPosition,
      int endOdometer,
      String endTime,
      TripPosition endPosition) {
    this.electricalConsumption = electricalConsumption;
    this.electricalRegeneration = electricalRegeneration;
    this.averageFuelConsumption = averageFuelConsumption;
    this.averageSpeed = averageSpeed;
    this.distance = distance;
    this.startOdometer = startOdometer;
    // The null checks are interleaved with the assignments in declaration order, so when both
    // times are null the message names startTime.
    if (startTime == null) {
      throw new NullPointerException("Null startTime");
    }
    this.startTime = startTime;
    if (startPosition == null) {
      throw new NullPointerException("Null startPosition");
    }
    this.startPosition = startPosition;
    this.endOdometer = endOdometer;
    if (endTime == null) {
      throw new NullPointerException("Null endTime");
    }
    this.endTime = endTime;
    if (endPosition == null) {
      throw new NullPointerException("Null endPosition");
    }
    this.endPosition = endPosition;
  }

  @Override
  public float electricalConsumption() {
    return electricalConsumption;
  }

  @Override
  public float electricalRegeneration() {
    return electricalRegeneration;
  }

  @Override
  public float averageFuelConsumption() {
    return averageFuelConsumption;
  }

  @Override
  public float averageSpeed() {
    return averageSpeed;
  }

  @Override
  public int distance() {
    return distance;
  }

  @Override
  public int startOdometer() {
    return startOdometer;
  }

  @Override
  public String startTime() {
    return startTime;
  }

  @Override
  public TripPosition startPosition() {
    return startPosition;
  }

  @Override
  public int endOdometer() {
    return endOdometer;
  }

  @Override
  public String endTime() {
    return endTime;
  }

  @Override
  public TripPosition endPosition() {
    return endPosition;
  }

  @Override
  public String toString() {
    return "TripDetails{"
        + "electricalConsumption=" + electricalConsumption + ", "
        + "electricalRegeneration=" + electricalRegeneration + ", "
        + "averageFuelConsumption=" + averageFuelConsumption + ", "
        + "averageSpeed=" + averageSpeed + ", "
        + "distance=" + distance + ", "
        + "startOdometer=" + startOdometer + ", "
        + "startTime=" + startTime + ", "
        + "startPosition=" + startPosition + ", "
        + "endOdometer=" + endOdometer + ", "
        + "endTime=" + endTime + ", "
        + "endPosition=" + endPosition
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof TripDetails) {
      TripDetails that = (TripDetails) o;
      // floatToIntBits makes NaN equal to NaN and 0.0f unequal to -0.0f, unlike ==. This keeps
      // equal objects producing equal hash codes.
      return (Float.floatToIntBits(this.electricalConsumption) == Float.floatToIntBits(that.electricalConsumption()))
          && (Float.floatToIntBits(this.electricalRegeneration) == Float.floatToIntBits(that.electricalRegeneration()))
          && (Float.floatToIntBits(this.averageFuelConsumption) == Float.floatToIntBits(that.averageFuelConsumption()))
          && (Float.floatToIntBits(this.averageSpeed) == Float.floatToIntBits(that.averageSpeed()))
          && (this.distance == that.distance())
          && (this.startOdometer == that.startOdometer())
          && (this.startTime.equals(that.startTime()))
          && (this.startPosition.equals(that.startPosition()))
          && (this.endOdometer == that.endOdometer())
          && (this.endTime.equals(that.endTime()))
          && (this.endPosition.equals(that.endPosition()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies the running value by 1000003 and xors in the next field. Floats enter
    // as their 32-bit patterns, so 1.0f adds 0x3F800000 and 0.0f adds nothing.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= Float.floatToIntBits(electricalConsumption);
    h$ *= 1000003;
    h$ ^= Float.floatToIntBits(electricalRegeneration);
    h$ *= 1000003;
    h$ ^= Float.floatToIntBits(averageFuelConsumption);
    h$ *= 1000003;
    h$ ^= Float.floatToIntBits(averageSpeed);
    h$ *= 1000003;
    // The int fields are xored in directly, so a distance of 12 contributes 12 at this step.
    h$ ^= distance;
    h$ *= 1000003;
    h$ ^= startOdometer;
    h$ *= 1000003;
    h$ ^= startTime.hashCode();
    h$ *= 1000003;
    // The nested positions supply their own hashCode, so any change to TripPosition's hashing
    // changes these values too.
    h$ ^= startPosition.hashCode();
    h$ *= 1000003;
    h$ ^= endOdometer;
    h$ *= 1000003;
    h$ ^= endTime.hashCode();
    h$ *= 1000003;
    h$ ^= endPosition.hashCode();
    return h$;
  }

  /**
   * Mutable and without synchronization. Each setter returns this for chaining and may be called
   * again to overwrite an earlier value.
   */
  static final class Builder extends TripDetails.Builder {
    /**
     * Boxed types let null stand for an unset value, so a measure deliberately set to 0 is still
     * accepted by build().
     */
    private Float electricalConsumption;
    private Float electricalRegeneration;
    private Float averageFuelConsumption;
    private Float averageSpeed;
    private Integer distance;
    private Integer startOdometer;
    private String startTime;
    private TripPosition startPosition;
    private Integer endOdometer;
    private String endTime;
    private TripPosition endPosition;
    Builder() {
    }
    /**
     * Copies all eleven values from an existing instance; the TripPosition references are reused
     * rather than rebuilt.
     */
    Builder(TripDetails source) {
      this.electricalConsumption = source.electricalConsumption();
      this.electricalRegeneration = source.electricalRegeneration();
      this.averageFuelConsumption = source.averageFuelConsumption();
      this.averageSpeed = source.averageSpeed();
      this.distance = source.distance();
      this.startOdometer = source.startOdometer();
      this.startTime = source.startTime();
      this.startPosition = source.startPosition();
      this.endOdometer = source.endOdometer();
      this.endTime = source.endTime();
      this.endPosition = source.endPosition();
    }
    @Override
    public TripDetails.Builder electricalConsumption(float electricalConsumption) {
      this.electricalConsumption = electricalConsumption;
      return this;
    }
    @Override
    public TripDetails.Builder electricalRegeneration(float electricalRegeneration) {
      this.electricalRegeneration = electricalRegeneration;
      return this;
    }
    @Override
    public TripDetails.Builder averageFuelConsumption(float averageFuelConsumption) {
      this.averageFuelConsumption = averageFuelConsumption;
      return this;
    }
    @Override
    public TripDetails.Builder averageSpeed(float averageSpeed) {
      this.averageSpeed = averageSpeed;
      return this;
    }
    @Override
    public TripDetails.Builder distance(int distance) {
      this.distance = distance;
      return this;
    }
    @Override
    public TripDetails.Builder startOdometer(int startOdometer) {
      this.startOdometer = startOdometer;
      return this;
    }
    @Override
    public TripDetails.Builder startTime(String startTime) {
      this.startTime = startTime;
      return this;
    }
    @Override
    public TripDetails.Builder startPosition(TripPosition startPosition) {
      this.startPosition = startPosition;
      return this;
    }
    @Override
    public TripDetails.Builder endOdometer(int endOdometer) {
      this.endOdometer = endOdometer;
      return this;
    }
    @Override
    public TripDetails.Builder endTime(String endTime) {
      this.endTime = endTime;
      return this;
    }
    @Override
    public TripDetails.Builder endPosition(TripPosition endPosition) {
      this.endPosition = endPosition;
      return this;
    }
    @Override
    public TripDetails build() {
      // Collects the name of each unset property in field order. With only endTime and endPosition
      // unset, the exception reads "Missing required properties: endTime endPosition".
      String missing = "";
      if (this.electricalConsumption == null) {
        missing += " electricalConsumption";
      }
      if (this.electricalRegeneration == null) {
        missing += " electricalRegeneration";
      }
      if (this.averageFuelConsumption == null) {
        missing += " averageFuelConsumption";
      }
      if (this.averageSpeed == null) {
        missing += " averageSpeed";
      }
      if (this.distance == null) {
        missing += " distance";
      }
      if (this.startOdometer == null) {
        missing += " startOdometer";
      }
      if (this.startTime == null) {
        missing += " startTime";
      }
      if (this.startPosition == null) {
        missing += " startPosition";
      }
      if (this.endOdometer == null) {
        missing += " endOdometer";
      }
      if (this.endTime == null) {
        missing += " endTime";
      }
      if (this.endPosition == null) {
        missing += " endPosition";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Unboxing the Float and Integer fields here cannot throw, because any null has already led
      // to the exception above.
      return new AutoValue_TripDetails(
          this.electricalConsumption,
          this.electricalRegeneration,
          this.averageFuelConsumption,
          this.averageSpeed,
          this.distance,
          this.startOdometer,
          this.startTime,
          this.startPosition,
          this.endOdometer,
          this.endTime,
          this.endPosition);
    }
  }

}
