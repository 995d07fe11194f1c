/*
 * Supplies a SeatAction for each fold, unfold, tilt, move or stop request on the seats, seat backs
 * and left back. Every method is @Nullable, so callers must handle a null action.
 */
package com.cyvovel.tf2.seat.listener;

import android.support.annotation.Nullable;

import com.cyvovel.tf2.seat.SeatAction;

public interface SeatSensorProvider {

    @Nullable
    SeatAction foldSeats();

    @Nullable
    SeatAction foldLeftSeat();

    @Nullable
    SeatAction foldRightSeat();

    @Nullable
    SeatAction unfoldSeats();

    @Nullable
    SeatAction unfoldLeftSeat();

    @Nullable
    SeatAction unfoldRightSeat();

    @Nullable
    SeatAction foldLeftBack();

    @Nullable
    SeatAction unfoldLeftBack();

    @Nullable
    SeatAction tiltLeftBack();

    @Nullable
    SeatAction moveLeftSeat();

    @Nullable
    SeatAction stopLeftSeat();

    @Nullable
    SeatAction moveRightSeat();

    @Nullable
    SeatAction stopRightSeat();
}
