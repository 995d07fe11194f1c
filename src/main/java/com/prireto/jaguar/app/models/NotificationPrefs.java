/*
 * Stored model of per-vehicle notification settings: an array of NotificationPref entries keyed by
 * notificationType, together with the vin. getSwitchState looks up an entry by its type.
 * updateState replaces the entry with the same type, or appends a new one by growing the array by
 * one.
 */
package com.prireto.jaguar.app.models;


import com.storage.db.Model;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NotificationPrefs extends Model {

    public NotificationPref[] notificationSetting = null;
    public String vin;

    public NotificationPrefs() {
    }

    public NotificationPrefs(NotificationPref notificationPref, String vin) {
        notificationSetting = new NotificationPref[1];
        notificationSetting[0] = notificationPref;
        this.vin = vin;
    }

    /**
     * The first entry whose type matches decides. A null array or no match gives NOT_AVAILABLE.
     * type must not be null because equals is called on it; entries with a null type simply never
     * match.
     */
    public State getSwitchState(String type) {
        if (notificationSetting != null) {
            for (NotificationPref pref : notificationSetting) {
                if (type.equals(pref.notificationType)) {
                    return pref.enabled ? State.ENABLED : State.DISABLED;
                }
            }
            return State.NOT_AVAILABLE;
        } else {
            return State.NOT_AVAILABLE;
        }
    }

    /**
     * Replaces the first entry with the same type in place and returns. Otherwise it copies the
     * array into one that is one longer and puts the new entry last, for example 2 entries become
     * 3, and a null array becomes a single entry. Existing entries need a non-null
     * notificationType here, because equals is called on them.
     */
    public void updateState(NotificationPref notificationPref) {
        if (notificationSetting != null) {
            for (int i = 0; i < notificationSetting.length; i++) {
                if (notificationSetting[i].notificationType.equals(notificationPref.notificationType)) {
                    notificationSetting[i] = notificationPref;
                    return;
                } 
            }
        }
        NotificationPref[] newSet;
        newSet = new NotificationPref[notificationSetting != null ? notificationSetting.length + 1 : 1];
        if (notificationSetting != null) {
            System.arraycopy(notificationSetting, 0, newSet, 0, notificationSetting.length);
        }
        newSet[newSet.length - 1] = notificationPref;
        notificationSetting = newSet;

    }

    public static class NotificationPref {
        public String notificationType;
        public boolean enabled;
        public int userDefinedLevel;
        public String unit;
        public String lastUpdatedTime;
    }

    public enum State {
        NOT_AVAILABLE, ENABLED, DISABLED
    }

    /**
     * Groups of string constants used as annotations kept only in source, so they do not exist at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface NotificationPrefUnit {
        String PERCENTAGE = "PERCENTAGE";
        String KM = "KM";
        String MILES = "MILES";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface NotificationPrefKey {
        String EV_VEHICLE_BATTERY_FULLY_CHARGED = "EV_VEHICLE_BATTERY_FULLY_CHARGED";
        String EV_VEHICLE_CHARGING_PLUG_REMOVED = "EV_VEHICLE_CHARGING_PLUG_REMOVED";
        String EV_VEHICLE_CHARGE_STOP_UNEXPECTEDLY = "EV_VEHICLE_CHARGE_STOP_UNEXPECTEDLY";
        String EV_VEHICLE_BATTERY_CANNOT_REACH_USER_DEFINED_CHARGE_LEVEL = "EV_VEHICLE_BATTERY_CANNOT_REACH_USER_DEFINED_CHARGE_LEVEL";
    }
}
