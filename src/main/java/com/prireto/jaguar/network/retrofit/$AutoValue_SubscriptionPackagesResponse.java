/*
 * Wraps a required list of subscription packages as an immutable holder. Null is rejected, but an
 * empty list is accepted. Equality and hashing delegate to the list itself, so element order and
 * each element's own equals decide the result.
 */
package com.prireto.jaguar.network.retrofit;

import com.prireto.jaguar.network.model.SubscriptionPackage;

import java.util.List;

abstract class $AutoValue_SubscriptionPackagesResponse extends SubscriptionPackagesResponse {

  private final List<SubscriptionPackage> subscriptionPackages;

  $AutoValue_SubscriptionPackagesResponse(
      List<SubscriptionPackage> subscriptionPackages) {
    if (subscriptionPackages == null) {
      throw new NullPointerException("Null subscriptionPackages");
    }
    // The list reference is stored as given. Later changes the caller makes to that list show
    // through the accessor and change equals and hashCode.
    this.subscriptionPackages = subscriptionPackages;
  }

  @Override
  public List<SubscriptionPackage> subscriptionPackages() {
    return subscriptionPackages;
  }

  @Override
  public String toString() {
    return "SubscriptionPackagesResponse{"
        + "subscriptionPackages=" + subscriptionPackages
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SubscriptionPackagesResponse) {
      SubscriptionPackagesResponse that = (SubscriptionPackagesResponse) o;
      // List.equals compares the lists element by element in order, so two empty lists are equal
      // and the same packages in a different order are not.
      return (this.subscriptionPackages.equals(that.subscriptionPackages()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= subscriptionPackages.hashCode();
    return h;
  }

}
