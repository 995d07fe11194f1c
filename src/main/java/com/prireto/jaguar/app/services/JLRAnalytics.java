/*
 * Wraps Firebase Analytics for the app: page views and named events are each logged under one
 * fixed Firebase event name, with the enum name as a parameter, and the collection switch is
 * mirrored into Preferences. Preferences is field-injected after construction, so the enable
 * methods need a Guice-built instance, while tracking needs only the constructor.
 */
package com.prireto.jaguar.app.services;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.inject.Inject;
import com.prireto.jaguar.app.models.Preferences;

public class JLRAnalytics {

    private static final String PAGE_NAME_KEY = "PAGE_NAME";
    private static final String TRACK_PAGE_KEY = "TRACK_PAGE";
    private static final String EVENT_NAME_KEY = "EVENT_NAME";
    private static final String TRACK_EVENT_KEY = "TRACK_EVENT";

    private static final String EVENT_KEY="EVENT";

    /**
     * Page identifiers for trackPage; the enum name becomes the logged parameter value.
     */
    public enum PageName {
        TOUR,
        LOGIN,
        FORGOT_PASSWORD,
        DASHBOARD,
        VEHICLE_SECURITY,
        VEHICLE_LOCATION,
        VEHICLE_WARNING_ALERT,
        REMOTE_CLIMATE,
        TARGET_TEMPERATURE,
        REMOTE_SEATS,
        JOURNEYS_LIST,
        JOURNEY_DETAIL,
        JOURNEY_ROUTE,
        ASSISTANCE,
        SETTINGS,
        VEHICLE_DETAILS_SETTINGS,
        WAKEUP_TIMER_SETTINGS,
        TRANSPORT_MODE_SETTINGS,
        SERVICE_MODE_SETTINGS,
        JOURNEYS_SETTINGS,
        MY_ACCOUNT,
        CONTACT_DETAILS,
        UNIT_DATE_FORMAT,
        COMMUNICATION_PREFERENCES,
        SUBSCRIPTIONS,
        SUBSCRIPTION_DETAILS,
        SUBSCRIPTION_SERVICE_DESCRIPTION,
        CHARGING_SCREEN,
        NOTIFICATION_PREFS,
        MAX_CHARGE_SCREEN,
        ECO_CHARGE_SCREEN,
        CHARGE_PERIOD_SCREEN,
        PRESERVE_RANGE,
        FUEL_FIRED_HEATER;
    }
    public enum EventName {
        TERMS_AND_CONDITIONS_VIEWED,
        PRIVACY_POLICY_VIEWED,
        TERMS_AND_CONDITIONS_ACCEPTED,
        REMIND_ME_LATER
    }
    private final FirebaseAnalytics analytics;
    @Inject
    Preferences preferences;
    @Inject
    public JLRAnalytics(@NonNull Context context) {
        this.analytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Turns Firebase collection on or off and records the choice in preferences, so
     * isAnalyticsEnabled reports the stored choice rather than asking Firebase.
     */
    public void setCollectionEnabled(boolean isEnabled){
        analytics.setAnalyticsCollectionEnabled(isEnabled);
        preferences.setAnalyticsEnabled(isEnabled);
    }
    public boolean isAnalyticsEnabled(){
        return preferences.isAnalyticsEnabled();
    }


    /**
     * Logs a TRACK_PAGE event whose PAGE_NAME parameter is the enum name, e.g. DASHBOARD gives
     * PAGE_NAME=DASHBOARD; every page shares one event name.
     */
    public void trackPage(@NonNull PageName pageName){
        Bundle bundle = new Bundle();
        bundle.putString(PAGE_NAME_KEY,pageName.toString());
        analytics.logEvent(TRACK_PAGE_KEY, bundle);
    }
    /**
     * Same shape as trackPage: a TRACK_EVENT event with the enum name under EVENT_NAME.
     */
    public void trackEvent(@NonNull EventName eventName){
        Bundle bundle = new Bundle();
        bundle.putString(EVENT_NAME_KEY,eventName.toString());
        analytics.logEvent(TRACK_EVENT_KEY, bundle);
    }

}
