/*
 * Holds one distance in both km and miles and returns whichever unit UserPreferences currently
 * selects.
 */
package com.prireto.jaguar.app.models;

public class MetricUnit {
    private final int km;
    private final int miles;

    public MetricUnit(int km, int miles) {
        this.km = km;
        this.miles = miles;
    }

    public MetricUnit(int km) {
        this.km = km;
        this.miles = (int) Math.floor((float)km / 1.609344f);
    }

    /**
     * Converts from the given unit, treating any unit other than Km as miles: 10 miles gives (int)
     * 16.09 = 16 km, and 16 km gives floor(9.94) = 9 miles.
     */
    public MetricUnit(int val, UserPreferences.Distance distanceUnit) {
        switch (distanceUnit) {
            case Miles:
                miles = val;
                km = (int) ((float) val * 1.609344f);
                break;
            case Km:
                km = val;
                miles = (int) Math.floor((float) val / 1.609344f);
                break;
            default:
                miles = val;
                km = (int) ((float) val * 1.609344f);
                break;
        }
    }

    /**
     * Reads the preference on each call; any unit other than Km returns miles.
     */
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
