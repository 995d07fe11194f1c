/*
 * Stores and reads one remaining-runtime value in seconds in a private SharedPreferences file
 * through static helpers that take a Context. The public setter and getter delegate to private
 * store and read methods under the single RUNTIME key.
 */
package com.prireto.jaguar.app.models;

import android.content.Context;
import android.content.SharedPreferences;

public class RemainingRuntime {
    public static final String RUNTIME = "runtime";
    public static final String PREFS_NAME = "remainingRuntime";

    public static void setRemainingRuntime(int seconds, Context context) {
        storeRuntimeSetting(RUNTIME, seconds, context);
    }

    public static int getRemainingRuntime(Context context) {
        return readRuntimeSetting(RUNTIME, context);
    }

    private static int readRuntimeSetting(String key, Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        // With nothing stored yet, this returns 60 * 30 = 1800 seconds, thirty minutes.
        return settings.getInt(key, 60 * 30);
    }

    private static void storeRuntimeSetting(String key, int time, Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, time);
        // commit blocks the calling thread until the write to disk ends, and its boolean result is
        // not checked.
        editor.commit();
    }
}
