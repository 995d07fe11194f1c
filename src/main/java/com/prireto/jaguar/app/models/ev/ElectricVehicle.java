/*
 * Reads one vehicle status snapshot into typed charging, range, fuel and state of charge values at
 * construction, then hands them back through getters and small predicates. Each value comes from a
 * string lookup by a key in Key. Text fields are normalized to known constants, numbers are parsed
 * with a default when they are missing or unparsable, and negative integers are clamped to zero.
 * The charge method and charge state are loaded first, and they are never null afterwards because
 * their normalizers always return a constant. Static helpers expose the same parsing, so a single
 * value can be read without building the whole object.
 */
package com.prireto.jaguar.app.models.ev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import timber.log.Timber;

import com.prireto.jaguar.app.models.MetricUnit;
import com.prireto.jaguar.app.models.UserPreferences;
import com.prireto.jaguar.app.models.VehicleStatusSource;

public class ElectricVehicle {

    /**
     * Keys for VehicleStatusSource.getStateValue. CHARGING_STATUS feeds chargeState and
     * CHARGING_METHOD feeds chargingMethod.
     */
    public interface Key {
        String CHARGING_METHOD = "EV_CHARGING_METHOD";
        String RANGE_COMBINED_KM = "EV_PHEV_RANGE_COMBINED_KM";
        String RANGE_COMBINED_MILES = "EV_PHEV_RANGE_COMBINED_MILES";
        String CHARGING_RATE_SOC_PER_HOUR = "EV_CHARGING_RATE_SOC_PER_HOUR";
        String CHARGING_RATE_KM_PER_HOUR = "EV_CHARGING_RATE_KM_PER_HOUR";
        String CHARGING_RATE_MILES_PER_HOUR = "EV_CHARGING_RATE_MILES_PER_HOUR";
        String PRECONDITION_FUEL_FIRED_HEATER_SETTING = "EV_PRECONDITION_FUEL_FIRED_HEATER_SETTING";
        String PRECONDITION_OPERATING_STATUS = "EV_PRECONDITION_OPERATING_STATUS";
        String CHARGING_STATUS = "EV_CHARGING_STATUS";
        String MINUTES_TO_FULLY_CHARGED = "EV_MINUTES_TO_FULLY_CHARGED";
        String STATE_OF_CHARGE = "EV_STATE_OF_CHARGE";
        String RANGE_ON_BATTERY_KM = "EV_RANGE_ON_BATTERY_KM";
        String RANGE_ON_BATTERY_MILES = "EV_RANGE_ON_BATTERY_MILES";
        String PERMANENT_MAX_SOC_CHARGE_SETTING_CHOICE = "EV_PERMANENT_MAX_SOC_CHARGE_SETTING_CHOICE";
        String PERMANENT_MAX_SOC_VALUE = "EV_PERMANENT_MAX_SOC_VALUE";
        String ONE_OFF_MAX_SOC_CHARGE_SETTING_CHOICE = "EV_ONE_OFF_MAX_SOC_CHARGE_SETTING_CHOICE";
        String ONE_OFF_MAX_VALUE = "EV_ONE_OFF_MAX_VALUE";
        String CHARGING_MODE_CHOICE = "EV_CHARGING_MODE_CHOICE";
        String ODOMETER_MILES = "ODOMETER_MILES";
        String DISTANCE_TO_EMPTY_FUEL = "DISTANCE_TO_EMPTY_FUEL";
    }

    private String vin;

    @NonNull
    private String chargeState;
    @NonNull
    private String chargingMethod;
    private int minutesToFullyCharged;
    private double chargingAddedPerHour;
    private int chargingKmPerHour;
    private int chargingMilesPerHour;
    private int stateOfCharge;
    private String chargingMode;
    private MaxSocValue maxSocValue;
    private MetricUnit rangeOnBattery;
    private MetricUnit rangeCombined;
    private MetricUnit odometer;
    private float fuelLevel;
    private MetricUnit distanceToEmptyFuel;


    @NonNull
    public String getChargeMethod() {
        return chargingMethod;
    }

    @NonNull
    public String getChargeState() {
        return chargeState;
    }

