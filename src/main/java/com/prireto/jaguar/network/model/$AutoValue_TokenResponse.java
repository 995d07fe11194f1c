/*
 * Immutable value for a token reply: access, refresh and authorization tokens plus the expiry, all
 * held as strings and all required. Each accessor carries a Gson SerializedName giving the
 * snake_case JSON key for that property. The constructor rejects null for any of the four, so
 * equals and hashCode work on the fields without null checks.
 */
package com.prireto.jaguar.network.model;

import com.google.gson.annotations.SerializedName;

abstract class $AutoValue_TokenResponse extends TokenResponse {

  private final String accessToken;
  private final String expiresIn;
  private final String refreshToken;
  private final String authorizationToken;

  $AutoValue_TokenResponse(
      String accessToken,
      String expiresIn,
      String refreshToken,
      String authorizationToken) {
    // Checks run in parameter order and the first null wins, so a call with expiresIn and
    // refreshToken both null throws "Null expiresIn".
    if (accessToken == null) {
      throw new NullPointerException("Null accessToken");
    }
    this.accessToken = accessToken;
    if (expiresIn == null) {
      throw new NullPointerException("Null expiresIn");
    }
    this.expiresIn = expiresIn;
    if (refreshToken == null) {
      throw new NullPointerException("Null refreshToken");
    }
    this.refreshToken = refreshToken;
    if (authorizationToken == null) {
      throw new NullPointerException("Null authorizationToken");
    }
    this.authorizationToken = authorizationToken;
  }

  @SerializedName("access_token")
  @Override
  public String accessToken() {
    return accessToken;
  }

  /**
   * The expiry stays text as received under expires_in; nothing here parses it into a number or a
   * time.
   */
  @SerializedName("expires_in")
  @Override
  public String expiresIn() {
    return expiresIn;
  }

  @SerializedName("refresh_token")
  @Override
  public String refreshToken() {
    return refreshToken;
  }

  @SerializedName("authorization_token")
  @Override
  public String authorizationToken() {
    return authorizationToken;
  }

  @Override
  public String toString() {
    return "TokenResponse{"
         + "accessToken=" + accessToken + ", "
         + "expiresIn=" + expiresIn + ", "
         + "refreshToken=" + refreshToken + ", "
         + "authorizationToken=" + authorizationToken
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof TokenResponse) {
      TokenResponse that = (TokenResponse) o;
      // Compares against any TokenResponse through its accessors, so all four strings must match
      // exactly, case included.
      return (this.accessToken.equals(that.accessToken()))
           && (this.expiresIn.equals(that.expiresIn()))
           && (this.refreshToken.equals(that.refreshToken()))
           && (this.authorizationToken.equals(that.authorizationToken()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.accessToken.hashCode();
    h *= 1000003;
    h ^= this.expiresIn.hashCode();
    h *= 1000003;
    h ^= this.refreshToken.hashCode();
    h *= 1000003;
    h ^= this.authorizationToken.hashCode();
    return h;
  }

}
