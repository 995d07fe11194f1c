/*
 * Holds the type and value strings shared by the alert subclasses and carries them through
 * Android's Parcel mechanism. writeToParcel writes the type and then the value. CREATOR reads the
 * type back in getConcreteClass and picks a subclass by it, and that subclass's Parcel constructor
 * reads the value. The reads must therefore stay in the same order as the writes.
 */
package com.prireto.jaguar.app.models.alert;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringDef;

import com.prireto.jaguar.app.models.interfaces.IAlert;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class BaseAlert implements IAlert {

    public static final String ALERT_TYPE_PARTICULATE_FILTER = "PARTICULATE_FILTER";
    public static final String ALERT_TYPE_EXHAUST_FLUID = "EXHAUST_FLUID";
    public static final String ALERT_TYPE_NONE = "_STUB_";

    /**
     * Protected so that subclasses can switch on it to pick colors, text and rank.
     */
    protected final String alertValue;
    private final String alertType;

    @NonNull
    public static String getType(@Nullable String type) {
        if (type == null) {
            return ALERT_TYPE_NONE;
        }

        switch (type) {
            case ALERT_TYPE_PARTICULATE_FILTER:
                return ALERT_TYPE_PARTICULATE_FILTER;
            case ALERT_TYPE_EXHAUST_FLUID:
                return ALERT_TYPE_EXHAUST_FLUID;
            default:
                return ALERT_TYPE_NONE;
        }
    }

    BaseAlert(@NonNull String type, @NonNull String value) {
        alertType = type;
        alertValue = value;
    }

    /**
     * The incoming type is normalized through getType. The value is the next string in the Parcel,
     * just after the type that getConcreteClass already consumed.
     */
    BaseAlert(String type, Parcel in) {
        alertType = getType(type);
        alertValue = in.readString();
    }

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({ALERT_TYPE_PARTICULATE_FILTER, ALERT_TYPE_EXHAUST_FLUID, ALERT_TYPE_NONE})
    public @interface AlertType {}

    public String getAlertType() {
        return alertType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(alertType);
        dest.writeString(alertValue);
    }

    public static final Parcelable.Creator<BaseAlert> CREATOR = new Parcelable.Creator<BaseAlert>() {
        @Override
        public BaseAlert createFromParcel(Parcel in) {
            return getConcreteClass(in);
        }

        @Override
        public BaseAlert[] newArray(int size) {
            return new BaseAlert[size];
        }
    };

    /**
     * Returns null for any type other than the two known ones, so createFromParcel can also yield
     * null.
     */
    public static BaseAlert getConcreteClass(Parcel in){
        String alertType = in.readString();
        switch (alertType) {
            case ALERT_TYPE_PARTICULATE_FILTER:
                return new AlertDPF(alertType, in);
            case ALERT_TYPE_EXHAUST_FLUID:
                return new AlertDEF(alertType, in);
            default:
                return null;
        }
    }

}
