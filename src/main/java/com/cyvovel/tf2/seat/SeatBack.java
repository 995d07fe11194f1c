/*
 * Models the left backrest from three parts. settings holds the ski hatch flags, backPosition
 * holds the armrest flags plus a commanded back position, and active is a flag set by startBack.
 * Commands change active or the position. applyBack merges new sensor flags and clears whichever
 * commanded value no longer matches them. The query methods translate these parts into what
 * LeftSeat exposes.
 */
package com.cyvovel.tf2.seat;

import com.cyvovel.tf2.seat.state.Armrest;
import com.cyvovel.tf2.seat.state.SkiHatch;

public class SeatBack extends SeatMovement implements AnimationSource {
    private final SkiHatch settings;
    private final SeatPosition backPosition;
    /**
     * 1 after startBack; 0 after clearBack, or once applyBack sees changed settings.
     */
    private int active;

    public SeatBack() {
        this.settings = new SkiHatch();
        this.backPosition = new SeatPosition();
        this.active = 0;
    }

    @Override
    public int getAnimation() {
        return this.active;
    }

    public void lockBack() {
        this.backPosition.fold();
    }

    public void unlockBack() {
        this.backPosition.unfold();
    }

    public void startBack() {
        this.active = 1;
    }

    public void stopBack() {
        this.backPosition.reset();
    }

    public void clearBack() {
        this.active = 0;
    }

    public int getBackFlags() {
        return this.backPosition.getFlagCount();
    }

    public int getSettingsState() {
        return this.settings.getPosition();
    }

    public void applyBack(SkiHatch settingsFlags, Armrest armrestFlags) {
        // This comparison runs before copySkiHatch, so only a real change in the ski hatch flags
        // ends the active state; identical flags keep it.
        if (this.active == 1 && this.settings.compareSkiHatch(settingsFlags) != 0) {
            this.active = 0;
        }
        this.settings.copySkiHatch(settingsFlags);
        // backPosition applies the same rule to its commanded position, using the armrest flags.
        this.backPosition.applyFlags(armrestFlags);
    }

    @Override
    public String toString() {
        return this.settings.toString() + "\n" + this.backPosition.toString();
    }

    public boolean isSettingsStowed() {
        return this.settings.isStowed();
    }

    public boolean isSettingsDropped() {
        return this.settings.isDropped();
    }

    public boolean isSettingsUnknown() {
        return this.settings.isUnknown();
    }

    public boolean isSettingsInhibited() {
        return this.settings.isInhibited();
    }

    public boolean isBackLocked() {
        return this.backPosition.isLocked();
    }

    public boolean isBackHeld() {
        return this.backPosition.isHeld();
    }

    /**
     * Unknown settings or an unknown armrest flag each make the back indeterminate.
     */
    public boolean isBackIndeterminate() {
        return isSettingsUnknown() || this.backPosition.isActive();
    }

    public boolean isBackStuck() {
        return this.backPosition.isStuck();
    }

    public boolean isBackStarted() {
        return this.active == 1;
    }

    public boolean isBackAnimating() {
        return this.backPosition.isAnimating();
    }

    public SeatPosition getBackPosition() {
        return this.backPosition;
    }

    @Override
    public boolean isBlocked() {
        // tryMove consults this, so unknown or inhibited settings stop the backrest move flag from
        // being set.
        return isSettingsUnknown() || isSettingsInhibited();
    }
}
