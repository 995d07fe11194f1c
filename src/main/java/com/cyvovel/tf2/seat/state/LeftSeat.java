/*
 * Holds the left seat state: adds ordering by position code to SeatPosition and supplies the name
 * that applyStatus uses to build its status and inhibition keys.
 */
package com.cyvovel.tf2.seat.state;

import android.support.annotation.NonNull;

public class LeftSeat extends SeatPosition implements Comparable<LeftSeat> {

    @Override
    public int compareTo(@NonNull LeftSeat another) {
        return compareLeftSeat(another);
    }

    public int compareLeftSeat(@NonNull LeftSeat another) {
        return Integer.compare(position, another.position);
    }

    @NonNull
    @Override
    public String getSeatName() {
        return "LEFT_SEAT_SECOND_ROW";
    }
}
