/*
 * Stores one optional wake-up time as a long in a private shared-preferences file.
 */
package com.prireto.jaguar.app.models;

import android.content.Context;
import android.content.SharedPreferences;

// Persists the vehicle wake-up time in shared preferences.

public class WakeupTime {
    // Shared preferences file name
    public static final String PREFS_NAME = "wakeupTime";
    // Preference key holding the wake-up time
    public static final String RUNTIME = "wakeupTime";

    public static void setWakeUpTime(Long wakeUpTime, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = preferences.edit();
        // A null value removes the key rather than storing a placeholder, and commit writes
        // synchronously, so a following getWakeUpTime sees the change.
        if (wakeUpTime != null) {
            editor.putLong(RUNTIME, wakeUpTime);
        } else {
            editor.remove(RUNTIME);
        }
        editor.commit();
    }

    public static Long getWakeUpTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, 0);
        // The contains check lets an absent key come back as null, matching what
        // setWakeUpTime(null) leaves behind.
        if (!preferences.contains(RUNTIME)) {
            return null;
        }
        return preferences.getLong(RUNTIME, 30);
    }
}
