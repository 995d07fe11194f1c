/*
 * Holds one immutable snapshot of vehicle state and converts its raw distance readings into the
 * unit a caller asks for. The constructor copies its arguments into final fields. getOdometer,
 * getRange and getRangeBev switch on DistanceUnit and choose among several odometer readings. They
 * treat -1 and Integer.MAX_VALUE as absent, and zero as absent too on the miles path.
 * getVehicleSecurityState combines the lock state from VehicleOpenState with the alarm state into
 * one of three outcomes. equals and hashCode use the same twelve fields, so equal instances hash
 * alike.
 */
package com.prireto.jaguar.network.model;

import java.util.List;

import org.threeten.bp.Instant;

public class VehicleStatus {
    /**
     * Metres in one international mile; only the fallback from the raw odometerMetres reading
     * divides by it.
     */
    private static final float METERS_TO_MILES_CONVERSION_VALUE = 1609.344f;
    /**
     * Returned for an unusable reading or an unhandled unit, and also recognised as a missing raw
     * value.
     */
    private static final int ODOMETER_VALUE_IS_INVALID = -1;
    /**
     * Marks a reading as absent; it is skipped just like -1.
     */
    private static final int ODOMETER_VALUE_NOT_IMPLEMENTED = Integer.MAX_VALUE;
    /**
     * Zero counts as absent only on the miles path through validOdometerValue; the metres path
     * accepts it.
     */
    private static final int ODOMETER_VALUE_ZERO = 0;

    private final Instant lastUpdatedTime;
    private final VehicleOpenState vehicleOpenState;
    private final SeatState seatState;
    private final int odometerMetres;
    private final int odometerMetreMiles;
    /**
     * When a Resolution flag is true, its paired reading is scaled and rounded before use: by 0.1
     * for the two mile readings and by 0.001 for odometerMetreMetres.
     */
    private final boolean odometerMetreMilesResolution;
    private final int odometerMetreMetres;
    private final boolean odometerMetreMetresResolution;
    private final int odometerDeciMetreMiles;
    private final boolean odometerDeciMetreMilesResolution;
    /**
     * Distance to empty as passed in; getRange returns it unchanged for KILOMETRE.
     */
    private final int range;
    private final int rangeBEVkm;
    private final float chargeState;
    private final float fuelLevel;
    private final boolean inServiceMode;
    private final boolean inTransportMode;
    private final SecurityAlarmState alarmState;
    private final List<VehicleAlertStatus> vehicleAlertStatus;
    private final boolean climateRunning;
    private final int climateRemainingTime;

    /**
     * The metre-based readings come before the mile-based ones here, unlike the field order, so
     * positional callers must follow this signature. The alert list is stored by reference, not
     * copied.
     */
    public VehicleStatus(VehicleOpenState vehicleOpenState, SeatState seatState, Instant updateTime, int odometerMetre, int odometerMetreMetres,
            boolean odometerMetreMetresResolution, int odometerMetreMiles, boolean odometerMetreMilesResolution, int odometerDeciMetreMiles,
            boolean odometerDeciMetreMilesResolution, int distanceToEmpty, int bevDistanceToEmpty, float chargePercentage, float fuelLevel,
            boolean serviceModeFlag, boolean inTransportMode, SecurityAlarmState alarmState, List<VehicleAlertStatus> vehicleAlertStatus,
            boolean climateRunning, int climateRemainingTime) {
        this.vehicleOpenState = vehicleOpenState;
        this.seatState = seatState;
        this.lastUpdatedTime = updateTime;
        this.odometerMetres = odometerMetre;
        this.odometerMetreMetres = odometerMetreMetres;
        this.odometerMetreMetresResolution = odometerMetreMetresResolution;
        this.odometerMetreMiles = odometerMetreMiles;
        this.odometerMetreMilesResolution = odometerMetreMilesResolution;
        this.odometerDeciMetreMiles = odometerDeciMetreMiles;
        this.odometerDeciMetreMilesResolution = odometerDeciMetreMilesResolution;
        this.range = distanceToEmpty;
        this.rangeBEVkm = bevDistanceToEmpty;
        this.chargeState = chargePercentage;
        this.fuelLevel = fuelLevel;
        this.inServiceMode = serviceModeFlag;
        this.inTransportMode = inTransportMode;
        this.alarmState = alarmState;
        this.vehicleAlertStatus = vehicleAlertStatus;
        this.climateRunning = climateRunning;
        this.climateRemainingTime = climateRemainingTime;
    }

