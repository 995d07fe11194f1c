/*
 * Immutable value for a subscription package: its name, status, expiration instant and the
 * Subscriptions it contains, none of which may be null. Because the constructor rejects nulls,
 * equals and hashCode call the fields directly without null guards, and both walk the four fields
 * in declaration order.
 */
package com.prireto.jaguar.network.model;

import org.threeten.bp.Instant;

abstract class $AutoValue_SubscriptionPackage extends SubscriptionPackage {

  private final String name;
  private final String status;
  private final Instant expirationDate;
  private final Subscriptions subscriptions;

  $AutoValue_SubscriptionPackage(
      String name,
      String status,
      Instant expirationDate,
      Subscriptions subscriptions) {
    // Checks run in parameter order and stop at the first null, so a call with both name and
    // status null throws NullPointerException with the message "Null name".
    if (name == null) {
      throw new NullPointerException("Null name");
    }
    this.name = name;
    if (status == null) {
      throw new NullPointerException("Null status");
    }
    this.status = status;
    if (expirationDate == null) {
      throw new NullPointerException("Null expirationDate");
    }
    this.expirationDate = expirationDate;
    if (subscriptions == null) {
      throw new NullPointerException("Null subscriptions");
    }
    this.subscriptions = subscriptions;
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public String status() {
    return status;
  }

  @Override
  public Instant expirationDate() {
    return expirationDate;
  }

  @Override
  public Subscriptions subscriptions() {
    return subscriptions;
  }

  @Override
  public String toString() {
    return "SubscriptionPackage{"
         + "name=" + name + ", "
         + "status=" + status + ", "
         + "expirationDate=" + expirationDate + ", "
         + "subscriptions=" + subscriptions
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SubscriptionPackage) {
      SubscriptionPackage that = (SubscriptionPackage) o;
      return (this.name.equals(that.name()))
           && (this.status.equals(that.status()))
           && (this.expirationDate.equals(that.expirationDate()))
           && (this.subscriptions.equals(that.subscriptions()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each field, multiplies by 1000003 and then XORs in that field's hash,
    // so the order of the fields changes the result.
    int h = 1;
    h *= 1000003;
    h ^= this.name.hashCode();
    h *= 1000003;
    h ^= this.status.hashCode();
    h *= 1000003;
    h ^= this.expirationDate.hashCode();
    h *= 1000003;
    h ^= this.subscriptions.hashCode();
    return h;
  }

}
