/*
 * Contract for a Parcelable alert that supplies its title and description as non-null strings, a
 * small and a big icon and an icon colour, each resolved against a Context, plus an integer order.
 */
package com.prireto.jaguar.app.models.interfaces;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

public interface IAlert extends Parcelable {

    @NonNull
    String getTitle(@NonNull Context context);

    @NonNull
    String getDescription(@NonNull Context context);

    Drawable getIcon(@NonNull Context context);

    Drawable getBigIcon(@NonNull Context context);

    @ColorInt
    int getIconColor(@NonNull Context context);

    int getOrder();

}