    public Instant getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    /**
     * A null distanceUnit makes the switch throw NullPointerException; any unit other than the two
     * cases yields -1.
     */
    public int getOdometer(DistanceUnit distanceUnit) {
        switch (distanceUnit) {
            case KILOMETRE:
                return getOdometerInMeters();
            case MILE:
                return getOdometerInMiles();
            default:
                return ODOMETER_VALUE_IS_INVALID;
        }
    }

    /**
     * Readings are tried in order of preference. For example, a deci reading of 123456 with its
     * flag set gives round(12345.6) = 12346. If that reading were 0, -1 or MAX_VALUE,
     * odometerMetreMiles would be tried next, and the raw metres reading last.
     */
    private int getOdometerInMiles() {
        return validOdometerValue(odometerDeciMetreMiles)
                ? OdoMeterInMilesFromOdometerDeciMilesValue()
                : validOdometerValue(odometerMetreMiles)
                        ? OdoMeterInMilesFromOdometerMilesValue()
                        : OdoMeterInMilesFromOdometerValue();
    }

    private boolean validOdometerValue(int odometerValue) {
        return odometerValue != ODOMETER_VALUE_IS_INVALID && odometerValue != ODOMETER_VALUE_NOT_IMPLEMENTED && odometerValue != ODOMETER_VALUE_ZERO;
    }

    private int OdoMeterInMilesFromOdometerDeciMilesValue() {
        return odometerDeciMetreMilesResolution ? (int) Math.round(odometerDeciMetreMiles * 0.1) : odometerDeciMetreMiles;
    }

    private int OdoMeterInMilesFromOdometerMilesValue() {
        return odometerMetreMilesResolution ? (int) Math.round(odometerMetreMiles * 0.1) : odometerMetreMiles;
    }

    /**
     * Only -1 is screened here; any other value is divided and floored, so 16093 / 1609.344 ≈
     * 9.9998 gives 9.
     */
    private int OdoMeterInMilesFromOdometerValue() {
        return odometerMetres != ODOMETER_VALUE_IS_INVALID ? (int) Math.floor(odometerMetres / METERS_TO_MILES_CONVERSION_VALUE) :
                ODOMETER_VALUE_IS_INVALID;
    }

    /**
     * Unlike the miles path, a zero odometerMetreMetres is accepted and returned.
     */
    private int getOdometerInMeters() {
        return odometerMetreMetres != ODOMETER_VALUE_IS_INVALID && odometerMetreMetres != ODOMETER_VALUE_NOT_IMPLEMENTED ?
                OdoMeterInMetersFromOdometerMetersValue() : OdoMeterInMetersFromOdometerValue();
    }

    private int OdoMeterInMetersFromOdometerMetersValue() {
        // With the flag set, 12345678 * 0.001 = 12345.678, which rounds to 12346.
        return odometerMetreMetresResolution ? (int) Math.round(odometerMetreMetres * 0.001) : odometerMetreMetres;
    }

    private int OdoMeterInMetersFromOdometerValue() {
        // The raw metres reading is scaled by 0.001 and rounded, so 499 gives 0 and 500 gives 1,
        // while -1 is passed back as -1.
        return odometerMetres != ODOMETER_VALUE_IS_INVALID ? (int) Math.round(odometerMetres * 0.001) : ODOMETER_VALUE_IS_INVALID;
    }

    public int getRange(DistanceUnit distanceUnit) {
        switch (distanceUnit) {
            case KILOMETRE:
                return range;
            case MILE:
                // Divides by metres-per-mile over 1000 and floors, so a range of 100 becomes
                // 62.137… and then 62.
                return (int) Math.floor(range / 1.609344f);
            default:
                return ODOMETER_VALUE_IS_INVALID;
        }
    }

    public int getRangeBev(DistanceUnit distanceUnit) {
        switch (distanceUnit) {
            case KILOMETRE:
                return rangeBEVkm;
            case MILE:
                // Same flooring as getRange, so a BEV range of 50 becomes 31.07… and then 31.
                return (int) Math.floor(rangeBEVkm / 1.609344f);
            default:
                return ODOMETER_VALUE_IS_INVALID;
        }
    }

    public float getChargeState() {
        return chargeState;
    }

    public float getFuelLevel() {
        return fuelLevel;
    }

    public boolean isInServiceMode() {
        return inServiceMode;
    }

    public boolean isInTransportMode() {
        return inTransportMode;
    }

    public VehicleOpenState getVehicleOpenState() {
        return vehicleOpenState;
    }

    public SeatState getSeatState() {
        return seatState;
    }

