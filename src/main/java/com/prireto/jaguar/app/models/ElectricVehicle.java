/*
 * Builds an electric-vehicle charging model from a VehicleStatus key/value snapshot. The
 * constructor reads string values by key, parses numbers with a fallback of zero, and normalizes
 * the charge method and charge state to fixed sets of strings. It wraps paired distances in a
 * nested MetricUnit that picks km or miles from UserPreferences when read. Fields are set only in
 * the constructor. ChargeInfo, created through getChargeInfo, turns method and state into a label,
 * colour and icon for display, and reads the vehicle's raw charge state again for the duration
 * text and animation.
 */
package com.prireto.jaguar.app.models;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.graphics.drawable.DrawableCompat;

import com.jaguar.incontrolremote.ch.R;

public class ElectricVehicle {

    /**
     * Keys passed to VehicleStatus.getStateValue; every value comes back as a string and is parsed
     * or mapped here.
     */
    private static final String CHARGING_STATUS_KEY = "EV_CHARGING_STATUS";
    private static final String CHARGING_METHOD_KEY = "EV_CHARGING_METHOD";

    private static final String MINUTES_TO_FULLY_CHARGED_KEY = "EV_MINUTES_TO_FULLY_CHARGED";
    private static final String STATE_OF_CHARGE_KEY = "EV_STATE_OF_CHARGE";
    private static final String RANGE_ON_BATTERY_KM_KEY = "EV_RANGE_ON_BATTERY_KM";
    private static final String RANGE_ON_BATTERY_MILES_KEY = "EV_RANGE_ON_BATTERY_MILES";
    private static final String PHEV_RANGE_COMBINED_KM_KEY = "PHEV_RANGE_COMBINED_KM";
    private static final String PHEV_RANGE_COMBINED_MILES_KEY = "PHEV_RANGE_COMBINED_MILES";
    private static final String DISTANCE_TO_EMPTY_FUEL_KEY = "DISTANCE_TO_EMPTY_FUEL";
    private static final String CHARGING_RATE_SOC_PER_HOUR_KEY = "EV_CHARGING_RATE_SOC_PER_HOUR";
    private static final String CHARGING_RATE_MILES_PER_HOUR_KEY = "EV_CHARGING_RATE_MILES_PER_HOUR";
    private static final String CHARGING_RATE_KM_PER_HOUR_KEY = "EV_CHARGING_RATE_KM_PER_HOUR";
    private static final String CHARGING_MODE_CHOICE_KEY = "EV_CHARGING_MODE_CHOICE";

    @NonNull
    private String chargeMethod;
    @NonNull
    private String chargeState;

    /**
     * Parsed as int with 0 when missing or unparsable; ChargeInfo.getDescription reads this field
     * directly to build the remaining-time text.
     */
    private int minToFullyCharged;

    private int chargingKmPerHour;

    private int chargingMilesPerHour;

    /**
     * Charge gained per hour, the only numeric value parsed as a double, so fractions are kept.
     */
    private double chargingAddedPerHour;
    /**
     * Raw percentage as an int, for example 85; the getter converts it to a fraction.
     */
    private int stateOfCharge;
    private MetricUnit rangeOnBattery;
    private MetricUnit rangeCombined;
    private MetricUnit distanceToEmptyFuel;
    private float fuelLevel;
    private boolean ecoChargingEnabled;

    @NonNull
    public String getChargeMethod() {
        return chargeMethod;
    }

    @NonNull
    public String getChargeState() {
        return chargeState;
    }

