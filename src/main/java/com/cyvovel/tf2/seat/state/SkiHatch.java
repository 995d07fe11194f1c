/*
 * Holds the ski hatch's position code and the inherited inhibition flag. applyStatus sets it
 * through the FoldablePart setters, and it can be copied or ordered by position. The codes are 0
 * unknown, 1 stowed and 2 dropped; a fold maps to stowed and an unfold to dropped.
 */
package com.cyvovel.tf2.seat.state;

import android.support.annotation.NonNull;

public class SkiHatch extends ModuleBase implements Settable<SkiHatch>, FoldablePart, Comparable<SkiHatch> {
    /**
     * Defaults to 0, the unknown code, because it has no initializer.
     */
    int position;

    @Override
    public void copyFrom(@NonNull SkiHatch other) {
        copySkiHatch(other);
    }

    @Override
    public int compareTo(@NonNull SkiHatch another) {
        return compareSkiHatch(another);
    }

    public int compareSkiHatch(@NonNull SkiHatch another) {
        // Orders unknown (0) before stowed (1), which comes before dropped (2).
        return Integer.compare(position, another.position);
    }

    public boolean isDropped() {
        return position == 2;
    }

    public boolean isStowed() {
        return position == 1;
    }

    public boolean isUnknown() {
        return position == 0;
    }

    /**
     * Same result as isInhibited, under a hatch-specific name.
     */
    public boolean isHatchInhibited() {
        return isInhibited();
    }

    public int getPosition() {
        return position;
    }

    @Override
    public void setFolded() {
        position = 1;
        inhibitionState = 1;
    }

    public void copySkiHatch(@NonNull SkiHatch state) {
        position = state.position;
        inhibitionState = state.inhibitionState;
    }

    @Override
    public void setUnfolded() {
        position = 2;
        inhibitionState = 1;
    }

    /**
     * Keeps the current position and only clears inhibition, because the hatch has no mid-travel
     * code.
     */
    @Override
    public void setMidTravel() {
        inhibitionState = 1;
    }

    @Override
    public void setUnknown() {
        position = 0;
        inhibitionState = 1;
    }

    @NonNull
    @Override
    public String getSeatName() {
        return "SKIHATCH_SECOND_ROW";
    }

    @Override
    public String toString() {
        StringBuilder append = new StringBuilder("SkiHatch {" + " Position: ");
        switch (position) {
            case 2:
                append.append("SKI_HATCH_POSITION_DROPPED");
                break;
            case 1:
                append.append("SKI_HATCH_POSITION_STOWED");
                break;
            case 0:
                append.append("SKI_HATCH_POSITION_UNKNOWN");
                break;
            default:
                break;
        }
        // Adds the closing brace even when the code is outside 0 to 2 and nothing else was
        // appended.
        return append.append(" }").toString();
    }
}
