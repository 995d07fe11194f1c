/*
 * Models the left seat. seatFlags holds the reported seat position flags, the inherited animation
 * field holds the fold or unfold in progress, and backrest holds the settings and back position.
 * Most queries delegate to one of these parts, and several combine them, so fold permission,
 * blocked state and movement also depend on the backrest. applyLayout is the entry point for
 * sensor data: SeatController calls it on every layout and then reads the result through the
 * OccupiedSeatInfo interface.
 */
package com.cyvovel.tf2.seat;

import android.support.annotation.NonNull;
import com.cyvovel.tf2.seat.state.SeatLayout;
import com.cyvovel.tf2.app.remote.OccupiedSeatInfo;

public class LeftSeat extends SeatAnimation implements OccupiedSeatInfo {
    final com.cyvovel.tf2.seat.state.LeftSeat seatFlags = new com.cyvovel.tf2.seat.state.LeftSeat();
    final SeatBack backrest;

    public LeftSeat() {
        this.backrest = new SeatBack();
    }

    /**
     * Folding needs the seat reported unfolded, the seat not inhibited, and neither the back
     * position nor the settings inhibited; canUnfold applies the same checks to the folded flag.
     */
    public boolean canFold() {
        return this.seatFlags.isUnfolded() && !isSeatInhibited() && !isBackStuck() && !isSettingsInhibited();
    }

    public boolean canUnfold() {
        return this.seatFlags.isFolded() && !isSeatInhibited() && !isBackStuck() && !isSettingsInhibited();
    }

    @Override
    public boolean isSettingsStowed() {
        return this.backrest.isSettingsStowed();
    }

    @Override
    public boolean isSettingsDropped() {
        return this.backrest.isSettingsDropped();
    }

    @Override
    public boolean isBackUnknown() {
        return isBackIndeterminate() || this.backrest.isSettingsUnknown();
    }

    @Override
    public boolean isSettingsInhibited() {
        return this.backrest.isSettingsInhibited();
    }

    @Override
    public boolean isBackStarted() {
        return this.backrest.isBackStarted();
    }

    @Override
    public boolean isBackLocked() {
        return this.backrest.isBackLocked();
    }

    @Override
    public boolean isBackHeld() {
        return this.backrest.isBackHeld();
    }

    @Override
    public boolean isBackIndeterminate() {
        // The back counts as indeterminate while the seat is at its folded limit or its settings
        // are dropped, as well as when the backrest itself reports unknown settings or an unknown
        // back position.
        return isSeatAtFoldedLimit() || isSettingsDropped() || this.backrest.isBackIndeterminate();
    }

    @Override
    public boolean isBackStuck() {
        return this.backrest.isBackStuck();
    }

    @Override
    public boolean isBlocked() {
        // tryMove consults this, so a blocked backrest, an unknown seat or an inhibited seat keeps
        // the move flag from being set.
        return (this.backrest.isBlocked() || isSeatUnknown() || isSeatInhibited());
    }

    @Override
    public boolean isBackAnimating() {
        return this.backrest.isBackAnimating();
    }

    @Override
    public boolean isSeatAtFoldedLimit() {
        return this.seatFlags.isAtFoldedLimit();
    }

    @Override
    public boolean isSeatMidTravel() {
        return this.seatFlags.isMidTravel();
    }

    @Override
    public boolean isSeatAtUnfoldedLimit() {
        return this.seatFlags.isAtUnfoldedLimit();
    }

    @Override
    public boolean isSeatUnknown() {
        return this.seatFlags.isUnknown();
    }

    @Override
    public boolean isSeatInhibited() {
        return this.seatFlags.isInhibitedFlag();
    }

    @Override
    public boolean isFolding() {
        return this.animation == 1;
    }

    @Override
    public boolean isUnfolding() {
        return this.animation == 2;
    }

    public int getBackState() {
        return this.backrest.getBackFlags();
    }

    /**
     * Sets the backrest position to 2 through SeatBack.lockBack; unfoldBack sets 1, and
     * reclineBack resets it to 0.
     */
    public void foldBack() {
        this.backrest.lockBack();
    }

    public void unfoldBack() {
        this.backrest.unlockBack();
    }

    /**
     * Sets the backrest active flag, which isBackStarted reports and resetBack clears.
     */
    public void tiltBack() {
        this.backrest.startBack();
    }

    public void reclineBack() {
        this.backrest.stopBack();
    }

    public void resetBack() {
        this.backrest.clearBack();
    }

    @Override
    public boolean isMoving() {
        // Covers the seat's own fold or unfold animation, the backrest active flag and any
        // non-zero backrest position.
        return isFolding() || isUnfolding() || isBackStarted() || isBackAnimating();
    }

    public int getBackAnimation() {
        return this.backrest.getSettingsState();
    }

    public SeatBack getBack() {
        return this.backrest;
    }

    public boolean isIdle() {
        // True only when the seat is known and not inhibited and its settings are neither dropped
        // nor inhibited; foldRightSeat and unfoldRightSeat accept the negation of this as one of
        // their conditions.
        return !isSeatUnknown() && !isSeatInhibited() && !isSettingsDropped() && !isSettingsInhibited();
    }

    public void applyLayout(@NonNull SeatLayout layout) {
        // Comparing before copying is what detects the change: an animation in progress is cleared
        // once the reported left seat state differs from the stored one, and kept while the two
        // match.
        if (isAnimating() && this.seatFlags.compareLeftSeat(layout.getLeftSeat()) != 0) {
            this.animation = 0;
        }
        this.seatFlags.copyFrom((com.cyvovel.tf2.seat.state.SeatPosition) layout.getLeftSeat());
        // The backrest gets the ski hatch and armrest parts of the same layout and may clear its
        // own active flag or commanded position by the same rule.
        this.backrest.applyBack(layout.getSkiHatch(), layout.getArmrest());
    }

    @Override
    public String toString() {
        return "LeftSeat { " + this.seatFlags.toString() + " } \n" + super.toString() + "\n" + this.backrest.toString();
    }
}