    /**
     * Every numeric key that is absent or unparsable yields 0, and the method and state fall back
     * to DEFAULT and UNKNOWN, so missing data gives zeros rather than an exception from parsing.
     */
    public ElectricVehicle(VehicleStatus vehicleStatus) {
        applyChargeMethod(vehicleStatus);
        applyChargeState(vehicleStatus);

        minToFullyCharged = getIntState(vehicleStatus, MINUTES_TO_FULLY_CHARGED_KEY, 0);
        chargingKmPerHour = getIntState(vehicleStatus, CHARGING_RATE_KM_PER_HOUR_KEY, 0);
        chargingMilesPerHour = getIntState(vehicleStatus, CHARGING_RATE_MILES_PER_HOUR_KEY, 0);
        chargingAddedPerHour = getDoubleState(vehicleStatus, CHARGING_RATE_SOC_PER_HOUR_KEY, 0.0);
        stateOfCharge = getIntState(vehicleStatus, STATE_OF_CHARGE_KEY, 0);
        rangeOnBattery = new MetricUnit(getIntState(vehicleStatus, RANGE_ON_BATTERY_KM_KEY, 0),
                getIntState(vehicleStatus, RANGE_ON_BATTERY_MILES_KEY, 0));
        rangeCombined = new MetricUnit(getIntState(vehicleStatus, PHEV_RANGE_COMBINED_KM_KEY, 0),
                getIntState(vehicleStatus, PHEV_RANGE_COMBINED_MILES_KEY, 0));
        // Only km is read here; miles are derived, for example 100 km gives floor(100 / 1.609344)
        // = floor(62.14) = 62.
        distanceToEmptyFuel = new MetricUnit(getIntState(vehicleStatus, DISTANCE_TO_EMPTY_FUEL_KEY, 0));
        fuelLevel = vehicleStatus.getFuelLevel();
        // String.valueOf turns a missing (null) value into the text "null", because a switch on a
        // null String would throw a NullPointerException; that text falls to the default, so eco
        // charging is off.
        switch (String.valueOf(getStateValue(vehicleStatus, CHARGING_MODE_CHOICE_KEY))) {
            case "TIMEDCHARGINGACTIVE":
                ecoChargingEnabled = true;
                break;
            default:
                ecoChargingEnabled = false;
                break;
        }
    }

    @NonNull
    public ChargeInfo getChargeInfo(@NonNull Context context) {
        return new ChargeInfo(context, this);
    }

    public boolean isEcoChargingEnabled() {
        return ecoChargingEnabled;
    }

    public int getMinToFullyCharged() {
        return minToFullyCharged;
    }

    /**
     * Returns a fraction: a stored 85 gives 0.85f.
     */
    public float getStateOfCharge() {
        return stateOfCharge / 100f;
    }

    /**
     * The unit is chosen on each call from UserPreferences, so the same object can return km on
     * one call and miles on a later one.
     */
    public int getRangeOnBattery() {
        return rangeOnBattery.getMetricValue();
    }

    public int getRangeCombined() {
        return rangeCombined.getMetricValue();
    }

    public double getChargingAddedPerHour() {
        return chargingAddedPerHour;
    }

    public int getChargingKmPerHour() {
        return chargingKmPerHour;
    }

    public int getChargingMilesPerHour() {
        return chargingMilesPerHour;
    }

    public float getFuelLevel() {
        return fuelLevel;
    }

    public int getDistanceToEmptyFuel() {
        return distanceToEmptyFuel.getMetricValue();
    }

    /**
     * The result is always one of four strings: null or any unrecognized value becomes DEFAULT.
     * ChargeInfo's constructor switch relies on this closed set.
     */
    @NonNull
    private String mapChargeMethod(@Nullable String methodString) {
        String method;
        if (methodString == null) {
            method = "DEFAULT";
        } else {
            switch (methodString) {
                case "NOTCONNECTED":
                    method = "NOTCONNECTED";
                    break;
                case "WIRED":
                    method = "WIRED";
                    break;
                case "UNKNOWN":
                    method = "UNKNOWN";
                    break;
                case "DEFAULT":
                    method = "DEFAULT";
                    break;
                default:
                    method = "DEFAULT";
                    break;
            }
        }
        return method;
    }

    /**
     * The result is always one of nine strings: null or any unrecognized value becomes UNKNOWN,
     * and applyState has a case for each of the nine.
     */
    @NonNull
    private String mapChargeState(@Nullable String stateString) {
        String state;
        if (stateString == null) {
            state = "UNKNOWN";
        } else {
            switch (stateString) {
                case "CHARGING":
                    state = "CHARGING";
                    break;
                case "FAULT":
                    state = "FAULT";
                    break;
                case "BULKCHARGED":
                    state = "BULKCHARGED";
                    break;
                case "FULLYCHARGED":
                    state = "FULLYCHARGED";
                    break;
                case "INITIALIZATION":
                    state = "INITIALIZATION";
                    break;
                case "NOTCONNECTED":
                    state = "NOTCONNECTED";
                    break;
                case "PAUSED":
                    state = "PAUSED";
                    break;
                case "WAITINGTOCHARGE":
                    state = "WAITINGTOCHARGE";
                    break;
                case "UNKNOWN":
                    state = "UNKNOWN";
                    break;
                default:
                    state = "UNKNOWN";
                    break;
            }
        }
        return state;
    }

