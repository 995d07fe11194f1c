/*
 * Converts the fuel screen's sizes to whole pixels in the constructor, from the shape and display
 * metrics the builder carries. Round screens get smaller value text and a wider left margin.
 */
package com.prireto.jaguar.feature.fuel;

import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * The fuel screen's sizes in pixels, for a round or a square screen.
 */
public final class FuelConfig {
    public final int valueTextSize;
    public final int subtitleTextSize;
    public final int containerMarginLeft;

    private FuelConfig(boolean isRound, DisplayMetrics metrics) {
        // The cast truncates, so 30 sp at a scaled density of 2.0 gives 60 pixels.
        valueTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, isRound ? 30 : 34, metrics);
        subtitleTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, metrics);
        // The margin uses DIP, so it follows density but not font scale.
        containerMarginLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, isRound ? 24 : 12, metrics);
    }

    public static final class FuelConfigBuilder {
        private final boolean isRound;
        private final DisplayMetrics metrics;

        public FuelConfigBuilder(boolean isRound, DisplayMetrics metrics) {
            this.isRound = isRound;
            this.metrics = metrics;
        }

        public FuelConfig build() {
            return new FuelConfig(isRound, metrics);
        }
    }
}
