/*
 * Holds the right seat state: adds ordering by position code to SeatPosition and supplies the name
 * that applyStatus uses to build its status and inhibition keys.
 */
package com.cyvovel.tf2.seat.state;

import android.support.annotation.NonNull;

public class RightSeat extends SeatPosition implements Comparable<RightSeat> {

    @Override
    public int compareTo(@NonNull RightSeat another) {
        return compareRightSeat(another);
    }

    public int compareRightSeat(@NonNull RightSeat another) {
        return Integer.compare(position, another.position);
    }

    @NonNull
    @Override
    public String getSeatName() {
        return "RIGHT_SEAT_SECOND_ROW";
    }
}
