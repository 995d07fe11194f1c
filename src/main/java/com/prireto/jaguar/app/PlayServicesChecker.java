package com.prireto.jaguar.app;

import android.app.Activity;
import android.content.Context;

/**
 * Whether the Google Play services the program talks to (wearable layer, maps, push) are present.
 * Here they are the in-process replacements in stubs/, which are always present.
 */
public final class PlayServicesChecker {

    private PlayServicesChecker() {
    }

    public static boolean isPlayServicesAvailable(Context context, Activity activity) {
        // Returns true without touching either argument, so null may be passed for both.
        return true;
    }
}
