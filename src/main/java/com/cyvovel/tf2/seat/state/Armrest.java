/*
 * Holds the armrest's position code and the inherited inhibition flag.
 * SeatFoldCommands.applyStatus fills it through the FoldablePart setters, and it can be copied or
 * ordered by position. The codes are 0 unknown, 1 deployed and 2 stowed; a fold maps to stowed and
 * an unfold to deployed.
 */
package com.cyvovel.tf2.seat.state;

import android.support.annotation.NonNull;

public class Armrest extends ModuleBase implements Settable<Armrest>, FoldablePart, Comparable<Armrest> {

    /**
     * Starts at 0, which isUnknown and toString treat as unknown.
     */
    int position = 0;

    @Override
    public void copyFrom(@NonNull Armrest other) {
        copyArmrest(other);
    }

    @Override
    public int compareTo(@NonNull Armrest another) {
        return compareArmrest(another);
    }

    public int compareArmrest(@NonNull Armrest another) {
        // Orders by raw code, so unknown (0) sorts before deployed (1), which sorts before stowed
        // (2).
        return Integer.compare(position, another.position);
    }

    public int getPosition() {
        return position;

    }

    @Override
    public void setFolded() {
        position = 2;
        inhibitionState = 1;
    }

    @Override
    public void setUnfolded() {
        position = 1;
        inhibitionState = 1;
    }

    /**
     * Keeps the last position and only clears inhibition, because the armrest has no mid-travel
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
        // applyStatus appends suffixes to this name to build its keys, for example
        // ARMREST_SECOND_ROW_STATUS.
        return "ARMREST_SECOND_ROW";
    }

    public void copyArmrest(@NonNull Armrest other) {
        position = other.position;
        inhibitionState = other.inhibitionState;
    }

    @Override
    public String toString() {
        StringBuilder append = new StringBuilder("Armrest {" + " Position: ");
        switch (position) {
            case 2:
                append.append("ARMREST_POSITION_STOWED");
                break;
            case 1:
                append.append("ARMREST_POSITION_DEPLOYED");
                break;
            case 0:
                append.append("ARMREST_POSITION_UNKNOWN");
                break;
            // Codes outside 0 to 2 append nothing after the prefix.
            default:
                break;
        }
        return append.toString();
    }


    public boolean isDeployed() {
        return position == 1;
    }

    public boolean isStowed() {
        return position == 2;
    }

    public boolean isUnknown() {
        return position == 0;
    }
}
