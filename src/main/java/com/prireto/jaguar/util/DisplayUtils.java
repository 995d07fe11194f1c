package com.prireto.jaguar.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Screen-size conversions and small view helpers.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, which becomes 5 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int toVisibility(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden view takes no room in the layout.
        return visible ? View.VISIBLE : View.GONE;
    }

    /**
     * A mutated copy of the drawable, tinted with the colour, so other users keep the original.
     */
    public static Drawable tintDrawable(Resources resources, int drawableRes, int colorRes) {
        Drawable drawable = resources.getDrawable(drawableRes).mutate();
        drawable.setColorFilter(resources.getColor(colorRes), PorterDuff.Mode.SRC_IN);
        return drawable;
    }
}
