/*
 * Database model of a service configuration keyed by vehicle VIN and service type string, carrying
 * its state, configuration text and notification targets. Static helpers delete or asynchronously
 * fetch rows matched on both vin and serviceType through DataCache, and isActive derives activity
 * from the targets rather than from state.
 */
package com.prireto.jaguar.app.models;

import com.storage.db.Model;
import com.storage.db.DatabaseHelper;
import com.prireto.jaguar.util.DataCache;

public class ServiceConfiguration extends Model {
    public static final String SET_JOURNEY_EXPORT = "JL";
    public static final String SECURITY_ALERTS = "SA";

    private static final String PLACEHOLDER_URI = "mailto:placeholder";
    public String vin;
    public String serviceType;
    public String state;
    public NotificationTarget[] notificationTargets;
    public String configuration;

    /**
     * vehicle.vin and serviceType bind in that order to the two placeholders; a null vehicle
     * throws NullPointerException before DataCache is reached.
     */
    public static void delete(DatabaseHelper<ServiceConfiguration> databaseHelper, Vehicle vehicle, String serviceType) {
        DataCache.deleteMatchingArgs(databaseHelper, "vin = ? AND serviceType = ?", new String[]{vehicle.vin, serviceType});
    }

    /**
     * The first matching row reaches callback asynchronously, so it is not available when this
     * method returns.
     */
    public static void get(DatabaseHelper<ServiceConfiguration> databaseHelper, Vehicle vehicle, String serviceType, DataCache.ItemCallback<ServiceConfiguration> callback) {
        DataCache.findFirstAsync(databaseHelper, "vin = ? AND serviceType = ?", new String[]{vehicle.vin, serviceType}, callback);
    }

    /**
     * True only when some target's uri equals PLACEHOLDER_URI; a null array or no matching target
     * gives false.
     */
    public boolean isActive() {
        boolean isActive = false;
        if (notificationTargets != null) {
            for (NotificationTarget notificationTarget : notificationTargets) {
                if (PLACEHOLDER_URI.equals(notificationTarget.uri)) {
                    isActive = true;
                    break;
                }
            }
        }
        return isActive;
    }
}
