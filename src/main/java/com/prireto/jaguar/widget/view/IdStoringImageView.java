/*
 * An `ImageView` that records the last drawable resource id passed to `setImageResource`, so
 * callers can later read which image it shows.
 */
package com.prireto.jaguar.widget.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.widget.ImageView;

public class IdStoringImageView extends ImageView {

    @DrawableRes
    private int resourceId;

    public IdStoringImageView( Context context) {
        super(context);
    }

    public IdStoringImageView( Context context,  AttributeSet attrs) {
        super(context, attrs);
    }

    public IdStoringImageView( Context context,  AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        super.setImageResource(resId);
        // Only this path updates the field, and it stays 0 until the first call. Images set
        // through `setImageDrawable` or `setImageBitmap` leave it unchanged.
        this.resourceId = resId;
    }

    public int getResourceId() {
        return resourceId;
    }

}
