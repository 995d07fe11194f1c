/*
 * Holds a username, password and grant type as an immutable value, and all three are required to
 * be non-null. Only grantType carries a SerializedName (grant_type), so the other two keep their
 * accessor names as JSON keys. Equality compares all three fields against any TokenRequest through
 * its accessors, and hashCode mixes them in declaration order.
 */
package com.prireto.jaguar.network.retrofit;

import com.google.gson.annotations.SerializedName;

abstract class $AutoValue_TokenRequest extends TokenRequest {

  private final String username;

  private final String password;

  private final String grantType;

  $AutoValue_TokenRequest(
      String username,
      String password,
      String grantType) {
    // The checks run in parameter order, so with several null arguments only the first one is
    // reported.
    if (username == null) {
      throw new NullPointerException("Null username");
    }
    this.username = username;
    if (password == null) {
      throw new NullPointerException("Null password");
    }
    this.password = password;
    if (grantType == null) {
      throw new NullPointerException("Null grantType");
    }
    this.grantType = grantType;
  }

  @Override
  public String username() {
    return username;
  }

  @Override
  public String password() {
    return password;
  }

  @SerializedName("grant_type")
  @Override
  public String grantType() {
    return grantType;
  }

  @Override
  public String toString() {
    return "TokenRequest{"
        + "username=" + username + ", "
        + "password=" + password + ", "
        + "grantType=" + grantType
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof TokenRequest) {
      TokenRequest that = (TokenRequest) o;
      // Equality short-circuits, so the password and grant type are compared only when the
      // usernames already match.
      return (this.username.equals(that.username()))
           && (this.password.equals(that.password()))
           && (this.grantType.equals(that.grantType()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes username, then password, then grantType, multiplying by 1000003 before each XOR.
    // Swapping two field values therefore usually changes the hash.
    int h = 1;
    h *= 1000003;
    h ^= username.hashCode();
    h *= 1000003;
    h ^= password.hashCode();
    h *= 1000003;
    h ^= grantType.hashCode();
    return h;
  }

}
