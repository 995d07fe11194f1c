package com.prireto.jaguar;

import android.view.View;

/**
 * View helpers of the watch screens.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    /**
     * Values are in pixels and replace all four paddings of the view.
     */
    public static void setPadding(View view, int left, int top, int right, int bottom) {
        view.setPadding(left, top, right, bottom);
    }
}
