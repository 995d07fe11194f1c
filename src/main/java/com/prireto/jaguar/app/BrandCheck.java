package com.prireto.jaguar.app;

/**
 * Which brand this build of the program is for; the brand's program name tells it.
 */
public final class BrandCheck {

    private BrandCheck() {
    }

    public static boolean isLandRover() {
        // Needs the Application created first; before onCreate the instance is null and this
        // throws.
        return JLRApplication.getInstance().getPackageName().contains("landrover");
    }
}
