/*
 * Represents one diesel exhaust fluid alert and renders it for display. create accepts only the
 * known alert values, and construction reads the distance to service and refill volume from
 * VehicleStatus state values. getWarningType maps the alert value to NONE, SOFT or HARD, which
 * drives the icon colour, the description text and getOrder. The two read numbers travel with the
 * alert through a Parcel after the base class's data.
 */
package com.prireto.jaguar.app.models.alert;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import timber.log.Timber;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.util.UnitFormatter;
import com.prireto.jaguar.app.models.VehicleStatus;
import com.prireto.jaguar.app.models.interfaces.IAlert;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AlertDEF extends BaseAlert {

    /**
     * The twelve alert values create accepts; getWarningType sorts each into SOFT or HARD.
     */
    public static final String DIESEL_EXHAUST_FLUID_LOW = "DIESEL_EXHAUST_FLUID_LOW";
    public static final String FILL_DIESEL_EXHAUST_FLUID = "FILL_DIESEL_EXHAUST_FLUID";
    public static final String FILL_DIESEL_EXHAUST_FLUID_NO_RESTART_IN_KM = "FILL_DIESEL_EXHAUST_FLUID_NO_RESTART_IN_KM";
    public static final String NO_ENGINE_RESTART_IN_KM = "NO_ENGINE_RESTART_IN_KM";
    public static final String NO_ENGINE_RESTART_SOON_FILL_DEF_TANK = "NO_ENGINE_RESTART_SOON_FILL_DEF_TANK";
    public static final String NO_ENGINE_RESTART = "NO_ENGINE_RESTART";
    public static final String NO_ENGINE_RESTART_FILL_DEF_TANK = "NO_ENGINE_RESTART_FILL_DEF_TANK";
    public static final String INCORRECT_DEF_FLUID = "INCORRECT_DEF_FLUID";
    public static final String NO_ENGINE_RESTART_IN_KM_INCORRECT_DEF_QUALITY = "NO_ENGINE_RESTART_IN_KM_INCORRECT_DEF_QUALITY";
    public static final String NO_ENGINE_RESTART_SOON_INCORRECT_DEF_QUALITY = "NO_ENGINE_RESTART_SOON_INCORRECT_DEF_QUALITY";
    public static final String NO_ENGINE_RESTART_INCORRECT_DEF_QUALITY = "NO_ENGINE_RESTART_INCORRECT_DEF_QUALITY";
    public static final String DEF_MALFUNCTION_NO_RESTART_IN_KM = "DEF_MALFUNCTION_NO_RESTART_IN_KM";

    public static final String ALERT_VALUE_CLEAR = "CLEAR";

    /**
     * State key for the distance in kilometres shown in the SOFT description.
     */
    private static final String distanceToServiceKmKey = "EXT_EXHAUST_FLUID_DISTANCE_TO_SERVICE_KM";
    /**
     * State key whose integer value readStatus divides by 10 to get litres.
     */
    private static final String refillVolumeKey = "EXT_EXHAUST_FLUID_VOLUME_REFILL_LITRESX10";

    /**
     * Source-only marker for String parameters meant to hold one of the alert constants; it has no
     * members and is not checked at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AlertType { }

    /**
     * Severity levels; getOrder exposes the number, which is higher for more severe warnings.
     */
    private enum WarningType {
        NONE(0), // Unknown or not supported alert
        SOFT(2), //  DEF Low Level
        HARD(4); // DEF Blocked - Fully

        private final int order;

        WarningType(int order) {
            this.order = order;
        }

        public int getOrder() {
            return order;
        }
    }

    /**
     * Both are filled once, either by readStatus or from a Parcel, and stay 0 when the state value
     * was missing or not an integer.
     */
    private int distanceToServiceKm;
    private float refillVolumeLitres;

    AlertDEF(@AlertType String alertType, @NonNull VehicleStatus vehicleStatus) {
        // The category passed to BaseAlert is always "EXHAUST_FLUID", and readStatus runs right
        // after so the fields are set before any getter is called.
        super("EXHAUST_FLUID", alertType);
        readStatus(vehicleStatus);
    }

    /**
     * Returns null for a null or unrecognised alert value, CLEAR included, so callers must handle
     * a missing alert.
     */
    public static IAlert create(@Nullable String alertType, @NonNull VehicleStatus vehicleStatus) {
        IAlert result = null;
        if(alertType != null) {
            switch (alertType) {
                case DIESEL_EXHAUST_FLUID_LOW:
                case FILL_DIESEL_EXHAUST_FLUID:
                case NO_ENGINE_RESTART_IN_KM:
                case NO_ENGINE_RESTART_SOON_FILL_DEF_TANK:
                case NO_ENGINE_RESTART:
                case NO_ENGINE_RESTART_FILL_DEF_TANK:
                case NO_ENGINE_RESTART_SOON_INCORRECT_DEF_QUALITY:
                case NO_ENGINE_RESTART_IN_KM_INCORRECT_DEF_QUALITY:
                case NO_ENGINE_RESTART_INCORRECT_DEF_QUALITY:
                case INCORRECT_DEF_FLUID:
                case FILL_DIESEL_EXHAUST_FLUID_NO_RESTART_IN_KM:
                case DEF_MALFUNCTION_NO_RESTART_IN_KM:
                    result = new AlertDEF(alertType, vehicleStatus);
                    break;
            }
        }
        return result;
    }

    @Override
    public Drawable getIcon(@NonNull Context context) {
        return context.getResources().getDrawable(R.drawable.alert_def);
    }

    @Override
    public Drawable getBigIcon(@NonNull Context context) {
        return context.getResources().getDrawable(R.drawable.alert_def_big);
    }

    @Override
    public int getIconColor(@NonNull Context context) {
        Resources resources = context.getResources();

        WarningType warningType = getWarningType();
        switch (warningType) {
            case HARD:
                // for Hard warning: DEF System Blocked - Fully
                return resources.getColor(R.color.alert_red);
            case SOFT:
                // for Soft warning: DEF System Blocked, DIESEL EXHAUST FLUID LOW
                return resources.getColor(R.color.alert_amber);
            case NONE:
            default:
                // When alert is cleared
                return resources.getColor(R.color.alert_green);
        }
    }

    @Override
    @NonNull
    public String getTitle(@NonNull Context context) {
        return context.getResources().getString(R.string.alert_name_diesel_exhaust_fluid);
    }

    @Override
    @NonNull
    public String getDescription(@NonNull Context context) {
        Resources resources = context.getResources();

        // The text is built by concatenating resource strings: HARD adds the range text and, when
        // known, the volume; SOFT adds the distance and the volume only when each lies in its
        // accepted range; NONE gives an empty string.
        String descriptionStr;
        WarningType warningType = getWarningType();
        switch (warningType) {
            case HARD:
                // for Hard warning: DEF System Blocked - Fully
                descriptionStr = resources.getString(R.string.alert_description_diesel_exhaust_fluid_fullyblocked);

                String distanceFullyBlockedStr = resources.getString(R.string.alert_description_diesel_exhaust_fluid_fullyblocked_range);
                descriptionStr = descriptionStr + distanceFullyBlockedStr;

                // Only volumes strictly between 0 and 511 litres are shown, so 0 from a missing
                // value is skipped. The formatted string is parsed back only to pick the plural
                // form: if formatFuel gave "0,5", parseLitres would return 1 and the unit lookup
                // would get 1.
                if (refillVolumeLitres > 0f && refillVolumeLitres < 511f) {
                    String str = UnitFormatter.formatFuel(refillVolumeLitres);
                    int value = (int) Math.floor(parseLitres(str));

                    String volumeStrFullyBlocked = resources.getString(R.string.alert_description_diesel_exhaust_fluid_fullyblocked_volume, str, UnitFormatter.pluralFuelUnit(context, value));
                    descriptionStr = descriptionStr + volumeStrFullyBlocked;
                }
                break;
            case SOFT:
                // for Soft warning: DEF System Blocked, DIESEL EXHAUST FLUID LOW

                descriptionStr = resources.getString(R.string.alert_description_diesel_exhaust_fluid_blocked);

                // Distances outside 1 to 65534 km are left out; the plural lookup gets the raw
                // kilometre count, not the formatted string.
                if (distanceToServiceKm > 0 && distanceToServiceKm < 65535) {
                    String distanceStr = UnitFormatter.formatDistance(distanceToServiceKm);

                    String distanceToFullBlockedStr = resources.getString(R.string.alert_description_diesel_exhaust_fluid_blocked_range, distanceStr,
                            UnitFormatter.pluralDistanceUnit(context, distanceToServiceKm));
                    descriptionStr = descriptionStr + distanceToFullBlockedStr;
                }
                if (refillVolumeLitres > 0f && refillVolumeLitres < 511f) {
                    String str = UnitFormatter.formatFuel(refillVolumeLitres);
                    int value = (int) Math.floor(parseLitres(str));

                    String volumeStrSoftBlocked = resources.getString(R.string.alert_description_diesel_exhaust_fluid_blocked_volume, str, UnitFormatter.pluralFuelUnit(context, value));
                    descriptionStr = descriptionStr + volumeStrSoftBlocked;
                }
                break;
            case NONE:
            default:
                descriptionStr = "";
                break;
        }
        return descriptionStr;
    }

    // Values up to 1 become 1, values up to 2 become 2, larger values are kept
    private float parseLitres(String strValue) {
        final float min = 1.0f; // 1 litre

        // Null or unparseable input is logged and gives 0, which floors to 0 in getDescription.
        if (strValue == null) {
            Timber.e("Wrong fuel value: null");
            return 0.0f;
        }
        float value;
        try {
            // Swapping the comma for a dot lets text such as "1,5" parse; that 1.5 then becomes 2,
            // while "3,2" stays 3.2.
            value = Float.parseFloat(strValue.replace(',', '.'));
        } catch (NumberFormatException e) {
            Timber.e("Wrong fuel value: " + strValue);
            return 0f;
        }
        if (value <= min)
            value = min;
        else if (value <= min + 1)
            value = min + 1;
        return value;
    }

    @Override
    public int getOrder() {
            // Cleared or unknown alert values rank 0, below SOFT at 2 and HARD at 4.
            return getWarningType().getOrder();
    }

    private void readStatus(@NonNull VehicleStatus vehicleStatus) {
        // Missing or non-integer values become 0; a refill value of "125" becomes 12.5 litres.
        String tmp = vehicleStatus.getStateValue(distanceToServiceKmKey);
        distanceToServiceKm = parseIntOrZero(tmp);
        tmp = vehicleStatus.getStateValue(refillVolumeKey);
        refillVolumeLitres = parseIntOrZero(tmp) / 10f;
    }

    private int parseIntOrZero(@Nullable String tmp) {
        return parseIntOrDefault(tmp, 0);
    }

    private int parseIntOrDefault(@Nullable String strValue, int defaultValue) {
        // Any text Integer.parseInt rejects, such as "12.5" or "", leaves the default in place,
        // and null skips parsing.
        int tmp = defaultValue;
        try {
            if (strValue != null)
                tmp = Integer.parseInt(strValue);
        } catch (NumberFormatException ignore) {
        }
        return tmp;
    }

    private WarningType getWarningType() {
        WarningType warningType;
        // Low-level, fill, incorrect-fluid, malfunction and values that still allow a distance or
        // say SOON are SOFT; NO_ENGINE_RESTART and its fill-tank and incorrect-quality forms are
        // HARD; CLEAR or any other value falls to NONE.
        switch (alertValue) {
            case DIESEL_EXHAUST_FLUID_LOW:
            case FILL_DIESEL_EXHAUST_FLUID:
            case FILL_DIESEL_EXHAUST_FLUID_NO_RESTART_IN_KM:
            case NO_ENGINE_RESTART_SOON_FILL_DEF_TANK:
            case NO_ENGINE_RESTART_IN_KM_INCORRECT_DEF_QUALITY:
            case NO_ENGINE_RESTART_SOON_INCORRECT_DEF_QUALITY:
            case NO_ENGINE_RESTART_IN_KM:
            case DEF_MALFUNCTION_NO_RESTART_IN_KM:
            case INCORRECT_DEF_FLUID:
                // for Soft warning: DEF System Blocked, DIESEL EXHAUST FLUID LOW
                warningType = WarningType.SOFT;
                break;
            case NO_ENGINE_RESTART:
            case NO_ENGINE_RESTART_FILL_DEF_TANK:
            case NO_ENGINE_RESTART_INCORRECT_DEF_QUALITY:
                // for Hard warning: DEF System Blocked - Fully
                warningType = WarningType.HARD;
                break;
            default:
                // unknown or cleared alert
                warningType = WarningType.NONE;
                break;
        }
        return warningType;
    }

    AlertDEF(String category, Parcel in) {
        // Reads the base data first, then the int and the float in the order writeToParcel writes
        // them; changing one order without the other corrupts the restored alert.
        super(category, in);
        distanceToServiceKm = in.readInt();
        refillVolumeLitres = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // super must write first so the parcel constructor can read the base data before these two
        // values.
        super.writeToParcel(dest, flags);
        dest.writeInt(distanceToServiceKm);
        dest.writeFloat(refillVolumeLitres);
    }
}
