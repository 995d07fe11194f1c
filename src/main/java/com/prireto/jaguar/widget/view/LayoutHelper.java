package com.prireto.jaguar.widget.view;

import android.view.View;

/**
 * Measures a laid-out view again at its width, as after its content changed, and asks for a new
 * layout with the height it needs.
 */
public final class LayoutHelper {

    private LayoutHelper() {
    }

    public static void measure(View view) {
        // The width is fixed at the current one and the height is unbounded, so the measured
        // height is what the content needs. A view not laid out yet has width 0.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.requestLayout();
    }
}
