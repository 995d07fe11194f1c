package com.prireto.jaguar;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Tints the watch's icons with the colour that a style gives as its android:tint, so one icon shows
 * the normal, attention and error states.
 */
public final class DrawableUtils {
    private DrawableUtils() {
    }

    public static Drawable getStyledDrawable(Resources resources, int drawableId, int styleId) {
        // A fresh theme, so applying the style leaves the application's theme untouched.
        Resources.Theme theme = resources.newTheme();
        theme.applyStyle(styleId, true);
        TypedArray attributes = theme.obtainStyledAttributes(new int[] {android.R.attr.tint});
        // mutate() gives this drawable its own state, so the tint does not reach other uses of the
        // icon.
        Drawable drawable = resources.getDrawable(drawableId, theme).mutate();
        // Without a tint in the style the icon keeps its own colours.
        if (attributes.hasValue(0)) {
            drawable.setTint(attributes.getColor(0, 0));
        }
        // TypedArrays are pooled and must be recycled once read.
        attributes.recycle();
        return drawable;
    }

    public static void setStyledDrawable(Resources resources, ImageView view, int drawableId, int styleId) {
        view.setImageDrawable(getStyledDrawable(resources, drawableId, styleId));
    }

    public static void setStyledIcon(Resources resources, ImageView view, int drawableId, int styleId) {
        setStyledDrawable(resources, view, drawableId, styleId);
    }
}
