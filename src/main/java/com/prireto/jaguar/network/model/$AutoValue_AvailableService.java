/*
 * Immutable value saying, for one optional service type, whether the vehicle is capable of it and
 * whether it is enabled. equals, hashCode and toString cover all three fields.
 */
package com.prireto.jaguar.network.model;

import javax.annotation.Nullable;

abstract class $AutoValue_AvailableService extends AvailableService {

  private final ServiceType serviceType;
  private final boolean vehicleCapable;
  private final boolean serviceEnabled;

  /**
   * serviceType may be null; the two flags are plain booleans, so they are never null.
   */
  $AutoValue_AvailableService(
      @Nullable ServiceType serviceType,
      boolean vehicleCapable,
      boolean serviceEnabled) {
    this.serviceType = serviceType;
    this.vehicleCapable = vehicleCapable;
    this.serviceEnabled = serviceEnabled;
  }

  @Nullable
  @Override
  public ServiceType serviceType() {
    return serviceType;
  }

  @Override
  public boolean vehicleCapable() {
    return vehicleCapable;
  }

  @Override
  public boolean serviceEnabled() {
    return serviceEnabled;
  }

  @Override
  public String toString() {
    return "AvailableService{"
        + "serviceType=" + serviceType + ", "
        + "vehicleCapable=" + vehicleCapable + ", "
        + "serviceEnabled=" + serviceEnabled
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AvailableService) {
      AvailableService that = (AvailableService) o;
      // serviceType matches when both are null or equal; the flags are compared with ==.
      return ((this.serviceType == null) ? (that.serviceType() == null) : this.serviceType.equals(that.serviceType()))
           && (this.vehicleCapable == that.vehicleCapable())
           && (this.serviceEnabled == that.serviceEnabled());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= (serviceType == null) ? 0 : serviceType.hashCode();
    h *= 1000003;
    // true hashes as 1231 and false as 1237, the same numbers Boolean.hashCode uses.
    h ^= vehicleCapable ? 1231 : 1237;
    h *= 1000003;
    h ^= serviceEnabled ? 1231 : 1237;
    return h;
  }
}
