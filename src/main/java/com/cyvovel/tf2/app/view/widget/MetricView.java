/*
 * Formats a numeric reading as text for one MetricType, using the user's distance, fuel, energy
 * and consumption unit preferences and the default locale. The view keeps the last value and its
 * metric type, and refreshText routes the value to a per-type formatter. The public static
 * formatters, including formatValue, can also be used without a view. Values are converted by
 * dividing or inverting before they are put into string resources that hold the format patterns.
 */
package com.cyvovel.tf2.app.view.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.AppStyleables;
import com.prireto.jaguar.app.models.UserPreferences;

import java.util.Locale;

public class MetricView extends TextView {

    /**
     * Set from attribute index 0 when an AttributeSet is given, otherwise DISTANCE; an attribute
     * code that matches no type leaves it null.
     */
    private MetricType metricType;
    /**
     * Stays null until a value is set, and refreshText draws nothing until then.
     */
    private Double value = null;
    /**
     * Sticky: only setValueLimited changes it, so after setValueLimited(90, true) a later
     * setValue(90) on a SPEED view still shows 34.
     */
    private boolean speedLimited = false;

    public MetricView(Context context) {
        super(context);
        metricType = MetricType.DISTANCE;
    }

    public MetricView(Context context, AttributeSet attributes) {
        super(context, attributes);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attributes,
                AppStyleables.Attrs.MetricView,
                0, 0
        );

