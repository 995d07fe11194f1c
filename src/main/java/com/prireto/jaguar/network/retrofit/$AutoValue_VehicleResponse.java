/*
 * Wraps a required list of vehicles as an immutable holder. Null is rejected, but an empty list is
 * accepted. Equality and hashing delegate to the list, so order and the elements' own equals
 * matter.
 */
package com.prireto.jaguar.network.retrofit;

import com.prireto.jaguar.network.model.Vehicle;

import java.util.List;

abstract class $AutoValue_VehicleResponse extends VehicleResponse {

  private final List<Vehicle> vehicles;

  $AutoValue_VehicleResponse(
      List<Vehicle> vehicles) {
    if (vehicles == null) {
      throw new NullPointerException("Null vehicles");
    }
    // The caller's list reference is kept as is. Mutating that list afterwards changes what
    // vehicles(), equals and hashCode see.
    this.vehicles = vehicles;
  }

  @Override
  public List<Vehicle> vehicles() {
    return vehicles;
  }

  @Override
  public String toString() {
    return "VehicleResponse{"
        + "vehicles=" + vehicles
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof VehicleResponse) {
      VehicleResponse that = (VehicleResponse) o;
      return (this.vehicles.equals(that.vehicles()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= vehicles.hashCode();
    return h;
  }

}
