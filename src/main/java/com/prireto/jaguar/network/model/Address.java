/*
 * Describes a postal address as seven string accessors. An Address is created either through the
 * nested Builder, which $AutoValue_Address.Builder implements, or read from JSON by the Gson
 * adapter in AutoValue_Address.
 */
package com.prireto.jaguar.network.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

public abstract class Address {

  public static Address.Builder builder() { return new $AutoValue_Address.Builder(); }

  /**
   * Each call builds a new adapter bound to the given Gson. The adapter maps Address to and from a
   * JSON object keyed by the accessor names.
   */
  public static TypeAdapter<Address> typeAdapter(Gson gson) {
    return new AutoValue_Address.GsonTypeAdapter(gson);
  }

  public abstract String addressLine1();

  public abstract String addressLine2();

  public abstract String street();

  public abstract String city();

  public abstract String stateProvince();

  public abstract String zipCode();

  public abstract String country();

  /**
   * Each setter returns the builder, so calls can be chained before build() produces the Address.
   */
  public abstract static class Builder {
    public abstract Address.Builder addressLine1(String addressLine1);
    public abstract Address.Builder addressLine2(String addressLine2);
    public abstract Address.Builder street(String street);
    public abstract Address.Builder city(String city);
    public abstract Address.Builder stateProvince(String stateProvince);
    public abstract Address.Builder zipCode(String zipCode);
    public abstract Address.Builder country(String country);

    public abstract Address build();
  }
}
