/*
 * Holds one required token string as an immutable value. The constructor rejects null, so equals
 * and hashCode can dereference the field without checks. Equality accepts any HealthStatusRequest
 * and compares tokens through its token() accessor.
 */
package com.prireto.jaguar.network.retrofit;

abstract class $AutoValue_HealthStatusRequest extends HealthStatusRequest {

  private final String token;

  $AutoValue_HealthStatusRequest(
      String token) {
    if (token == null) {
      throw new NullPointerException("Null token");
    }
    this.token = token;
  }

  @Override
  public String token() {
    return token;
  }

  @Override
  public String toString() {
    return "HealthStatusRequest{"
        + "token=" + token
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof HealthStatusRequest) {
      HealthStatusRequest that = (HealthStatusRequest) o;
      return (this.token.equals(that.token()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starting at 1 and multiplying by 1000003 before XOR-ing in the token hash is the same
    // per-field mixing step used by the sibling value classes.
    int h = 1;
    h *= 1000003;
    h ^= token.hashCode();
    return h;
  }

}