    /**
     * vehicleStatus must not be null, because the first calls read from it. Each integer field
     * defaults to 0 when its key is missing or unparsable. The odometer takes the source's miles
     * reading directly, and the max state of charge comes from two keys via createMaxSocValue.
     */
    public ElectricVehicle(VehicleStatusSource vehicleStatus) {
        loadChargingMethod(vehicleStatus);
        loadChargeState(vehicleStatus);
        vin = vehicleStatus.getVin();
        minutesToFullyCharged = getStateValue(vehicleStatus, Key.MINUTES_TO_FULLY_CHARGED, 0);
        // Parsed as a double with no clamp, so a negative reading stays negative, unlike the
        // integer fields below.
        chargingAddedPerHour =  getDoubleStateValue(vehicleStatus, Key.CHARGING_RATE_SOC_PER_HOUR, 0);
        chargingKmPerHour =  getStateValue(vehicleStatus, Key.CHARGING_RATE_KM_PER_HOUR, 0);
        chargingMilesPerHour = getStateValue(vehicleStatus, Key.CHARGING_RATE_MILES_PER_HOUR, 0);
        stateOfCharge = getStateValue(vehicleStatus, Key.STATE_OF_CHARGE, 0);
        rangeOnBattery = new MetricUnit(getStateValue(vehicleStatus, Key.RANGE_ON_BATTERY_KM, 0), getStateValue(vehicleStatus, Key.RANGE_ON_BATTERY_MILES, 0));
        rangeCombined = new MetricUnit(getStateValue(vehicleStatus, Key.RANGE_COMBINED_KM, 0), getStateValue(vehicleStatus, Key.RANGE_COMBINED_MILES, 0));
        odometer = new MetricUnit(vehicleStatus.getOdometerInMiles(), UserPreferences.Distance.Miles);
        distanceToEmptyFuel = new MetricUnit(getStateValue(vehicleStatus, Key.DISTANCE_TO_EMPTY_FUEL, 0));
        fuelLevel = vehicleStatus.getFuelLevel();
        chargingMode = toChargingModeChoice(getStateValue(vehicleStatus, Key.CHARGING_MODE_CHOICE));
        maxSocValue = createMaxSocValue(vehicleStatus);
    }

    /**
     * Keeps the two known mode texts and maps null or anything else to UNKNOWN, so the result is
     * always one of ChargingModeChoice's three values.
     */
    public static String toChargingModeChoice(String newValue) {
        if (newValue == null) {
            return ChargingModeChoice.UNKNOWN;
        }

        switch (newValue) {
            case ChargingModeChoice.ACTIVE:
            case ChargingModeChoice.NOT_ACTIVE:
                return newValue;
            default:
                return ChargingModeChoice.UNKNOWN;
        }
    }

    /**
     * @return {@link PreconditionOperatingStatus}
     */
    @NonNull
    public static String getPreconditionOperatingStatus(@Nullable VehicleStatusSource status) {
        // A null status and a missing operating status both return the literal "UNKNOWN" without
        // going through the Wrapper.
        if (status == null) {
            return "UNKNOWN";
        }

        String preconditionOperatingStatus = status.getStateValue(Key.PRECONDITION_OPERATING_STATUS);
        if (preconditionOperatingStatus == null) {
            return "UNKNOWN";
        }

        // PRECLIMWITHENGINERUNNING becomes FFH_IS_ACTIVE only when the
        // PRECONDITION_FUEL_FIRED_HEATER_SETTING value is exactly "ENABLED". Otherwise it falls
        // through to the same Wrapper.toStatus mapping as every other status.
        switch (preconditionOperatingStatus) {
            case "PRECLIMWITHENGINERUNNING":
                if ("ENABLED".equals(status.getStateValue(Key.PRECONDITION_FUEL_FIRED_HEATER_SETTING))) {
                    return "FFH_IS_ACTIVE";
                }
                break;
            default:
                //do nothing
        }

        return PreconditionOperatingStatus.Wrapper.toStatus(preconditionOperatingStatus);
    }

    @NonNull
    private static MaxSocValue createMaxSocValue(VehicleStatusSource vehicleStatus) {
        // A null status yields level 45 with isOneOff false, the same level used when the
        // permanent key is missing.
        if (vehicleStatus == null) {
            return new MaxSocValue(45, false);
        }

        int permanentValue = getStateValue(vehicleStatus, ElectricVehicle.Key.PERMANENT_MAX_SOC_VALUE, 45);
        int oneOffValue = getStateValue(vehicleStatus, ElectricVehicle.Key.ONE_OFF_MAX_VALUE, 0);
        // A positive one-off value overrides the permanent one. Example: permanent 80 with one-off
        // 0 gives MaxSocValue(80, false), and permanent 80 with one-off 90 gives MaxSocValue(90,
        // true). A negative one-off reading is clamped to 0 by getStateValue, so it never counts
        // as one-off.
        boolean isOneOff = oneOffValue > 0;

        int level = isOneOff ? oneOffValue : permanentValue;
        return new MaxSocValue(level, isOneOff);
    }

    @NonNull
    public ElectricVehicleInfo getChargeInfo(@NonNull Context context) {
        return new ElectricVehicleInfo(context, this);
    }

    public int getMinToFullyCharged() {
        return minutesToFullyCharged;
    }

    /**
     * @return a value between 0 and 1
     */
    public float getStateOfCharge() {
        // Divides by 100 as a float, so a stored 73 becomes 0.73 and a missing reading gives 0.
        return stateOfCharge/100f;
    }

    public int getRangeOnBattery() {
        return rangeOnBattery.getMetricValue();
    }

    public int getRangeCombined() {
        return rangeCombined.getMetricValue();
    }

    public double getChargingAddedPerHour() {
        return chargingAddedPerHour;
    }

    public double getChargingKmPerHour() {
        // Example: a stored 125 gives 12.5. The raw value was truncated to an int when parsed, so
        // source text "125.9" also gives 12.5.
        return chargingKmPerHour/10.0;
    }

