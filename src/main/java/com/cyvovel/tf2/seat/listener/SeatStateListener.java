/*
 * Receives notice when seat state is cleared, changes to a new SeatLayout, or is reverted; each
 * layout passed in is non-null.
 */
package com.cyvovel.tf2.seat.listener;

import android.support.annotation.NonNull;

import com.cyvovel.tf2.seat.state.SeatLayout;

public interface SeatStateListener {
    void onCleared();

    void onStateChanged(@NonNull SeatLayout seatLayout);

    void onStateReverted(@NonNull SeatLayout seatLayout);
}
