package com.feature;

/**
 * Whether a build-time feature is switched on.
 */
public enum FeatureMode {
    /**
     * A switch has only these two values, with no state in between.
     */
    ON,
    OFF
}
