/*
 * Holds the state shared by the two seat classes: a position code plus the inherited inhibition
 * flag. The codes are 0 unknown, 1 folded, 2 mid-travel, 3 unfolded and 4 moving, and no setter
 * here assigns 4. Each FoldablePart setter writes its code and clears inhibition, so applyStatus
 * must call inhibit() after the setter.
 */
package com.cyvovel.tf2.seat.state;

import android.support.annotation.NonNull;

public abstract class SeatPosition extends ModuleBase implements Settable<SeatPosition>, FoldablePart {
    protected int position = 0;

    public boolean isUnfolded() {
        return position == 3;
    }

    public boolean isFolded() {
        return position == 1;
    }

    @Override
    public void setFolded() {
        position = 1;
        inhibitionState = 1;
    }

    @Override
    public void setUnfolded() {
        position = 3;
        inhibitionState = 1;
    }

    @Override
    public void setMidTravel() {
        position = 2;
        inhibitionState = 1;
    }

    @Override
    public void setUnknown() {
        position = 0;
        inhibitionState = 1;
    }

    /**
     * Tests the same code as isUnfolded, and isAtFoldedLimit matches isFolded in the same way.
     */
    public boolean isAtUnfoldedLimit() {
        return position == 3;
    }

    public boolean isAtFoldedLimit() {
        return position == 1;
    }

    public boolean isMidTravel() {
        return position == 2;
    }

    /**
     * Any code outside 1 to 4 counts as unknown, so a stray code such as 7 reports unknown instead
     * of failing.
     */
    public boolean isUnknown() {
        switch (position) {
            case 1:
            case 2:
            case 3:
            case 4:
                return false;
            default:
                return true;
        }
    }

    /**
     * Same test as ModuleBase.isInhibited: only 1 means not inhibited.
     */
    public boolean isInhibitedFlag() {
        switch (inhibitionState) {
            case 1:
                return false;
            default:
                return true;
        }
    }

    /**
     * Copies both the code and the inhibition flag so the target matches the source, and the
     * parameter accepts either seat subclass.
     */
    @Override
    public void copyFrom(@NonNull SeatPosition state) {
        position = state.position;
        inhibitionState = state.inhibitionState;
    }

    @Override
    public String toString() {
        StringBuilder append = new StringBuilder("Position: ");
        switch (position) {
            case 3:
                append.append("SEAT_POSITION_UNFOLDED");
                break;
            case 2:
                append.append("SEAT_POSITION_MIDTRAVELSTATIONARY");
                break;
            case 1:
                append.append("SEAT_POSITION_FOLDED");
                break;
            case 4:
                append.append("SEAT_POSITION_MOVING");
                break;
            case 0:
                append.append("SEAT_POSITION_UNKNOWN");
                break;
            // Codes outside 0 to 4 append nothing after the prefix.
            default:
                break;
        }
        return append.toString();
    }


}