    private void applyChargeMethod(@NonNull VehicleStatus vehicleStatus) {

        chargeMethod = mapChargeMethod(getStateValue(vehicleStatus, CHARGING_METHOD_KEY));

    }

    private void applyChargeState(@NonNull VehicleStatus vehicleStatus) {

        chargeState = mapChargeState(getStateValue(vehicleStatus, CHARGING_STATUS_KEY));
    }

    private String getStateValue(VehicleStatus vehicleStatus, String key) {
        return vehicleStatus.getStateValue(key);
    }

    /**
     * Double.valueOf ignores leading and trailing whitespace. A null value or a
     * NumberFormatException leaves the default in place.
     */
    private double getDoubleState(VehicleStatus vehicleStatus, String key, double defaultValue) {
        String text = getStateValue(vehicleStatus, key);
        double result = defaultValue;
        if (text != null) {
            try {
                result = Double.valueOf(text);
            } catch (NumberFormatException e) {
                // unparsable values fall back to the default
            }
        }
        return result;
    }

    /**
     * Parses through Double so that decimal text is accepted: "12.7" gives 12 and "-3.5" gives -3,
     * because intValue truncates toward zero.
     */
    private int getIntState(VehicleStatus vehicleStatus, String key, int defaultValue) {
        String text = getStateValue(vehicleStatus, key);
        int result = defaultValue;
        if (text != null) {
            try {
                result = Double.valueOf(text).intValue();
            } catch (NumberFormatException e) {
                // unparsable values fall back to the default
            }
        }
        return result;

    }

    /**
     * Only WIRED counts as plugged; DEFAULT returns false here, although ChargeInfo gives DEFAULT
     * the same handling as WIRED.
     */
    public boolean isPlugged() {
        switch (chargeMethod) {
            case "WIRED":
                return true;
            case "DEFAULT":
            case "NOTCONNECTED":
            case "UNKNOWN":
            default:
                return false;
        }
    }

    /**
     * True for CHARGING only; BULKCHARGED, WAITINGTOCHARGE and PAUSED all return false.
     */
    public boolean isCharging() {
        switch (chargeState) {
            case "CHARGING":
                return true;
            default:
                return false;
        }
    }

    /**
     * Km/miles pair used only inside this class; getMetricValue returns miles for any unit
     * preference other than Km.
     */
    private static class MetricUnit {
        private final int km;
        private final int miles;

        public MetricUnit(int km, int miles) {
            this.km = km;
            this.miles = miles;
        }

        public MetricUnit(int km) {
            this.km = km;
            // Floors km divided by the miles factor, for example 10 km gives floor(6.21) = 6.
            this.miles = (int) Math.floor((float) km / 1.609344f);
        }

        public int getMetricValue() {
            int value;
            switch (UserPreferences.getDistanceUnit()) {
                case Miles:
                    value = miles;
                    break;
                case Km:
                    value = km;
                    break;
                default:
                    value = miles;
            }
            return value;
        }
    }

    /**
     * Display values for one vehicle, resolved once in the constructor from the given Context's
     * resources; it keeps the vehicle to read its raw charge state and minutes later.
     */
    public static class ChargeInfo {
        /**
         * Holds a resolved colour value from Resources.getColor, not a resource id; it stays 0 if
         * applyState is never run or hits its default case.
         */
        @ColorInt
        private int color;
        @StringRes
        private int stringRes;
        @StringRes
        private int fullyStringRes;
        @DrawableRes
        private int iconRes;
        private final ElectricVehicle electricVehicle;

        @ColorInt
        public int getColor() {
            return color;
        }

        @StringRes
        public int getStringRes() {
            return stringRes;
        }

        @StringRes
        public int getFullyStringRes() {
            return fullyStringRes;
        }

        /**
         * Loads the drawable on each call and tints it with colour using SRC_IN, so the icon keeps
         * its own shape and alpha but takes the state colour.
         */
        @NonNull
        public Drawable getIcon(@NonNull Context context) {
            Drawable icon = context.getResources().getDrawable(iconRes);
            DrawableCompat.setTint(icon, color);
            DrawableCompat.setTintMode(icon, PorterDuff.Mode.SRC_IN);
            return icon;
        }

