/*
 * Holds an immutable location record: a latitude and longitude pair plus address, postal code,
 * city, region and country strings. The nested Builder stores each value in a boxed or reference
 * field, and build() lists every unset one in a single IllegalStateException. Only then does it
 * call the private constructor, which also refuses null strings. equals and hashCode cover all
 * seven fields in the same order and treat the coordinates by their raw bit patterns.
 */
package com.prireto.jaguar.network.model.trip;

final class AutoValue_TripPosition extends TripPosition {

  private final double latitude;

  private final double longitude;

  private final String address;

  private final String postalCode;

  private final String city;

  private final String region;

  private final String country;

  /**
   * Coordinates are not range-checked, and only null is refused for the strings. Unlike
   * BoundingBox, latitude comes before longitude in this parameter list.
   */
  private AutoValue_TripPosition(
      double latitude,
      double longitude,
      String address,
      String postalCode,
      String city,
      String region,
      String country) {
    this.latitude = latitude;
    this.longitude = longitude;
    if (address == null) {
      throw new NullPointerException("Null address");
    }
    this.address = address;
    if (postalCode == null) {
      throw new NullPointerException("Null postalCode");
    }
    this.postalCode = postalCode;
    if (city == null) {
      throw new NullPointerException("Null city");
    }
    this.city = city;
    if (region == null) {
      throw new NullPointerException("Null region");
    }
    this.region = region;
    if (country == null) {
      throw new NullPointerException("Null country");
    }
    this.country = country;
  }

  @Override
  public double latitude() {
    return latitude;
  }

  @Override
  public double longitude() {
    return longitude;
  }

  @Override
  public String address() {
    return address;
  }

  @Override
  public String postalCode() {
    return postalCode;
  }

  @Override
  public String city() {
    return city;
  }

  @Override
  public String region() {
    return region;
  }

  @Override
  public String country() {
    return country;
  }

  @Override
  public String toString() {
    return "TripPosition{"
        + "latitude=" + latitude + ", "
        + "longitude=" + longitude + ", "
        + "address=" + address + ", "
        + "postalCode=" + postalCode + ", "
        + "city=" + city + ", "
        + "region=" + region + ", "
        + "country=" + country
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof TripPosition) {
      TripPosition that = (TripPosition) o;
      // Comparing with doubleToLongBits treats NaN coordinates as equal and treats 0.0 and -0.0 as
      // different, consistent with hashCode.
      return (Double.doubleToLongBits(this.latitude) == Double.doubleToLongBits(that.latitude()))
          && (Double.doubleToLongBits(this.longitude) == Double.doubleToLongBits(that.longitude()))
          && (this.address.equals(that.address()))
          && (this.postalCode.equals(that.postalCode()))
          && (this.city.equals(that.city()))
          && (this.region.equals(that.region()))
          && (this.country.equals(that.country()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and xors in a field. A coordinate's 64-bit pattern is first
    // folded by xoring its upper half into its lower half, so 0.0 contributes 0 and 1.0
    // contributes 0x3FF00000.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (Double.doubleToLongBits(latitude) >>> 32) ^ Double.doubleToLongBits(latitude);
    h$ *= 1000003;
    h$ ^= (Double.doubleToLongBits(longitude) >>> 32) ^ Double.doubleToLongBits(longitude);
    h$ *= 1000003;
    h$ ^= address.hashCode();
    h$ *= 1000003;
    h$ ^= postalCode.hashCode();
    h$ *= 1000003;
    h$ ^= city.hashCode();
    h$ *= 1000003;
    h$ ^= region.hashCode();
    h$ *= 1000003;
    h$ ^= country.hashCode();
    return h$;
  }

  static final class Builder extends TripPosition.Builder {
    /**
     * Boxed so that a coordinate of 0.0 counts as set while null means never set.
     */
    private Double latitude;
    private Double longitude;
    private String address;
    private String postalCode;
    private String city;
    private String region;
    private String country;
    Builder() {
    }
    /**
     * Copies all seven values from an existing position, so a builder can start from it and change
     * only some fields.
     */
    Builder(TripPosition source) {
      this.latitude = source.latitude();
      this.longitude = source.longitude();
      this.address = source.address();
      this.postalCode = source.postalCode();
      this.city = source.city();
      this.region = source.region();
      this.country = source.country();
    }
    @Override
    public TripPosition.Builder latitude(double latitude) {
      this.latitude = latitude;
      return this;
    }
    @Override
    public TripPosition.Builder longitude(double longitude) {
      this.longitude = longitude;
      return this;
    }
    @Override
    public TripPosition.Builder address(String address) {
      this.address = address;
      return this;
    }
    @Override
    public TripPosition.Builder postalCode(String postalCode) {
      this.postalCode = postalCode;
      return this;
    }
    @Override
    public TripPosition.Builder city(String city) {
      this.city = city;
      return this;
    }
    @Override
    public TripPosition.Builder region(String region) {
      this.region = region;
      return this;
    }
    @Override
    public TripPosition.Builder country(String country) {
      this.country = country;
      return this;
    }
    @Override
    public TripPosition build() {
      // Each unset property appends its name; with nothing set, the message lists all seven, from
      // latitude to country.
      String missing = "";
      if (this.latitude == null) {
        missing += " latitude";
      }
      if (this.longitude == null) {
        missing += " longitude";
      }
      if (this.address == null) {
        missing += " address";
      }
      if (this.postalCode == null) {
        missing += " postalCode";
      }
      if (this.city == null) {
        missing += " city";
      }
      if (this.region == null) {
        missing += " region";
      }
      if (this.country == null) {
        missing += " country";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The Double fields unbox without a NullPointerException because any null has already led to
      // the exception above.
      return new AutoValue_TripPosition(
          this.latitude,
          this.longitude,
          this.address,
          this.postalCode,
          this.city,
          this.region,
          this.country);
    }
  }

}
