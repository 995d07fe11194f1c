package com.prireto.jaguar.feature.climatecontrol.start;

/**
 * The climate start page's text sizes (sp) for a round or a square screen.
 */
public final class StartTextSizes {
    public final float titleSize;
    public final float subtitleSize;
    public final float temperatureSize;

    private StartTextSizes(float titleSize, float subtitleSize, float temperatureSize) {
        this.titleSize = titleSize;
        this.subtitleSize = subtitleSize;
        this.temperatureSize = temperatureSize;
    }

    public static final class Sizes {
        private Sizes() {
        }

        public static StartTextSizes of(boolean isRound) {
            // Round screens get smaller text (16, 12 and 30 sp) than square ones (18, 13 and 34
            // sp). Each call returns a new instance.
            return isRound ? new StartTextSizes(16, 12, 30) : new StartTextSizes(18, 13, 34);
        }
    }
}