        /**
         * For WIRED and DEFAULT the vehicle's own charge state decides the look. NOTCONNECTED and
         * UNKNOWN methods override it: a NOTCONNECTED method with a CHARGING state shows the
         * not-connected label, white, with ic_charge_no.
         */
        private ChargeInfo(@NonNull Context context, final ElectricVehicle electricVehicle) {
            this.electricVehicle = electricVehicle;
            switch (electricVehicle.getChargeMethod()) {
                case "WIRED":
                case "DEFAULT":
                    applyState(context, electricVehicle.getChargeState());
                    break;
                case "NOTCONNECTED":
                    applyState(context, "NOTCONNECTED");
                    break;
                case "UNKNOWN":
                    applyState(context, "UNKNOWN");
                    break;
            }
        }

        /**
         * iconRes starts as ic_charge_yes and only FAULT, NOTCONNECTED, INITIALIZATION and UNKNOWN
         * switch it to ic_charge_no. The default case leaves the text and colour unset.
         */
        private void applyState(@NonNull Context context, String state) {
            Resources res = context.getResources();
            iconRes = R.drawable.ic_charge_yes;
            switch (state) {
                case "FULLYCHARGED":
                    stringRes = R.string.ev_charge_label_text_fully_charged;
                    fullyStringRes = R.string.ev_charge_label_text_fully_charged;
                    color = res.getColor(R.color.ev_color_green);
                    break;
                case "PAUSED":
                    stringRes = R.string.ev_charge_label_text_paused;
                    fullyStringRes = R.string.ev_charge_label_text_paused;
                    color = res.getColor(R.color.ev_color_white);
                    break;
                // CHARGING is the only state whose short label and full label differ.
                case "CHARGING":
                    stringRes = R.string.ev_charge_label_text_charging_vehicle_status;
                    fullyStringRes = R.string.ev_charge_label_text_charging;
                    color = res.getColor(R.color.ev_color_green);
                    break;
                case "FAULT":
                    stringRes = R.string.ev_charge_label_text_fault;
                    fullyStringRes = R.string.ev_charge_label_text_fault;
                    color = res.getColor(R.color.ev_color_red);
                    iconRes = R.drawable.ic_charge_no;
                    break;
                case "BULKCHARGED":
                    stringRes = R.string.ev_charge_label_text_bulk_charged;
                    fullyStringRes = R.string.ev_charge_label_text_bulk_charged;
                    color = res.getColor(R.color.ev_color_green);
                    break;
                case "NOTCONNECTED":
                    stringRes = R.string.ev_charge_label_text_not_connected;
                    fullyStringRes = R.string.ev_charge_label_text_not_connected;
                    color = res.getColor(R.color.ev_color_white);
                    iconRes = R.drawable.ic_charge_no;
                    break;
                case "WAITINGTOCHARGE":
                    stringRes = R.string.ev_charge_label_text_waiting_to_charge;
                    fullyStringRes = R.string.ev_charge_label_text_waiting_to_charge;
                    color = res.getColor(R.color.ev_color_blue);
                    break;
                case "INITIALIZATION":
                    stringRes = R.string.ev_charge_label_text_initialization;
                    fullyStringRes = R.string.ev_charge_label_text_initialization;
                    color = res.getColor(R.color.ev_color_white);
                    iconRes = R.drawable.ic_charge_no;
                    break;
                case "UNKNOWN":
                    stringRes = R.string.ev_charge_label_text_unknown;
                    fullyStringRes = R.string.ev_charge_label_text_unknown;
                    color = res.getColor(R.color.ev_color_white);
                    iconRes = R.drawable.ic_charge_no;
                    break;
                default:
                    break;
            }
        }

        /**
         * Returns text only for the raw CHARGING state and null otherwise; it ignores the method
         * override, so a NOTCONNECTED method with a CHARGING state still gets a duration. With 135
         * minutes, hours = 2 and minutes = 15, giving the long format; with 45 minutes, hours = 0,
         * giving the short format with 45.
         */
        public String getDescription(Context context) {
            Resources res = context.getResources();
            String text = null;
            switch (electricVehicle.getChargeState()) {
                case "CHARGING":
                    int hours = electricVehicle.minToFullyCharged / 60;
                    int minutes = electricVehicle.minToFullyCharged - hours * 60;
                    if (hours > 0) {
                        text = res.getString(R.string.journey_duration_long, hours, minutes);
                    } else {
                        text = res.getString(R.string.journey_duration_short, minutes);
                    }
                    break;
            }
            return text;
        }

        /**
         * Like getDescription, this follows the vehicle's raw charge state and not the state shown
         * by the label.
         */
        public boolean isAnimating() {
            switch (electricVehicle.getChargeState()) {
                case "CHARGING":
                    return true;
                default:
                    return false;
            }
        }
    }

}
