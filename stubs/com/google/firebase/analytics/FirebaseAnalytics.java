/* Stand-in for Firebase Analytics (not served here): a plain stand-in that sends nothing. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
    }

    /**
     * Drops the event, unlike Firebase, which logs it.
     */
    public void logEvent(String name, Bundle params) {
    }
}
