/*
 * Gives an empty base implementation of both SeatStateListener and SeatSensorProvider, so a
 * subclass overrides only the callbacks and actions it needs. The three state callbacks do
 * nothing, and every action getter returns null, which the @Nullable provider contract allows. A
 * subclass that handles only state events can therefore still be passed wherever a sensor provider
 * is expected.
 */
package com.cyvovel.tf2.seat.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cyvovel.tf2.seat.SeatAction;
import com.cyvovel.tf2.seat.state.SeatLayout;

public class SeatStateListenerAdapter implements SeatStateListener, SeatSensorProvider {

    /**
     * Empty bodies: any state event a subclass does not override is ignored.
     */
    @Override
    public void onStateChanged(@NonNull SeatLayout seatLayout) {
    }

    @Override
    public void onStateReverted(@NonNull SeatLayout seatLayout) {
    }

    @Override
    public void onCleared() {
    }

    /**
     * Each action getter below returns null until a subclass overrides it, so a caller gets no
     * action from this base class for any request.
     */
    @Nullable
    @Override
    public SeatAction foldSeats() {
        return null;
    }

    @Nullable
    @Override
    public SeatAction foldLeftSeat() {
        return null;
    }

    @Nullable
    @Override
    public SeatAction foldRightSeat() {
        return null;
    }

    @Nullable
    @Override
    public SeatAction unfoldSeats() {
        return null;
    }

    @Nullable
    @Override
    public SeatAction unfoldLeftSeat() {
        return null;
    }

    @Nullable
    @Override
    public SeatAction unfoldRightSeat() {
        return null;
    }

    @Nullable
    @Override
    public SeatAction foldLeftBack() {
        return null;
    }

    @Nullable
    @Override
    public SeatAction unfoldLeftBack() {
        return null;
    }

    @Nullable
    @Override
    public SeatAction tiltLeftBack() {
        return null;
    }

    @Nullable
    @Override
    public SeatAction moveLeftSeat() {
        return null;
    }

    @Nullable
    @Override
    public SeatAction stopLeftSeat() {
        return null;
    }

    @Nullable
    @Override
    public SeatAction moveRightSeat() {
        return null;
    }

    @Nullable
    @Override
    public SeatAction stopRightSeat() {
        return null;
    }
}
