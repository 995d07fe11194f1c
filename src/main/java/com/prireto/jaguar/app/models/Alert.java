/*
 * Represents an alert only by its index into parallel resource arrays of big icons, icons, colors,
 * keys, titles and descriptions. Each getter reads its array at that position on every call. A
 * parcel carries only the position, and equals and hashCode compare only the position, so two
 * alerts with the same index are interchangeable.
 */
package com.prireto.jaguar.app.models;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.interfaces.IAlert;

public class Alert implements IAlert {

    private final int position;

    public Alert(int position) {
        this.position = position;
    }

    @Override
    public Drawable getBigIcon(@NonNull Context context) {
        // The TypedArray must be recycled after use. The drawable is read out before recycle is
        // called.
        final TypedArray icons = context.getResources().obtainTypedArray(R.array.alerts_icons_big);
        Drawable icon = icons.getDrawable(position);
        icons.recycle();
        return icon;
    }

    @Override
    public Drawable getIcon(@NonNull Context context) {
        // Same pattern as the big icon, but reads the array of small icons.
        final TypedArray icons = context.getResources().obtainTypedArray(R.array.alerts_icons);
        Drawable icon = icons.getDrawable(position);
        icons.recycle();
        return icon;
    }

    @Override
    @ColorInt
    public int getIconColor(@NonNull Context context) {
        final TypedArray colors = context.getResources().obtainTypedArray(R.array.alerts_colors);
        // 0 is the fallback color passed to getColor for this position.
        @ColorInt int color = colors.getColor(position, 0);
        colors.recycle();
        return color;
    }

    public String getAlertKey(@NonNull Context context) {
        final TypedArray keys = context.getResources().obtainTypedArray(R.array.alerts_keys);
        // Read before recycle, the same way as the icon lookups.
        String key = keys.getString(position);
        keys.recycle();
        return key;
    }

    @Override
    @NonNull
    public String getTitle(@NonNull Context context) {
        final String[] titles = context.getResources().getStringArray(R.array.alerts_titles);
        // A position past the end of the titles array returns an empty string instead of throwing.
        if (position >= titles.length) {
            return "";
        } else {
            return titles[position];
        }
    }

    @Override
    @NonNull
    public String getDescription(@NonNull Context context) {
        final String[] descriptions = context.getResources().getStringArray(R.array.alerts_descriptions);
        // An out-of-range position gives an empty string, the same as for titles.
        if (position >= descriptions.length) {
            return "";
        } else {
            return descriptions[position];
        }
    }

    @Override
    public int getOrder() {
        // Every Alert reports order 0.
        return 0;
    }

    public int getAlertPosition() {
        return position;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + position;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Alert other = (Alert) obj;
        if (position != other.position) {
            return false;
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes exactly one int, which the Parcel constructor reads back. Both sides must change
        // together.
        dest.writeInt(position);
    }

    public static final Parcelable.Creator<Alert> CREATOR = new Parcelable.Creator<Alert>() {
        @Override
        public Alert createFromParcel(Parcel in) {
            return new Alert(in);
        }

        @Override
        public Alert[] newArray(int size) {
            return new Alert[size];
        }
    };

    private Alert(Parcel in) {
        this.position = in.readInt();
    }
}
