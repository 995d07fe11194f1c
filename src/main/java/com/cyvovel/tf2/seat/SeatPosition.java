/*
 * Tracks the backrest position commanded by fold, unfold and reset (2, 1 and 0) alongside the
 * armrest flags last reported. applyFlags drops a commanded position once the armrest flags
 * change, and the state queries read the armrest flags.
 */
package com.cyvovel.tf2.seat;

import com.cyvovel.tf2.seat.state.Armrest;

public class SeatPosition extends SeatMovement implements AnimationSource {
    int position;
    private final Armrest flags = new Armrest();

    @Override
    public int getAnimation() {
        return this.position;
    }

    /**
     * Equal when the armrest flags, position and move flag all match; hashCode uses position
     * alone, which equal objects share.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (this != o) {
            if (!(o instanceof SeatPosition)) {
                result = false;
            } else {
                SeatPosition that = (SeatPosition) o;
                if (!(this.flags.equals(that.flags) && this.position == that.position && this.movement == that.movement)) {
                    result = false;
                }
            }
        }
        return result;
    }

    public int getFlagCount() {
        return this.flags.getPosition();
    }

    @Override
    public int hashCode() {
        return this.position;
    }

    public void fold() {
        this.position = 2;
    }

    public void unfold() {
        this.position = 1;
    }

    public void reset() {
        this.position = 0;
    }

    public void applyFlags(Armrest flags) {
        // Example: after fold() the position is 2; if the new armrest flags compare unequal it
        // drops to 0, so isAnimating turns false. A position already at 0, or unchanged flags,
        // leaves it as is.
        if (!(this.position == 0 || this.flags.compareArmrest(flags) == 0)) {
            this.position = 0;
        }
        this.flags.copyArmrest(flags);
    }

    @Override
    public String toString() {
        return this.flags.toString();
    }

    public boolean isLocked() {
        return this.flags.isDeployed();
    }

    public boolean isHeld() {
        return this.flags.isStowed();
    }

    public boolean isActive() {
        return this.flags.isUnknown();
    }

    public boolean isStuck() {
        return this.flags.isInhibited();
    }

    public boolean isAnimating() {
        return this.position != 0;
    }

    /**
     * True at position 2, the value fold() sets; isFolded is true at 1, the value unfold() sets.
     */
    public boolean isUnfolded() {
        return this.position == 2;
    }

    public boolean isFolded() {
        return this.position == 1;
    }

    @Override
    public boolean isBlocked() {
        return isActive() || isStuck();
    }
}
