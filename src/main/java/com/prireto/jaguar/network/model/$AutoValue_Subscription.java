/*
 * Immutable value holding a subscription's service name, user login name and service type, each of
 * which may be null. Values are set once in the constructor and read back through the accessors.
 * equals and hashCode both go over the same three fields in the same order, so two equal objects
 * also hash alike.
 */
package com.prireto.jaguar.network.model;

import javax.annotation.Nullable;

abstract class $AutoValue_Subscription extends Subscription {

  private final ServiceType serviceName;
  private final String userLoginName;
  private final String serviceType;

  /**
   * Accepts null for every argument and stores it as is; no field is checked.
   */
  $AutoValue_Subscription(
      @Nullable ServiceType serviceName,
      @Nullable String userLoginName,
      @Nullable String serviceType) {
    this.serviceName = serviceName;
    this.userLoginName = userLoginName;
    this.serviceType = serviceType;
  }

  @Nullable
  @Override
  public ServiceType serviceName() {
    return serviceName;
  }

  @Nullable
  @Override
  public String userLoginName() {
    return userLoginName;
  }

  @Nullable
  @Override
  public String serviceType() {
    return serviceType;
  }

  @Override
  public String toString() {
    return "Subscription{"
         + "serviceName=" + serviceName + ", "
         + "userLoginName=" + userLoginName + ", "
         + "serviceType=" + serviceType
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Subscription) {
      Subscription that = (Subscription) o;
      // Matches any Subscription by reading its accessors, and treats two nulls as equal, so a
      // null serviceType on both sides counts as a match.
      return ((this.serviceName == null) ? (that.serviceName() == null) : this.serviceName.equals(that.serviceName()))
           && ((this.userLoginName == null) ? (that.userLoginName() == null) : this.userLoginName.equals(that.userLoginName()))
           && ((this.serviceType == null) ? (that.serviceType() == null) : this.serviceType.equals(that.serviceType()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= (serviceName == null) ? 0 : this.serviceName.hashCode();
    h *= 1000003;
    h ^= (userLoginName == null) ? 0 : this.userLoginName.hashCode();
    h *= 1000003;
    h ^= (serviceType == null) ? 0 : this.serviceType.hashCode();
    return h;
  }

}
