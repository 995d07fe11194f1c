package com.prireto.jaguar;

/**
 * How this brand's watch program looks: its brand font for the vehicle header, light system faces
 * for values, and the countdown and text sizes of a standard display.
 */
public final class AppFlags {
    /**
     * Not final, so any code may change these while running; set them before views read them.
     */
    public static boolean isBrandFontEnabled = true;
    public static boolean useLightFont = true;
    public static boolean dimCountdown = false;
    public static boolean isLargeDisplay = false;

    private AppFlags() {
    }
}
