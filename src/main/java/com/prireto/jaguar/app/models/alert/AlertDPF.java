/*
 * Represents a particulate filter alert and turns its severity value, held in the inherited
 * alertValue, into the icon, color, title, description and sort rank that IAlert asks for.
 * Instances come from create, which builds one only for the two blocked values, or from
 * BaseAlert's Parcel path, which reads the type and then calls the package-private Parcel
 * constructor. Every resource lookup goes through the Context that is passed in, so the caller
 * must supply one that can reach the app's resources.
 */
package com.prireto.jaguar.app.models.alert;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringDef;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.interfaces.IAlert;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AlertDPF extends BaseAlert {

    public static final String ALERT_VALUE_BLOCKED = "BLOCKED";
    public static final String ALERT_VALUE_CLEAR = "CLEAR";
    public static final String ALERT_VALUE_FULLYBLOCKED = "FULLYBLOCKED";

    /**
     * Returns null for null, CLEAR or any unrecognized text. A caller gets an alert object only
     * when the filter is BLOCKED or FULLYBLOCKED, so a CLEAR reading produces no alert at all.
     */
    public static IAlert create(@Nullable String newValue) {

        AlertDPF alert = null;
        if (newValue != null){
            switch (newValue) {
                case ALERT_VALUE_FULLYBLOCKED:
                case ALERT_VALUE_BLOCKED:
                    alert = new AlertDPF(newValue);
                    break;
            }
        }

        return alert;
    }

    @Override
    public Drawable getIcon(@NonNull Context context) {
        return context.getResources().getDrawable(R.drawable.alert_dpf);
    }

    @Override
    public Drawable getBigIcon(@NonNull Context context) {
        return context.getResources().getDrawable(R.drawable.alert_dpf_big);
    }

    @Override
    public int getIconColor(@NonNull Context context) {

        int color;
        Resources res = context.getResources();

        // FULLYBLOCKED maps to red and BLOCKED to amber. CLEAR and any other value, including one
        // restored from a Parcel, fall to green.
        switch (alertValue) {
            case ALERT_VALUE_FULLYBLOCKED:
                color = res.getColor(R.color.alert_red);
                break;
            case ALERT_VALUE_BLOCKED:
                color = res.getColor(R.color.alert_amber);
                break;
            case ALERT_VALUE_CLEAR:
                color = res.getColor(R.color.alert_green);
                break;
            default:
                color = res.getColor(R.color.alert_green);
                break;
        }

        return color;
    }

    @NonNull
    @Override
    public String getTitle(@NonNull Context context) {
        return context.getResources().getString(R.string.alert_name_diesel_particulate_filter);
    }

    @NonNull
    @Override
    public String getDescription(@NonNull Context context) {
        String description;
        Resources res = context.getResources();

        // An unrecognized value gets the fully blocked text, while getIconColor shows the same
        // value as green. CLEAR gets an empty description.
        switch (alertValue) {
            case ALERT_VALUE_FULLYBLOCKED:
                description = res.getString(R.string.alert_description_diesel_particulate_filter_fullyblocked);
                break;
            case ALERT_VALUE_BLOCKED:
                description = res.getString(R.string.alert_description_diesel_particulate_filter_blocked);
                break;
            case ALERT_VALUE_CLEAR:
                description = "";
                break;

            default:
                description = res.getString(R.string.alert_description_diesel_particulate_filter_fullyblocked);
                break;
        }
        return description;
    }

    @Override
    public int getOrder() {
        // Severity rank: a fully blocked filter ranks higher than a blocked one, and both rank
        // higher than CLEAR or any unknown value, which all share 0.
        switch (alertValue) {
            case ALERT_VALUE_FULLYBLOCKED:
                return 3;
            case ALERT_VALUE_BLOCKED:
                return 1;
            default:
                return 0;
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({ALERT_VALUE_FULLYBLOCKED, ALERT_VALUE_BLOCKED, ALERT_VALUE_CLEAR})
    public @interface AlertType {}

    /**
     * Fixes the type to PARTICULATE_FILTER, the tag that BaseAlert writes first into a Parcel and
     * reads back to choose this class.
     */
    AlertDPF(String newValue) {
        super(ALERT_TYPE_PARTICULATE_FILTER, newValue);
    }

    /**
     * Called from BaseAlert.getConcreteClass when restoring from a Parcel. The type string has
     * already been read by then, and the superclass reads the value next.
     */
    AlertDPF(String type, Parcel in) {
        super(type, in);
    }
}
