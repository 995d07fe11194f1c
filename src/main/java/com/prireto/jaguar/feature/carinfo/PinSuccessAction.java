/*
 * Converts the car information screen's sizes to whole pixels once, from the shape and display
 * metrics the builder carries. Round screens get more top and bottom padding and a smaller plate
 * text; the subtitle size and margin are the same on both shapes.
 */
package com.prireto.jaguar.feature.carinfo;

import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * The car information screen's sizes in pixels: a round screen keeps its content further from the
 * edge than a square one.
 */
public final class PinSuccessAction {
    public final int paddingTop;
    public final int paddingBottom;
    public final int plateTextSize;
    public final int subtitleTextSize;
    public final int subtitleMargin;

    private PinSuccessAction(Builder builder) {
        DisplayMetrics metrics = builder.metrics;
        paddingTop = px(TypedValue.COMPLEX_UNIT_DIP, builder.isRound ? 30 : 16, metrics);
        paddingBottom = px(TypedValue.COMPLEX_UNIT_DIP, builder.isRound ? 8 : 4, metrics);
        // SP sizes follow the user's font scale as well as density, while the DIP paddings follow
        // density only.
        plateTextSize = px(TypedValue.COMPLEX_UNIT_SP, builder.isRound ? 20 : 22, metrics);
        subtitleTextSize = px(TypedValue.COMPLEX_UNIT_SP, 12, metrics);
        subtitleMargin = px(TypedValue.COMPLEX_UNIT_DIP, 2, metrics);
    }

    /**
     * The cast drops the fraction applyDimension returns, so 2 dp at density 1.75 gives 3.5 and
     * then 3 pixels.
     */
    private static int px(int unit, float value, DisplayMetrics metrics) {
        return (int) TypedValue.applyDimension(unit, value, metrics);
    }

    public static final class Builder {
        private final boolean isRound;
        private final DisplayMetrics metrics;

        public Builder(boolean isRound, DisplayMetrics metrics) {
            this.isRound = isRound;
            this.metrics = metrics;
        }

        public PinSuccessAction build() {
            return new PinSuccessAction(this);
        }
    }
}