    /**
     * An armed alarm only matters when the vehicle is also locked, so armed but unlocked gives
     * UNLOCKED. The uncertainty value is passed unchanged to VehicleOpenState.isAnyLockUnlocked.
     */
    public VehicleSecurityState getVehicleSecurityState(int uncertaintyCharacteristicValue) {
        boolean isVehicleLocked = !vehicleOpenState.isAnyLockUnlocked(uncertaintyCharacteristicValue);
        boolean isAlarmArmed = getAlarmState() == SecurityAlarmState.ARMED;
        return isVehicleLocked && isAlarmArmed ?
                VehicleSecurityState.LOCKED_AND_ALARMED :
                isVehicleLocked ?
                        VehicleSecurityState.LOCKED :
                        VehicleSecurityState.UNLOCKED;
    }

    public SecurityAlarmState getAlarmState() {
        return alarmState;
    }

    public boolean isClimateRunning() {
        return climateRunning;
    }

    public int getClimateRemainingTime() {
        return climateRemainingTime;
    }

    /**
     * Contains a list of alerts associated with the vehicle
     *
     * @return List of VehicleAlertStatus enums
     */
    public List<VehicleAlertStatus> getVehicleAlertStatus() {
        // Returns the same list reference the constructor received.
        return vehicleAlertStatus;
    }

    /**
     * The extra odometer readings and their flags, rangeBEVkm and chargeState are not compared, so
     * two instances that differ only there are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        VehicleStatus that = (VehicleStatus) obj;

        if (odometerMetres != that.odometerMetres) return false;
        if (range != that.range) return false;
        // Float.compare treats NaN as equal to itself and 0.0f as different from -0.0f, unlike ==.
        if (Float.compare(that.getFuelLevel(), getFuelLevel()) != 0) return false;
        if (isInServiceMode() != that.isInServiceMode()) return false;
        if (isInTransportMode() != that.isInTransportMode()) return false;
        if (isClimateRunning() != that.isClimateRunning()) return false;
        if (getClimateRemainingTime() != that.getClimateRemainingTime()) return false;
        if (getVehicleOpenState() != null ? !getVehicleOpenState().equals(that.getVehicleOpenState()) : that.getVehicleOpenState() != null)
            return false;
        if (getSeatState() != null ? !getSeatState().equals(that.getSeatState()) : that.getSeatState() != null) return false;
        if (getLastUpdatedTime() != null ? !getLastUpdatedTime().equals(that.getLastUpdatedTime()) : that.getLastUpdatedTime() != null)
            return false;
        if (getAlarmState() != that.getAlarmState()) return false;
        return getVehicleAlertStatus() != null ? getVehicleAlertStatus().equals(that.getVehicleAlertStatus()) : that.getVehicleAlertStatus() == null;
    }

    /**
     * Mixes exactly the fields equals compares using the multiplier 31, which keeps the hashes of
     * equal objects equal.
     */
    @Override
    public int hashCode() {
        int result = getVehicleOpenState() != null ? getVehicleOpenState().hashCode() : 0;
        result = 31 * result + (getSeatState() != null ? getSeatState().hashCode() : 0);
        result = 31 * result + (getLastUpdatedTime() != null ? getLastUpdatedTime().hashCode() : 0);
        result = 31 * result + odometerMetres;
        result = 31 * result + range;
        // Because -0.0f == +0.0f holds, both zeros hash as 0; the result is still consistent with
        // equals.
        result = 31 * result + (getFuelLevel() != +0.0f ? Float.floatToIntBits(getFuelLevel()) : 0);
        result = 31 * result + (isInServiceMode() ? 1 : 0);
        result = 31 * result + (isInTransportMode() ? 1 : 0);
        result = 31 * result + (getAlarmState() != null ? getAlarmState().hashCode() : 0);
        result = 31 * result + (getVehicleAlertStatus() != null ? getVehicleAlertStatus().hashCode() : 0);
        result = 31 * result + (isClimateRunning() ? 1 : 0);
        result = 31 * result + getClimateRemainingTime();
        return result;
    }

    /**
     * Prints only the fields equals uses, leaving out the odometer variants, the BEV range and the
     * charge state.
     */
    @Override
    public String toString() {
        return "VehicleStatus{" +
                "vehicleOpenState=" + vehicleOpenState +
                ", seatState=" + seatState +
                ", lastUpdatedTime=" + lastUpdatedTime +
                ", odometerMetres=" + odometerMetres +
                ", range=" + range +
                ", fuelLevel=" + fuelLevel +
                ", inServiceMode=" + inServiceMode +
                ", inTransportMode=" + inTransportMode +
                ", alarmState=" + alarmState +
                ", vehicleAlertStatus=" + vehicleAlertStatus +
                ", climateRunning=" + climateRunning +
                ", climateRemainingTime=" + climateRemainingTime +
                '}';
    }
}
