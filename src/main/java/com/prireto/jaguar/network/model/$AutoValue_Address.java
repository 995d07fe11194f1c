/*
 * Immutable Address value with seven optional strings, any of which may be null. equals and
 * hashCode treat null as a value of its own, and toString lists every field. The nested Builder
 * collects fields one by one and build hands them to AutoValue_Address; nothing is checked, so any
 * field left unset is null.
 */
package com.prireto.jaguar.network.model;

import javax.annotation.Nullable;

abstract class $AutoValue_Address extends Address {

  private final String addressLine1;
  private final String addressLine2;
  private final String street;
  private final String city;
  private final String stateProvince;
  private final String zipCode;
  private final String country;

  /**
   * No field is checked for null here, unlike the required fields of Contact.
   */
  $AutoValue_Address(
      @Nullable String addressLine1,
      @Nullable String addressLine2,
      @Nullable String street,
      @Nullable String city,
      @Nullable String stateProvince,
      @Nullable String zipCode,
      @Nullable String country) {
    this.addressLine1 = addressLine1;
    this.addressLine2 = addressLine2;
    this.street = street;
    this.city = city;
    this.stateProvince = stateProvince;
    this.zipCode = zipCode;
    this.country = country;
  }

  @Nullable
  @Override
  public String addressLine1() {
    return addressLine1;
  }

  @Nullable
  @Override
  public String addressLine2() {
    return addressLine2;
  }

  @Nullable
  @Override
  public String street() {
    return street;
  }

  @Nullable
  @Override
  public String city() {
    return city;
  }

  @Nullable
  @Override
  public String stateProvince() {
    return stateProvince;
  }

  @Nullable
  @Override
  public String zipCode() {
    return zipCode;
  }

  @Nullable
  @Override
  public String country() {
    return country;
  }

  @Override
  public String toString() {
    // Missing fields print as null, for example "city=null".
    return "Address{"
        + "addressLine1=" + addressLine1 + ", "
        + "addressLine2=" + addressLine2 + ", "
        + "street=" + street + ", "
        + "city=" + city + ", "
        + "stateProvince=" + stateProvince + ", "
        + "zipCode=" + zipCode + ", "
        + "country=" + country
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares with any Address through its accessors, not only this class, so two implementations
    // with equal fields are equal.
    if (o instanceof Address) {
      Address that = (Address) o;
      // Each field matches when both are null or both are equal strings; a null on one side and a
      // value on the other do not match.
      return ((this.addressLine1 == null) ? (that.addressLine1() == null) : this.addressLine1.equals(that.addressLine1()))
           && ((this.addressLine2 == null) ? (that.addressLine2() == null) : this.addressLine2.equals(that.addressLine2()))
           && ((this.street == null) ? (that.street() == null) : this.street.equals(that.street()))
           && ((this.city == null) ? (that.city() == null) : this.city.equals(that.city()))
           && ((this.stateProvince == null) ? (that.stateProvince() == null) : this.stateProvince.equals(that.stateProvince()))
           && ((this.zipCode == null) ? (that.zipCode() == null) : this.zipCode.equals(that.zipCode()))
           && ((this.country == null) ? (that.country() == null) : this.country.equals(that.country()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each field in declaration order, multiplies by 1000003 and then XORs in
    // the field's hash, with null as 0. So the first step gives 1000003 XOR addressLine1's hash.
    // Overflow wraps silently, and equal objects get equal hashes because equals compares the same
    // fields.
    int h = 1;
    h *= 1000003;
    h ^= (addressLine1 == null) ? 0 : addressLine1.hashCode();
    h *= 1000003;
    h ^= (addressLine2 == null) ? 0 : addressLine2.hashCode();
    h *= 1000003;
    h ^= (street == null) ? 0 : street.hashCode();
    h *= 1000003;
    h ^= (city == null) ? 0 : city.hashCode();
    h *= 1000003;
    h ^= (stateProvince == null) ? 0 : stateProvince.hashCode();
    h *= 1000003;
    h ^= (zipCode == null) ? 0 : zipCode.hashCode();
    h *= 1000003;
    h ^= (country == null) ? 0 : country.hashCode();
    return h;
  }

  /**
   * Mutable and not shared: each setter stores one field and returns the builder for chaining.
   */
  static final class Builder extends Address.Builder {
    private String addressLine1;
    private String addressLine2;
    private String street;
    private String city;
    private String stateProvince;
    private String zipCode;
    private String country;

    Builder() {
    }

    @Override
    public Address.Builder addressLine1(String addressLine1) {
      this.addressLine1 = addressLine1;
      return this;
    }

    @Override
    public Address.Builder addressLine2(String addressLine2) {
      this.addressLine2 = addressLine2;
      return this;
    }

    @Override
    public Address.Builder street(String street) {
      this.street = street;
      return this;
    }

    @Override
    public Address.Builder city(String city) {
      this.city = city;
      return this;
    }

    @Override
    public Address.Builder stateProvince(String stateProvince) {
      this.stateProvince = stateProvince;
      return this;
    }

    @Override
    public Address.Builder zipCode(String zipCode) {
      this.zipCode = zipCode;
      return this;
    }

    @Override
    public Address.Builder country(String country) {
      this.country = country;
      return this;
    }

    @Override
    public Address build() {
      // Each call makes a new value from the current fields, so a builder can be reused after
      // build and keeps what was set.
      return new AutoValue_Address(this.addressLine1, this.addressLine2, this.street, this.city, this.stateProvince, this.zipCode, this.country);
    }
  }
}
