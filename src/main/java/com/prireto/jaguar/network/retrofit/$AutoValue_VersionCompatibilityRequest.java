/*
 * Holds a type string and a version string, both required to be non-null, as an immutable value.
 * Equality accepts any VersionCompatibilityRequest and compares both fields through its accessors.
 * hashCode mixes type first and then version.
 */
package com.prireto.jaguar.network.retrofit;

abstract class $AutoValue_VersionCompatibilityRequest extends VersionCompatibilityRequest {

  private final String type;

  private final String version;

  $AutoValue_VersionCompatibilityRequest(
      String type,
      String version) {
    // The checks run in parameter order, so if both are null the message names type.
    if (type == null) {
      throw new NullPointerException("Null type");
    }
    this.type = type;
    if (version == null) {
      throw new NullPointerException("Null version");
    }
    this.version = version;
  }

  @Override
  public String type() {
    return type;
  }

  @Override
  public String version() {
    return version;
  }

  @Override
  public String toString() {
    return "VersionCompatibilityRequest{"
        + "type=" + type + ", "
        + "version=" + version
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof VersionCompatibilityRequest) {
      VersionCompatibilityRequest that = (VersionCompatibilityRequest) o;
      // Both fields must match exactly with String.equals. There is no trimming or case folding,
      // so "1.0" and "1.0 " differ.
      return (this.type.equals(that.type()))
           && (this.version.equals(that.version()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Uses the shared scheme: start at 1, then multiply by 1000003 and XOR in each field hash in
    // declaration order.
    int h = 1;
    h *= 1000003;
    h ^= type.hashCode();
    h *= 1000003;
    h ^= version.hashCode();
    return h;
  }

}
