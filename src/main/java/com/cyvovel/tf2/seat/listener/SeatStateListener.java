package com.cyvovel.tf2.seat.listener;

import android.support.annotation.ad;

import com.cyvovel.tf2.seat.state.SeatLayout;

/**
 * Receives seat layout changes; a revert delivers a layout just as a change does.
 */
public interface SeatStateListener {
    void onCleared();

    void onStateChanged(@ad SeatLayout seatLayout);

    void onStateReverted(@ad SeatLayout seatLayout);
}
