/*
 * Holds a single required state string as an immutable value. Equality accepts any
 * VersionCompatibilityResponse and compares state with String.equals. hashCode uses the same
 * multiply-then-XOR step as the other value classes.
 */
package com.prireto.jaguar.network.retrofit;

abstract class $AutoValue_VersionCompatibilityResponse extends VersionCompatibilityResponse {

  private final String state;

  $AutoValue_VersionCompatibilityResponse(
      String state) {
    // Rejecting null here lets equals and hashCode call methods on state without guarding.
    if (state == null) {
      throw new NullPointerException("Null state");
    }
    this.state = state;
  }

  @Override
  public String state() {
    return state;
  }

  @Override
  public String toString() {
    return "VersionCompatibilityResponse{"
        + "state=" + state
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof VersionCompatibilityResponse) {
      VersionCompatibilityResponse that = (VersionCompatibilityResponse) o;
      return (this.state.equals(that.state()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= state.hashCode();
    return h;
  }

}
