/*
 * Holds a device's serial number, which is required, and its imei, which may be null. Both
 * accessors are package-private, so only code in this package can read them. equals and hashCode
 * treat a null imei as a distinct, valid value.
 */
package com.prireto.jaguar.network.retrofit;

import javax.annotation.Nullable;

abstract class $AutoValue_TelematicsDevice extends TelematicsDevice {

  private final String serialNumber;

  private final String imei;

  $AutoValue_TelematicsDevice(
      String serialNumber,
      @Nullable String imei) {
    if (serialNumber == null) {
      throw new NullPointerException("Null serialNumber");
    }
    this.serialNumber = serialNumber;
    // imei is marked Nullable, so it is stored without a check. equals and hashCode below branch
    // on null instead of dereferencing it.
    this.imei = imei;
  }

  @Override
  String serialNumber() {
    return serialNumber;
  }

  @Nullable
  @Override
  String imei() {
    return imei;
  }

  @Override
  public String toString() {
    return "TelematicsDevice{"
        + "serialNumber=" + serialNumber + ", "
        + "imei=" + imei
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof TelematicsDevice) {
      TelematicsDevice that = (TelematicsDevice) o;
      return (this.serialNumber.equals(that.serialNumber()))
           && ((this.imei == null) ? (that.imei() == null) : this.imei.equals(that.imei()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= serialNumber.hashCode();
    h *= 1000003;
    // A null imei contributes 0, and XOR with 0 leaves the running value unchanged. The result is
    // still multiplied by 1000003 on the line before, so it differs from a value built from the
    // serial number alone.
    h ^= (imei == null) ? 0 : imei.hashCode();
    return h;
  }

}
