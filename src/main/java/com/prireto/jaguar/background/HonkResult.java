package com.prireto.jaguar.background;

/**
 * Outcome of a horn and lights request that the phone reports to the watch.
 */
public enum HonkResult {
    /**
     * Anything but SUCCESS hides the contacting view and shows the horn and lights error.
     */
    SUCCESS,
    FAILURE
}
