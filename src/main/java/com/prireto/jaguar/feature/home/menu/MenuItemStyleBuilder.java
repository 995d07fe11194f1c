package com.prireto.jaguar.feature.home.menu;

import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Works out the home menu's tile and icon sizes for a round or a square screen.
 */
public final class MenuItemStyleBuilder {
    private MenuItemStyleBuilder() {
    }

    public static final class Builder {
        private final boolean isRound;
        private final DisplayMetrics metrics;

        public Builder(boolean isRound, DisplayMetrics metrics) {
            this.isRound = isRound;
            this.metrics = metrics;
        }

        public MenuDimens build() {
            // Icons are 60% of the tile, truncated: a 40 dp tile at density 2 is 80 px, giving 48
            // px icons.
            float tile = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, isRound ? 40 : 44, metrics);
            int icon = (int) (tile * 0.6f);
            return new MenuDimens(tile, icon, icon);
        }
    }
}
