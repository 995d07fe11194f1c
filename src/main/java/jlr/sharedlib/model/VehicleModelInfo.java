/*
 * Describes a vehicle model by resource ids for its brand text and image, plus a non-null type
 * string.
 */
package jlr.sharedlib.model;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.annotation.NonNull;

public interface VehicleModelInfo {


    @StringRes
    int getBrand();

    @DrawableRes
    int getImage();

    @NonNull
    String getType();
}
