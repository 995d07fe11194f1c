/*
 * Immutable link between a user and a vehicle, made of user id, vin and role, all required
 * strings. It is built either by the constructor, which throws NullPointerException on the first
 * null argument, or by the nested Builder, which lists every missing value in one
 * IllegalStateException. equals and hashCode cover the three fields in declaration order.
 */
package com.prireto.jaguar.network.model;

abstract class $AutoValue_Vehicle extends Vehicle {

  private final String userId;
  private final String vin;
  private final String role;

  $AutoValue_Vehicle(
      String userId,
      String vin,
      String role) {
    if (userId == null) {
      throw new NullPointerException("Null userId");
    }
    this.userId = userId;
    if (vin == null) {
      throw new NullPointerException("Null vin");
    }
    this.vin = vin;
    if (role == null) {
      throw new NullPointerException("Null role");
    }
    this.role = role;
  }

  @Override
  public String userId() {
    return userId;
  }

  @Override
  public String vin() {
    return vin;
  }

  @Override
  public String role() {
    return role;
  }

  @Override
  public String toString() {
    return "Vehicle{"
         + "userId=" + userId + ", "
         + "vin=" + vin + ", "
         + "role=" + role
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Vehicle) {
      Vehicle that = (Vehicle) o;
      return (this.userId.equals(that.userId()))
           && (this.vin.equals(that.vin()))
           && (this.role.equals(that.role()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.userId.hashCode();
    h *= 1000003;
    h ^= this.vin.hashCode();
    h *= 1000003;
    h ^= this.role.hashCode();
    return h;
  }

  /**
   * Holds values between setter calls; setters accept null, and the check waits until build.
   */
  static final class Builder extends Vehicle.Builder {
    private String userId;
    private String vin;
    private String role;
    Builder() {
    }
    /**
     * Copies all three values from an existing Vehicle, so build succeeds unless a setter later
     * puts a null back.
     */
    Builder(Vehicle source) {
      this.userId = source.userId();
      this.vin = source.vin();
      this.role = source.role();
    }
    @Override
    public Vehicle.Builder userId(String userId) {
      this.userId = userId;
      return this;
    }
    @Override
    public Vehicle.Builder vin(String vin) {
      this.vin = vin;
      return this;
    }
    @Override
    public Vehicle.Builder role(String role) {
      this.role = role;
      return this;
    }
    @Override
    public Vehicle build() {
      // Gathers every unset name before throwing, so with only vin and role unset the message is
      // "Missing required properties: vin role".
      String missing = "";
      if (this.userId == null) {
        missing += " userId";
      }
      if (this.vin == null) {
        missing += " vin";
      }
      if (this.role == null) {
        missing += " role";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Reached only when all three values are set, so the constructor's own null checks never
      // fire from here.
      return new AutoValue_Vehicle(
          this.userId,
          this.vin,
          this.role);
    }
  }

}
