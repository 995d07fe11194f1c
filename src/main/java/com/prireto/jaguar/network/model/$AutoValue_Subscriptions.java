/*
 * Immutable wrapper around a non-null list of Subscription entries; equality and hashing defer to
 * the list's own equals and hashCode.
 */
package com.prireto.jaguar.network.model;

import java.util.List;

abstract class $AutoValue_Subscriptions extends Subscriptions {

  private final List<Subscription> subscription;

  $AutoValue_Subscriptions(
      List<Subscription> subscription) {
    // A null list is refused here, but an empty one is accepted.
    if (subscription == null) {
      throw new NullPointerException("Null subscription");
    }
    this.subscription = subscription;
  }

  @Override
  public List<Subscription> subscription() {
    return subscription;
  }

  @Override
  public String toString() {
    return "Subscriptions{"
         + "subscription=" + subscription
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Subscriptions) {
      Subscriptions that = (Subscriptions) o;
      return (this.subscription.equals(that.subscription()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // For an empty list, whose hash is 1 under the List contract, this yields (1 * 1000003) ^ 1 =
    // 1000002.
    int h = 1;
    h *= 1000003;
    h ^= this.subscription.hashCode();
    return h;
  }

}