        // The default code 1 maps to DISTANCE when the attribute is absent.
        int mT = a.getInt(0, 1);
        metricType = MetricType.fromCode(mT);
    }

    public MetricView(Context context, AttributeSet attributes, int defStyle) {
        super(context,attributes,defStyle);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attributes,
                AppStyleables.Attrs.MetricView,
                0, 0
        );

        int mT = a.getInt(0, 1);
        metricType = MetricType.fromCode(mT);
    }

    public void setValue(double value) {
        this.value = value;
        refreshText();
    }

    public enum MetricType {
        DISTANCE(1),
        TRIPS_DISTANCE(2),
        SPEED(3),
        FUEL_EFFICIENCY(4),
        ENERGY_EFFICIENCY(5),
        ENERGY_REGENERATED(6),
        EV_DISTANCE(7),
        ENERGY_CONSUMPTION(8);

        private int code;

        MetricType(int c) {
            code = c;
        }

        /**
         * Linear search over the constants; for example code 3 gives SPEED, and a code outside 1
         * to 8 gives null.
         */
        public static MetricType fromCode(int c){
            for(MetricType t : MetricType.values()){
                if(t.code == c)
                    return t;
            }
            return null;
        }
    }

    /**
     * Does not redraw: the new type shows only after the next setValue or setValueLimited.
     */
    public void setMetricType(MetricType metricType) {
        this.metricType = metricType;
    }

    /**
     * Sets value with an additional restriction:
     *
     * If speed limiting is enabled and the metric is Speed, a fixed speed of 34 is displayed
     * instead of the value.
     * @param value the value to display
     * @param speedLimitingEnabled whether the fixed speed is displayed
     */
    public void setValueLimited(double value, boolean speedLimitingEnabled) {
        this.value = value;
        speedLimited = speedLimitingEnabled;
        refreshText();
    }

    private void refreshText() {
        if (value == null) {
            return;
        }
        // Only SPEED, DISTANCE, TRIPS_DISTANCE and FUEL_EFFICIENCY update the text here; the
        // energy and EV types fall through and leave the current text as it is.
        switch(metricType) {
            case SPEED:
                updateSpeedText();
                break;
            case DISTANCE:
                updateDistanceText();
                break;
            case TRIPS_DISTANCE:
                updateTripsText();
                break;
            case FUEL_EFFICIENCY:
                // Passing FUEL_EFFICIENCY means the ENERGY_EFFICIENCY threshold messages in
                // formatEfficiency never apply to this view's text.
                updateFuelEfficiencyText(MetricType.FUEL_EFFICIENCY);
                break;
            case ENERGY_EFFICIENCY:
                //intentional pass through
            case ENERGY_REGENERATED:
                //intentional pass through
            case ENERGY_CONSUMPTION:
                //intentional pass through
            case EV_DISTANCE:
                //intentional pass through
            default:
                break;
        }
    }

    private void updateDistanceText() {
        setText(formatDistance(getContext(), value));
    }

    /**
     * A negative value gives the dashed empty text; otherwise the value is floored to an int, for
     * example 123.9 gives 123. Any distance unit other than Km or Miles gives the not-available
     * text.
     */
    public static String formatDistance(@NonNull Context context, double value) {

        Resources resources = context.getResources();

        if (UserPreferences.getDistanceUnit() == UserPreferences.Distance.Km) {
        	if(value < 0){
        		return String.format("--,--- %s", resources.getString(R.string.vehicle_status_km_empty));
        	} else {
        		return resources.getString(R.string.vehicle_status_km, (int) Math.floor(value));
        	}
        } else if (UserPreferences.getDistanceUnit() == UserPreferences.Distance.Miles) {
        	if(value < 0){
        		return String.format("--,--- %s", resources.getString(R.string.vehicle_status_miles_empty));
        	} else {
        		return resources.getString(R.string.vehicle_status_miles, (int) Math.floor(value));
        	}
        } else {
            return resources.getString(R.string.not_available);
        }

    }

    private void updateTripsText() {
        setText(formatTripsDistance(getContext(), value));
    }


    private void updateSpeedText() {
        setText(formatSpeed(getContext(), speedLimited ? 34.0 : value));
    }

    public static String formatSpeed(@NonNull Context context, double value) {
        Resources resources = context.getResources();

        // Only an exact 0.0 counts as missing; Double.compare treats -0.0 as less than 0.0, so
        // -0.0 is formatted as a speed.
        if (Double.compare(value, 0d) == 0)
            return resources.getString(R.string.not_available);
        if (UserPreferences.getDistanceUnit() == UserPreferences.Distance.Km) { //Km
            return resources.getString(R.string.journey_speed_kmh, value);
        } else if (UserPreferences.getDistanceUnit() == UserPreferences.Distance.Miles) { //Miles
            // In Miles the value is divided by this constant, for example 80.4672 gives about 50.
            return resources.getString(R.string.journey_speed_mph, value / 1.6093440055847168);
        } else {
            return resources.getString(R.string.not_available);
        }
    }

    /**
     * Central dispatcher used without a view, and the only path that reaches the EV distance,
     * energy regenerated and energy consumption formatters.
     */
    public static String formatValue(Context context, double value, MetricType type) {
        switch (type) {
            case DISTANCE: return formatDistance(context, value);
            case EV_DISTANCE: return formatEvDistance(context, value);
            case SPEED: return formatSpeed(context, value);
            case FUEL_EFFICIENCY: return formatEfficiency(context, value, type);
            case TRIPS_DISTANCE: return formatTripsDistance(context, value);
            case ENERGY_REGENERATED: return formatEnergyRegenerated(context, value);
            case ENERGY_EFFICIENCY: return formatEnergyEfficiency(context, value, type);
            case ENERGY_CONSUMPTION: return formatEnergyConsumption(context, value);
            default: return context.getResources().getString(R.string.not_available);
        }
    }

    /**
     * Unlike formatDistance, negative values give the empty text without the dashed prefix, and
     * the value is passed to the format unfloored.
     */
    private static String formatTripsDistance(Context context, double value) {
        Resources resources = context.getResources();

        if (UserPreferences.getDistanceUnit() == UserPreferences.Distance.Km) {
        	if(value < 0){
        		return resources.getString(R.string.vehicle_status_km_empty);
        	} else {
        		return resources.getString(R.string.journey_row_length_km, value);
        	}
        } else if (UserPreferences.getDistanceUnit() == UserPreferences.Distance.Miles) {
        	if(value < 0){
        		return resources.getString(R.string.vehicle_status_miles_empty);
        	} else {
        		return resources.getString(R.string.journey_row_length_mi, value / 1.6093440055847168);
        	}
        } else {
            return resources.getString(R.string.not_available);
        }
    }

    /**
     * Same rules as formatTripsDistance, but public so that formatValue and other callers can use
     * it for EV_DISTANCE.
     */
    public static String formatEvDistance(Context context, double value) {
        Resources resources = context.getResources();

        if (UserPreferences.getDistanceUnit() == UserPreferences.Distance.Km) {
            if(value < 0){
                return resources.getString(R.string.vehicle_status_km_empty);
            } else {
                return resources.getString(R.string.journey_row_length_km, value);
            }
        } else if (UserPreferences.getDistanceUnit() == UserPreferences.Distance.Miles) {
            if(value < 0){
                return resources.getString(R.string.vehicle_status_miles_empty);
            } else {
                return resources.getString(R.string.journey_row_length_mi, value / 1.6093440055847168);
            }
        } else {
            return resources.getString(R.string.not_available);
        }
    }

    private void updateFuelEfficiencyText(MetricType type) {
        setText(formatEfficiency(getContext(), value, type));
    }

    /**
     * The unit string is used as the format pattern for fuelValue. The fuel unit preference must
     * not be null, because it is compared with equals.
     */
    private static String formatEfficiency(Context context, double value, MetricType efficiencyType) {
        Resources resources = context.getResources();

        String userFuelUnit = UserPreferences.getFuelUnitFormat();

        String languageCode = Locale.getDefault().getLanguage();
        boolean isKorean   = (Locale.KOREAN.getLanguage()).equals(languageCode);
        boolean isJapanese = (Locale.JAPANESE.getLanguage()).equals(languageCode);

        double fuelValue = 0;
        String unit = resources.getString(R.string.journey_efficiency_km);

        // Both gallon settings use the mi pattern; every other setting keeps the km pattern.
        if (userFuelUnit.equals("US Gal") || userFuelUnit.equals("Gal")) {
            unit = resources.getString(R.string.journey_efficiency_mi);
        }

        // Convert the value to the unit selected by the user
        if (userFuelUnit.equals("Gal")) {
            // A zero value leaves fuelValue at 0 instead of dividing by zero; for example US Gal
            // with value 5 gives 235.2146 / 5, about 47.04.
            if (value != 0) {
                fuelValue = 282.481053149606 / value;
            }
        } else if (userFuelUnit.equals("US Gal")) {
            if (value != 0) {
                fuelValue = 235.2145833333333 / value;
            }
        } else if (isKorean || isJapanese) {
            // With a Korean or Japanese default language and no gallon setting, the value is
            // inverted against 100, for example 5 gives 20.
            if (value != 0) {
                fuelValue = 100 / value;
            }
        } else {
            fuelValue = value;
        }

        // The capped or floored messages apply only when formatValue is called with
        // ENERGY_EFFICIENCY.
        if (MetricType.ENERGY_EFFICIENCY.equals(efficiencyType)) {
            if (userFuelUnit.equals("US Gal") || userFuelUnit.equals("Gal")) {
                if (fuelValue > 250) {
                    return resources.getString(R.string.journey_efficiency_mi_moreThan250);
                }
            }
            else {
                if (isKorean || isJapanese) {
                    if (fuelValue > 99.9) {
                        // replaceAll changes every occurrence of 90 in the resource text to 100,
                        // not only the first.
                        return resources.getString(R.string.journey_efficiency_kmPerLiter_moreThan90).replaceAll("90", "100") ;
                    }
                }
                else {
                    if (fuelValue < 1.13) {
                        return resources.getString(R.string.journey_efficiency_km_lessThan1_13);
                    }
                }
            }
        }

        return String.format(unit, fuelValue);

    }

    private static String formatEnergyEfficiency(Context context, double value, MetricType efficiencyType) {
        return formatEfficiency(context, value, efficiencyType);
    }

    private static String formatValueWithUnit(String unit, double value) {
        // Always two decimals, with the default locale's decimal separator, for example 1.5 and a
        // unit of Wh gives 1.50 Wh in an English locale.
        return String.format(Locale.getDefault(), "%.2f %s",value, unit);
    }

    private static String formatEnergyRegenerated(Context context, double value) {
        Resources resources = context.getResources();
        switch (UserPreferences.getEnergyRegeneratedUnit()) {
            case Wh:
                // The value is multiplied by 1000 for watt-hours, for example 1.234 gives 1234.00.
                return formatValueWithUnit(resources.getString(R.string.ev_journeys_value_wattHours), value*1000);
            case kWh:
                return formatValueWithUnit(resources.getString(R.string.ev_journeys_value_kilowattHours), value);
            default:
                // When the unit is neither Wh nor kWh, a separate resource pattern formats the raw
                // value.
                return resources.getString(R.string.ev_journeys_energy_kwh, value);

        }
    }

    private static String formatEnergyConsumption(Context context, double value) {
        Resources resources = context.getResources();
        UserPreferences.Distance distanceUnit = UserPreferences.getDistanceUnit();
        switch (UserPreferences.getEnergyConsumptionUnit()) {
            case WhPerDist:
                // A zero value gives the not-available text, which also avoids dividing by zero
                // when inverting below.
                if (value == 0) {
                    return resources.getString(R.string.not_available);
                }
                else if (UserPreferences.Distance.Miles.equals(distanceUnit)) {
                    // In Miles the value is first divided by the constant and then inverted, for
                    // example 8.04672 becomes 5 and then gives 200.00.
                    return formatValueWithUnit(resources.getString(R.string.ev_journeys_value_wattHoursPerMile),
                            1000. / (value / 1.6093440055847168));
                }
                // For Km the value is simply inverted against 1000, for example 5 gives 200.00.
                return formatValueWithUnit(resources.getString(R.string.ev_journeys_value_wattHoursPerKilometer),
                        1000./value);
            case DistPerkWh:
                // No zero check is needed here, because this branch only divides the value and
                // never inverts it.
                if (UserPreferences.Distance.Miles.equals(distanceUnit)) {
                    return formatValueWithUnit(resources.getString(R.string.ev_journeys_value_milesPerKWHour),
                            value / 1.6093440055847168);
                }
                return formatValueWithUnit(resources.getString(R.string.ev_journeys_value_kilometerPerKWHour),
                        value);
            case kWhPer100Dist:
                if (value == 0) {
                    return resources.getString(R.string.not_available);
                }
                if (UserPreferences.Distance.Miles.equals(distanceUnit)) {
                    return formatValueWithUnit(resources.getString(R.string.ev_journeys_value_KWHoursPer100Miles),
                            100./(value / 1.6093440055847168));
                }
                return formatValueWithUnit(resources.getString(R.string.ev_journeys_value_KWHoursPer100Kilometers),
                        100./value);

        }
        //No units return distance unit.
        if (UserPreferences.Distance.Miles.equals(distanceUnit)) {
            return formatValueWithUnit(resources.getString(R.string.ev_journeys_value_kilometerPerKWHour),value);
        }
        return formatValueWithUnit(resources.getString(R.string.ev_journeys_value_kilometerPerKWHour), value/1.6093440055847168);
    }
}
