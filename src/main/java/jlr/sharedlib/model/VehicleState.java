/*
 * Immutable snapshot of a vehicle's reported status: identity and registration, update time, fuel
 * and charge levels, range and odometer as text with their distance unit, and a latitude/longitude
 * position. Values are set once in the constructor and only read through getters. equals, hashCode
 * and toString all leave out chargeState, so two snapshots that differ only in charge compare
 * equal and print the same.
 */
package jlr.sharedlib.model;

import android.support.annotation.NonNull;

import java.util.Date;

public class VehicleState {
    private final String vin;
    private final Date lastUpdated;
    private final String registrationNumber;
    private final float fuelLevel;
    /**
     * Range and odometer are kept as preformatted strings, so equality on them is textual: "10"
     * and "10.0" differ.
     */
    private final String range;
    private final float chargeState;
    private final String odometer;
    private final String distanceUnit;
    private final double latitude;
    private final double longitude;


    public VehicleState(@NonNull String vin,
                        @NonNull Date lastUpdated,
                        @NonNull String registrationNumber,
                        float fuelLevel,
                        @NonNull String range,
                        @NonNull float chargeState,
                        @NonNull String odometer,
                        @NonNull String distanceUnit,
                        double latitude, double longitude) {
        this.vin = vin;
        this.lastUpdated = lastUpdated;
        this.registrationNumber = registrationNumber;
        this.fuelLevel = fuelLevel;
        this.range = range;
        this.chargeState = chargeState;
        this.odometer = odometer;
        this.distanceUnit = distanceUnit;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getVin() {
        return vin;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public String getRegistrationNumber() {
        return registrationNumber;
    }

    public String getRange() {
        return range;
    }

    public float getChargeState() {
        return chargeState;
    }

    public String getOdometer() {
        return odometer;
    }

    public String getDistanceUnit() {
        return distanceUnit;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getFuelLevel() {
        return fuelLevel;
    }

    @Override
    public String toString() {
        return "VehicleState{" +
                "vin='" + vin + '\'' +
                ", lastUpdated=" + lastUpdated +
                ", registrationNumber='" + registrationNumber + '\'' +
                ", fuelLevel=" + fuelLevel +
                ", range='" + range + '\'' +
                ", odometer='" + odometer + '\'' +
                ", distanceUnit='" + distanceUnit + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                '}';
    }

    /**
     * Primitive fields are checked first with Float.compare and Double.compare, which treat NaN as
     * equal to itself and 0.0 as unequal to -0.0.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VehicleState that = (VehicleState) o;

        if (Float.compare(that.fuelLevel, fuelLevel) != 0) return false;
        if (Double.compare(that.latitude, latitude) != 0) return false;
        if (Double.compare(that.longitude, longitude) != 0) return false;
        if (vin != null ? !vin.equals(that.vin) : that.vin != null) return false;
        // Dates match when their millisecond values are equal, the same value Date.hashCode is
        // built from, so hashCode stays consistent with this test.
        if (lastUpdated != null ? that.lastUpdated == null || lastUpdated.getTime() != that.lastUpdated.getTime() : that.lastUpdated != null)
            return false;
        if (registrationNumber != null ? !registrationNumber.equals(that.registrationNumber) : that.registrationNumber != null)
            return false;
        if (range != null ? !range.equals(that.range) : that.range != null) return false;
        if (odometer != null ? !odometer.equals(that.odometer) : that.odometer != null)
            return false;
        return distanceUnit != null ? distanceUnit.equals(that.distanceUnit) : that.distanceUnit == null;

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = vin != null ? vin.hashCode() : 0;
        result = 31 * result + (lastUpdated != null ? lastUpdated.hashCode() : 0);
        result = 31 * result + (registrationNumber != null ? registrationNumber.hashCode() : 0);
        // Both signed zeros take the 0 branch because -0.0f == +0.0f; equal objects still hash
        // alike, since equals is the stricter of the two.
        result = 31 * result + (fuelLevel != +0.0f ? Float.floatToIntBits(fuelLevel) : 0);
        result = 31 * result + (range != null ? range.hashCode() : 0);
        result = 31 * result + (odometer != null ? odometer.hashCode() : 0);
        result = 31 * result + (distanceUnit != null ? distanceUnit.hashCode() : 0);
        // The 64-bit pattern of each double is folded to 32 bits by XORing its high and low
        // halves; latitude 0.0 has all-zero bits and adds nothing before the next multiply.
        temp = Double.doubleToLongBits(latitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
}
