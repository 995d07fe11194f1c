/*
 * Formats distances and fuel amounts for display in the units chosen in UserPreferences. Distance
 * unit names switch on the enum from getDistanceUnit, while formatDistance compares the string
 * from getDistanceUnitFormat against milesUnit. Fuel methods compare getFuelUnitFormat against
 * litreUnit and galUnit, and treat any other value as US gallons. Numbers are converted by
 * division and printed with at most one decimal.
 */
package com.prireto.jaguar.util;

import android.content.Context;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.UserPreferences;

import java.text.DecimalFormat;

public class UnitFormatter {

    /**
     * Used as divisors by formatDistance and formatFuel, so their inputs are in kilometres and
     * litres.
     */
    public static final float milesToKm = 1.609344f;
    public static final float imperialGalToLitres = 4.54609f;
    public static final float usGalToLitres = 3.78541f;

    public static final String milesUnit = "Miles";
    public static final String kmUnit = "Km";

    public static final String litreUnit = "Litre";
    public static final String galUnit = "Gal";
    public static final String usGalUnit = "US Gal";

    /**
     * "#.#" prints at most one decimal and drops a zero fraction: 12.0 gives "12", 12.34 gives
     * "12.3"; the decimal separator follows the default locale.
     */
    public static final String distanceFormatPattern = "#.#";
    public static final String fuelFormatPattern = "#.#";

    /**
     * Kilometres use the single km string lowercased whatever the count; miles and any other unit
     * take the plural resource chosen by count.
     */
    public static String pluralDistanceUnit(Context context, int count){
        String distanceUnit;
        switch (UserPreferences.getDistanceUnit()){
            case Km:
                distanceUnit = context.getString(R.string.vehicle_status_km_empty).toLowerCase();
                break;
            case Miles:
                distanceUnit = context.getResources().getQuantityString(R.plurals.miles, count);
                break;
            default:
                distanceUnit = context.getResources().getQuantityString(R.plurals.miles, count);
        }
        return distanceUnit;
    }

    /**
     * Miles is also the fallback for any unit other than Km; the name is lowercased.
     */
    public static String distanceUnitName(Context context){
        String distanceUnitName;
        switch (UserPreferences.getDistanceUnit()){
            case Km:
                distanceUnitName = context.getString(R.string.vehicle_status_km_empty);
                break;
            case Miles:
                distanceUnitName = context.getString(R.string.vehicle_status_miles_empty);
                break;
            default:
                distanceUnitName = context.getString(R.string.vehicle_status_miles_empty);
        }
        return distanceUnitName.toLowerCase();
    }

    /**
     * With the Miles setting the value is divided by 1.609344, so 16.09344 gives "10"; any other
     * setting prints it unchanged.
     */
    public static String formatDistance(float miles){
        String unit = UserPreferences.getDistanceUnitFormat();

        DecimalFormat format = new DecimalFormat(distanceFormatPattern);
        float result = 0;
        if(milesUnit.equals(unit))
            result = miles == 0 ? 0 : miles / milesToKm;
        else
            result = miles;

        return format.format(result);
    }

    /**
     * Any value other than litreUnit or galUnit falls through to US gallons.
     */
    public static String pluralFuelUnit(Context context, int count){
        String unit = UserPreferences.getFuelUnitFormat();
        return litreUnit.equals(unit) ? context.getResources().getQuantityString(R.plurals.litres, count) : galUnit.equals(unit)
                ? context.getResources().getQuantityString(R.plurals.gallons, count) : context.getResources().getQuantityString(R.plurals.us_gallons, count);
    }

    public static String fuelUnitName(Context context){
        String unit = UserPreferences.getFuelUnitFormat();
        String fuelUnitName =  litreUnit.equals(unit) ? context.getString(R.string.settings_unit_fuel_litre) : galUnit.equals(unit)
                ? context.getString(R.string.settings_unit_fuel_gal) : context.getString(R.string.settings_unit_fuel_us_gal);
        return  fuelUnitName.toLowerCase();
    }

    /**
     * Gal divides by 4.54609 (45.4609 gives "10") and US Gal by 3.78541; any other setting prints
     * the litres unchanged.
     */
    public static String formatFuel(float litres){
        String unit = UserPreferences.getFuelUnitFormat();
        DecimalFormat format = new DecimalFormat(fuelFormatPattern);
        float result;
        if(galUnit.equals(unit))
            result = litres == 0 ? 0 : litres / imperialGalToLitres;
        else if(usGalUnit.equals(unit))
            result = litres == 0 ? 0 : litres / usGalToLitres;
        else
            result = litres;

        return format.format(result);
    }
}
