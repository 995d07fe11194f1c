/*
 * Saves this device's push registration token in a private SharedPreferences file and tells
 * whether one has been saved.
 */
package com.prireto.jaguar.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push registration token of this device.
 */
public final class PushRegistrationStore {
    private static final String PREFS_NAME = "pushRegistration";
    private static final String KEY_REGISTRATION_ID = "registrationId";

    private PushRegistrationStore() {
    }

    public static void saveRegistrationId(Context context, String registrationId) {
        // apply updates the in-memory value at once and writes to disk in the background.
        prefs(context).edit().putString(KEY_REGISTRATION_ID, registrationId).apply();
    }

    public static boolean isRegistered(Context context) {
        // Any saved string, even an empty one, counts as registered; only a missing key gives
        // false.
        return prefs(context).getString(KEY_REGISTRATION_ID, null) != null;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
