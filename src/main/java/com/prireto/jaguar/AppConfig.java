/*
 * Holds fixed, compile-time feature switches as FeatureMode constants. Each field is static final,
 * so any code that tests one always reads the same ON or OFF value.
 */
package com.prireto.jaguar;

import com.feature.FeatureMode;

/**
 * Build-time feature switches of the phone program.
 */
public final class AppConfig {
    public static final FeatureMode FEATURE_MODE = FeatureMode.ON;
    public static final FeatureMode ELECTRIC_VEHICLE_SUPPORT = FeatureMode.ON;
    public static final FeatureMode DEPARTURE_TIMERS = FeatureMode.ON;
    public static final FeatureMode PHEV_DEPARTURE_TIMERS = FeatureMode.ON;
    public static final FeatureMode CHARGE_TIMERS = FeatureMode.ON;
    public static final FeatureMode CHARGE_TIMERS_ALWAYS = FeatureMode.OFF;
    public static final FeatureMode HYBRID_SEAT_FOLD_MODE = FeatureMode.OFF;

    /**
     * Private so the class only ever holds constants and is never instantiated.
     */
    private AppConfig() {
    }
}
