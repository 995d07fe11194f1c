/*
 * Holds an immutable trip record that joins a vin string, a numeric id, a name, a category and the
 * nested RouteDetails and TripDetails values. The nested Builder gathers the six values, and
 * build() reports every unset one in a single IllegalStateException before the private constructor
 * rejects nulls. equals and hashCode walk the same six fields in the same order and delegate to
 * the nested records for the two detail values, so equal trips hash alike.
 */
package com.prireto.jaguar.network.model.trip;

final class AutoValue_Trip extends Trip {

  private final String vin;

  private final long id;

  private final String name;

  private final String category;

  private final RouteDetails routeDetails;

  private final TripDetails tripDetails;

  /**
   * Fields are checked and assigned in declaration order, so the first null among vin, name,
   * category, routeDetails and tripDetails decides which NullPointerException message is thrown.
   */
  private AutoValue_Trip(
      String vin,
      long id,
      String name,
      String category,
      RouteDetails routeDetails,
      TripDetails tripDetails) {
    if (vin == null) {
      throw new NullPointerException("Null vin");
    }
    this.vin = vin;
    this.id = id;
    if (name == null) {
      throw new NullPointerException("Null name");
    }
    this.name = name;
    if (category == null) {
      throw new NullPointerException("Null category");
    }
    this.category = category;
    if (routeDetails == null) {
      throw new NullPointerException("Null routeDetails");
    }
    this.routeDetails = routeDetails;
    if (tripDetails == null) {
      throw new NullPointerException("Null tripDetails");
    }
    this.tripDetails = tripDetails;
  }

  @Override
  public String vin() {
    return vin;
  }

  @Override
  public long id() {
    return id;
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public String category() {
    return category;
  }

  @Override
  public RouteDetails routeDetails() {
    return routeDetails;
  }

  @Override
  public TripDetails tripDetails() {
    return tripDetails;
  }

  @Override
  public String toString() {
    return "Trip{"
        + "vin=" + vin + ", "
        + "id=" + id + ", "
        + "name=" + name + ", "
        + "category=" + category + ", "
        + "routeDetails=" + routeDetails + ", "
        + "tripDetails=" + tripDetails
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Trip) {
      Trip that = (Trip) o;
      // The id is compared as a primitive long, while the strings and nested records use equals;
      // && stops at the first mismatch.
      return (this.vin.equals(that.vin()))
          && (this.id == that.id())
          && (this.name.equals(that.name()))
          && (this.category.equals(that.category()))
          && (this.routeDetails.equals(that.routeDetails()))
          && (this.tripDetails.equals(that.tripDetails()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= vin.hashCode();
    h$ *= 1000003;
    // The long id is folded by xoring its high 32 bits into its low 32 bits before ^= narrows it
    // to int. An id of 5 contributes 5, and an id of 4294967296 (2^32) contributes 1.
    h$ ^= (id >>> 32) ^ id;
    h$ *= 1000003;
    h$ ^= name.hashCode();
    h$ *= 1000003;
    h$ ^= category.hashCode();
    h$ *= 1000003;
    h$ ^= routeDetails.hashCode();
    h$ *= 1000003;
    h$ ^= tripDetails.hashCode();
    return h$;
  }

  static final class Builder extends Trip.Builder {
    private String vin;
    /**
     * Long rather than long, so that an id of 0 can still be told apart from an id that was never
     * set.
     */
    private Long id;
    private String name;
    private String category;
    private RouteDetails routeDetails;
    private TripDetails tripDetails;
    Builder() {
    }
    /**
     * Takes every value from an existing trip, so building at once yields a trip equal to the
     * source.
     */
    Builder(Trip source) {
      this.vin = source.vin();
      this.id = source.id();
      this.name = source.name();
      this.category = source.category();
      this.routeDetails = source.routeDetails();
      this.tripDetails = source.tripDetails();
    }
    @Override
    public Trip.Builder vin(String vin) {
      this.vin = vin;
      return this;
    }
    @Override
    public Trip.Builder id(long id) {
      this.id = id;
      return this;
    }
    @Override
    public Trip.Builder name(String name) {
      this.name = name;
      return this;
    }
    @Override
    public Trip.Builder category(String category) {
      this.category = category;
      return this;
    }
    @Override
    public Trip.Builder routeDetails(RouteDetails routeDetails) {
      this.routeDetails = routeDetails;
      return this;
    }
    @Override
    public Trip.Builder tripDetails(TripDetails tripDetails) {
      this.tripDetails = tripDetails;
      return this;
    }
    @Override
    public Trip build() {
      // Every null field adds its own name, so a builder with nothing set fails with all six names
      // listed in field order.
      String missing = "";
      if (this.vin == null) {
        missing += " vin";
      }
      if (this.id == null) {
        missing += " id";
      }
      if (this.name == null) {
        missing += " name";
      }
      if (this.category == null) {
        missing += " category";
      }
      if (this.routeDetails == null) {
        missing += " routeDetails";
      }
      if (this.tripDetails == null) {
        missing += " tripDetails";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_Trip(
          this.vin,
          this.id,
          this.name,
          this.category,
          this.routeDetails,
          this.tripDetails);
    }
  }

}
