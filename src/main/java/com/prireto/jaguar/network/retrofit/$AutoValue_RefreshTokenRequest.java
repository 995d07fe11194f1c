/*
 * Holds an immutable pair of refresh token and grant type, both required to be non-null by the
 * constructor. The SerializedName annotations map the accessors to the JSON names refresh_token
 * and grant_type. Equality accepts any RefreshTokenRequest and compares both fields through its
 * accessors, and hashCode mixes the fields in the same order.
 */
package com.prireto.jaguar.network.retrofit;

import com.google.gson.annotations.SerializedName;

abstract class $AutoValue_RefreshTokenRequest extends RefreshTokenRequest {

  private final String refreshToken;

  private final String grantType;

  $AutoValue_RefreshTokenRequest(
      String refreshToken,
      String grantType) {
    // The checks run in parameter order, so when both arguments are null the exception names
    // refreshToken.
    if (refreshToken == null) {
      throw new NullPointerException("Null refreshToken");
    }
    this.refreshToken = refreshToken;
    if (grantType == null) {
      throw new NullPointerException("Null grantType");
    }
    this.grantType = grantType;
  }

  @SerializedName("refresh_token")
  @Override
  public String refreshToken() {
    return refreshToken;
  }

  @SerializedName("grant_type")
  @Override
  public String grantType() {
    return grantType;
  }

  @Override
  public String toString() {
    return "RefreshTokenRequest{"
        + "refreshToken=" + refreshToken + ", "
        + "grantType=" + grantType
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof RefreshTokenRequest) {
      RefreshTokenRequest that = (RefreshTokenRequest) o;
      return (this.refreshToken.equals(that.refreshToken()))
           && (this.grantType.equals(that.grantType()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is folded in by multiplying the running value by 1000003 and then XOR-ing in the
    // field hash. Int overflow simply wraps, which is harmless for a hash.
    int h = 1;
    h *= 1000003;
    h ^= refreshToken.hashCode();
    h *= 1000003;
    h ^= grantType.hashCode();
    return h;
  }

}
