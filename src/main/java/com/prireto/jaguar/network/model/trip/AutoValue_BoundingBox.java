/*
 * Holds an immutable longitude/latitude box of four doubles, created only through the nested
 * Builder that BoundingBox.builder() returns. The Builder's setters fill boxed fields. build()
 * checks that all four were set and only then calls the private constructor. Equality and hashing
 * both work on the raw bit patterns of the doubles, so they stay consistent with each other.
 */
package com.prireto.jaguar.network.model.trip;

final class AutoValue_BoundingBox extends BoundingBox {

  private final double minLongitude;

  private final double minLatitude;

  private final double maxLongitude;

  private final double maxLatitude;

  /**
   * No range or ordering check is made, so a min larger than its max, or a NaN, is stored exactly
   * as given.
   */
  private AutoValue_BoundingBox(
      double minLongitude,
      double minLatitude,
      double maxLongitude,
      double maxLatitude) {
    this.minLongitude = minLongitude;
    this.minLatitude = minLatitude;
    this.maxLongitude = maxLongitude;
    this.maxLatitude = maxLatitude;
  }

  @Override
  public double minLongitude() {
    return minLongitude;
  }

  @Override
  public double minLatitude() {
    return minLatitude;
  }

  @Override
  public double maxLongitude() {
    return maxLongitude;
  }

  @Override
  public double maxLatitude() {
    return maxLatitude;
  }

  @Override
  public String toString() {
    return "BoundingBox{"
        + "minLongitude=" + minLongitude + ", "
        + "minLatitude=" + minLatitude + ", "
        + "maxLongitude=" + maxLongitude + ", "
        + "maxLatitude=" + maxLatitude
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any BoundingBox subtype is accepted, and its values are read through the accessors rather
    // than through its fields.
    if (o instanceof BoundingBox) {
      BoundingBox that = (BoundingBox) o;
      // Comparing doubleToLongBits instead of using == makes NaN equal to NaN and makes 0.0
      // unequal to -0.0, which matches hashCode below.
      return (Double.doubleToLongBits(this.minLongitude) == Double.doubleToLongBits(that.minLongitude())
          && Double.doubleToLongBits(this.minLatitude) == Double.doubleToLongBits(that.minLatitude()))
          && (Double.doubleToLongBits(this.maxLongitude) == Double.doubleToLongBits(that.maxLongitude())
          && Double.doubleToLongBits(this.maxLatitude) == Double.doubleToLongBits(that.maxLatitude()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, before each field, multiplies by 1000003 and xors the field in. Each
    // double's 64 bits are folded by xoring the high half into the low half, and ^= narrows the
    // long to int: for 1.0 the bits 0x3FF0000000000000 fold to 0x3FF00000.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (Double.doubleToLongBits(minLongitude) >>> 32) ^ Double.doubleToLongBits(minLongitude);
    h$ *= 1000003;
    h$ ^= (Double.doubleToLongBits(minLatitude) >>> 32) ^ Double.doubleToLongBits(minLatitude);
    h$ *= 1000003;
    h$ ^= (Double.doubleToLongBits(maxLongitude) >>> 32) ^ Double.doubleToLongBits(maxLongitude);
    h$ *= 1000003;
    h$ ^= (Double.doubleToLongBits(maxLatitude) >>> 32) ^ Double.doubleToLongBits(maxLatitude);
    return h$;
  }

  static final class Builder extends BoundingBox.Builder {
    /**
     * Boxed so that null can mean not yet set, which build() checks.
     */
    private Double minLongitude;
    private Double minLatitude;
    private Double maxLongitude;
    private Double maxLatitude;
    Builder() {
    }
    /**
     * Copies every value out of an existing box, so a caller can change some of them and build a
     * new box.
     */
    Builder(BoundingBox source) {
      this.minLongitude = source.minLongitude();
      this.minLatitude = source.minLatitude();
      this.maxLongitude = source.maxLongitude();
      this.maxLatitude = source.maxLatitude();
    }
    @Override
    public BoundingBox.Builder minLongitude(double minLongitude) {
      this.minLongitude = minLongitude;
      return this;
    }
    @Override
    public BoundingBox.Builder minLatitude(double minLatitude) {
      this.minLatitude = minLatitude;
      return this;
    }
    @Override
    public BoundingBox.Builder maxLongitude(double maxLongitude) {
      this.maxLongitude = maxLongitude;
      return this;
    }
    @Override
    public BoundingBox.Builder maxLatitude(double maxLatitude) {
      this.maxLatitude = maxLatitude;
      return this;
    }
    @Override
    public BoundingBox build() {
      // Each unset property adds its name with a leading space, so one exception lists them all.
      // With only the two latitudes unset, the message is "Missing required properties:
      // minLatitude maxLatitude".
      String missing = "";
      if (this.minLongitude == null) {
        missing += " minLongitude";
      }
      if (this.minLatitude == null) {
        missing += " minLatitude";
      }
      if (this.maxLongitude == null) {
        missing += " maxLongitude";
      }
      if (this.maxLatitude == null) {
        missing += " maxLatitude";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_BoundingBox(
          this.minLongitude,
          this.minLatitude,
          this.maxLongitude,
          this.maxLatitude);
    }
  }

}
