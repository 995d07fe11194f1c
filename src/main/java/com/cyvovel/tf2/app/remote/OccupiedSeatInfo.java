package com.cyvovel.tf2.app.remote;

/**
 * Seat state of the seat that also carries the back unit (ski hatch settings and armrest).
 */
public interface OccupiedSeatInfo extends RightSeatStatus {
    /**
     * The isSettings flags report the ski hatch settings; the isBack flags below report the back
     * unit.
     */
    boolean isSettingsStowed();

    boolean isSettingsDropped();

    boolean isSettingsInhibited();

    boolean isBackUnknown();

    boolean isBackStarted();

    boolean isBackLocked();

    boolean isBackHeld();

    boolean isBackIndeterminate();

    boolean isBackStuck();

    boolean isBackAnimating();
}