    public double getChargingMilesPerHour() {
        return chargingMilesPerHour/10.0;
    }

    public float getFuelLevel() {
        return fuelLevel;
    }

    public int getDistanceToEmptyFuel() {
        return distanceToEmptyFuel.getMetricValue();
    }

    public String getChargingMode() {
        return chargingMode;
    }

    @NonNull
    private static String normalizeChargingMethod(@Nullable String chargingMethod) {
        // Null and any text outside the four known methods become DEFAULT. For example,
        // "NOT_CONNECTED" with an underscore does not match the stored "NOTCONNECTED", so it
        // becomes DEFAULT.
        if (chargingMethod == null) {
            return ChargeMethod.DEFAULT;
        }

        switch (chargingMethod) {
            case ChargeMethod.NOT_CONNECTED:
            case ChargeMethod.WIRED:
            case ChargeMethod.UNKNOWN:
            case ChargeMethod.DEFAULT:
                return chargingMethod;
            default:
                return ChargeMethod.DEFAULT;
        }
    }

    @NonNull
    private static String normalizeChargeState(@Nullable String state) {
        // Null and any text outside the nine ChargeState values become UNKNOWN. This keeps the
        // @NonNull chargeState field filled and lets ChargeButton.create switch on a known state.
        if (state == null) {
            return ChargeState.UNKNOWN;
        }

        switch (state) {
            case ChargeState.NOT_CONNECTED:
            case ChargeState.BULK_CHARGED:
            case ChargeState.UNKNOWN:
            case ChargeState.CHARGING:
            case ChargeState.FAULT:
            case ChargeState.INITIALIZATION:
            case ChargeState.PAUSED:
            case ChargeState.FULLY_CHARGED:
            case ChargeState.WAITING_TO_CHARGE:
                return state;
            default:
                return ChargeState.UNKNOWN;
        }
    }

    private void loadChargingMethod(@NonNull VehicleStatusSource vehicleStatus) {
        chargingMethod = getChargingMethod(vehicleStatus);
    }

    @ChargeMethod
    public static String getChargingMethod(@NonNull VehicleStatusSource vehicleStatus) {
        return ElectricVehicle.normalizeChargingMethod(vehicleStatus.getStateValue(Key.CHARGING_METHOD));
    }

    @ChargeState
    public static String getChargeState(@NonNull VehicleStatusSource vehicleStatus) {
        return ElectricVehicle.normalizeChargeState(vehicleStatus.getStateValue(Key.CHARGING_STATUS));
    }

    private void loadChargeState(@NonNull VehicleStatusSource vehicleStatus) {
        chargeState = getChargeState(vehicleStatus);
    }

    /**
     * Applies no parsing or default, unlike the three-argument overload.
     */
    public static String getStateValue(VehicleStatusSource vehicleStatus, String key) {
        return vehicleStatus.getStateValue(key);
    }

    private double getDoubleStateValue(VehicleStatusSource vehicleStatus, String key, double defaultValue) {
        double value = defaultValue;
        String temp = vehicleStatus.getStateValue(key);
        if (temp != null) {
            try {
                value = Double.valueOf(temp);
            } catch (NumberFormatException ex) { }
        }
        return value;
    }


    /**
     * Parses through Double, so decimal text is accepted and truncated toward zero. Examples:
     * "45.8" gives 45; "-3" gives -3, which is logged and set to 0; "abc" keeps defaultValue. A
     * huge value such as "1e12" saturates at Integer.MAX_VALUE under Java's double-to-int
     * conversion. A missing key returns defaultValue untouched, even if it is negative.
     */
    public static int getStateValue(VehicleStatusSource vehicleStatus, String key, int defaultValue) {
        int value = defaultValue;
        String temp = vehicleStatus.getStateValue(key);
        if (temp != null) {
            try {
                value = Double.valueOf(temp).intValue();
            } catch (NumberFormatException ex) {
            }
            if (value < 0) {
                Timber.d("StateValue is < 0, set to 0 for key:" + key + " value:" + value);
                value = 0;
            }
        }
        return value;
    }

    public boolean isPlugged() {
        switch (chargingMethod) {
            case ChargeMethod.WIRED:
                return true;
            case ChargeMethod.UNKNOWN:
            case ChargeMethod.DEFAULT:
            case ChargeMethod.NOT_CONNECTED:
            default:
                //do nothing
        }
        return false;
    }

    public boolean isCharging() {
        switch (chargeState) {
            case ChargeState.CHARGING:
                return true;
            default:
                //do nothing
        }
        return false;
    }

    public boolean isUnknown() {
        // True when the charge state is UNKNOWN and the method is anything but NOT_CONNECTED.
        // Example: method DEFAULT with an unrecognized status gives true, while method
        // NOTCONNECTED with the same status gives false.
        return !ChargeMethod.NOT_CONNECTED.equals(chargingMethod)
                && ChargeState.UNKNOWN.equals(chargeState);
    }

    public MaxSocValue getMaxSOCValue() {
        return maxSocValue;
    }

    public String getVin() {
        return vin;
    }
}
