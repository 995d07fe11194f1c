/*
 * Models the right seat. It has only position flags and the inherited animation code, with no
 * backrest. Fold permission, blocked state and movement therefore come from the flags and the
 * animation alone. applyState brings in each sensor layout the same way LeftSeat.applyLayout does.
 */
package com.cyvovel.tf2.seat;

import android.support.annotation.NonNull;
import com.cyvovel.tf2.seat.state.SeatLayout;
import com.cyvovel.tf2.app.remote.RightSeatStatus;

public class RightSeat extends SeatAnimation implements AnimationSource, RightSeatStatus {
    final com.cyvovel.tf2.seat.state.RightSeat flags;

    public RightSeat() {
        this.flags = new com.cyvovel.tf2.seat.state.RightSeat();
    }

    /**
     * Folding needs the seat reported unfolded and neither unknown nor inhibited; canUnfold checks
     * the folded flag under the same conditions.
     */
    public boolean canFold() {
        return this.flags.isUnfolded() && !isSeatUnknown() && !isSeatInhibited();
    }

    public boolean canUnfold() {
        return this.flags.isFolded() && !isSeatUnknown() && !isSeatInhibited();
    }

    @Override
    public void startFolding() {
        this.animation = 1;
    }

    @Override
    public void startUnfolding() {
        this.animation = 2;
    }

    public void applyState(@NonNull SeatLayout layout) {
        // The animation is cleared only when the reported right seat state differs from the stored
        // one, so the comparison must run before copyFrom overwrites the stored flags.
        if (isAnimating() && this.flags.compareRightSeat(layout.getRightSeat()) != 0) {
            this.animation = 0;
        }
        this.flags.copyFrom((com.cyvovel.tf2.seat.state.SeatPosition) layout.getRightSeat());
    }

    @Override
    public String toString() {
        return "RightSeat { " + this.flags.toString() + " } " + super.toString();
    }

    @Override
    public boolean isFolding() {
        return this.animation == 1;
    }

    @Override
    public boolean isUnfolding() {
        return this.animation == 2;
    }

    /**
     * Only the fold and unfold animation count, since there is no backrest to add motion.
     */
    @Override
    public boolean isMoving() {
        return isFolding() || isUnfolding();
    }

    @Override
    public boolean isSeatAtFoldedLimit() {
        return this.flags.isAtFoldedLimit();
    }

    @Override
    public boolean isSeatMidTravel() {
        return this.flags.isMidTravel();
    }

    @Override
    public boolean isSeatAtUnfoldedLimit() {
        return this.flags.isAtUnfoldedLimit();
    }

    @Override
    public boolean isSeatUnknown() {
        return this.flags.isUnknown();
    }

    @Override
    public boolean isSeatInhibited() {
        return this.flags.isInhibitedFlag();
    }

    @Override
    public boolean isBlocked() {
        return isSeatUnknown() || isSeatInhibited();
    }
}
