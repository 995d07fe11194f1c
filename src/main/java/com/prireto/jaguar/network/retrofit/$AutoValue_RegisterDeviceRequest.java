/*
 * Holds device-registration data as an immutable value: three required strings and a primitive
 * expiry count. The SerializedName annotations give the JSON names access_token, deviceID,
 * authorization_token and expires_in. Equality compares all four fields against any
 * RegisterDeviceRequest through its accessors, and hashCode mixes them in declaration order.
 */
package com.prireto.jaguar.network.retrofit;

import com.google.gson.annotations.SerializedName;

abstract class $AutoValue_RegisterDeviceRequest extends RegisterDeviceRequest {

  private final String accessToken;

  private final String deviceID;

  private final String authorizationToken;

  private final long expiresIn;

  $AutoValue_RegisterDeviceRequest(
      String accessToken,
      String deviceID,
      String authorizationToken,
      long expiresIn) {
    // The null checks run in parameter order, so the first null argument decides which field the
    // exception message names.
    if (accessToken == null) {
      throw new NullPointerException("Null accessToken");
    }
    this.accessToken = accessToken;
    if (deviceID == null) {
      throw new NullPointerException("Null deviceID");
    }
    this.deviceID = deviceID;
    if (authorizationToken == null) {
      throw new NullPointerException("Null authorizationToken");
    }
    this.authorizationToken = authorizationToken;
    // expiresIn is a primitive long, so it needs no null check, and zero or negative values are
    // stored as given.
    this.expiresIn = expiresIn;
  }

  @SerializedName("access_token")
  @Override
  public String accessToken() {
    return accessToken;
  }

  @SerializedName("deviceID")
  @Override
  public String deviceID() {
    return deviceID;
  }

  @SerializedName("authorization_token")
  @Override
  public String authorizationToken() {
    return authorizationToken;
  }

  @SerializedName("expires_in")
  @Override
  public long expiresIn() {
    return expiresIn;
  }

  @Override
  public String toString() {
    return "RegisterDeviceRequest{"
        + "accessToken=" + accessToken + ", "
        + "deviceID=" + deviceID + ", "
        + "authorizationToken=" + authorizationToken + ", "
        + "expiresIn=" + expiresIn
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof RegisterDeviceRequest) {
      RegisterDeviceRequest that = (RegisterDeviceRequest) o;
      // The string fields use equals, but expiresIn is primitive and is compared with ==.
      return (this.accessToken.equals(that.accessToken()))
           && (this.deviceID.equals(that.deviceID()))
           && (this.authorizationToken.equals(that.authorizationToken()))
           && (this.expiresIn == that.expiresIn());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= accessToken.hashCode();
    h *= 1000003;
    h ^= deviceID.hashCode();
    h *= 1000003;
    h ^= authorizationToken.hashCode();
    h *= 1000003;
    // Folds the 64-bit value into the hash by XOR-ing its high and low halves. The compound ^=
    // narrows the long result to int, keeping the low 32 bits. For expiresIn = 3600 the high half
    // is 0, so the XOR contributes exactly 3600.
    h ^= (expiresIn >>> 32) ^ expiresIn;
    return h;
  }

}
