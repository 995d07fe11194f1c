package com.cyvovel.tf2.seat.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cyvovel.tf2.seat.SeatAction;
import com.cyvovel.tf2.seat.state.SeatLayout;

/**
 * No-op base for both interfaces, so a subclass overrides only what it needs; every slot getter
 * returns null.
 */
public class SeatStateListenerAdapter implements SeatStateListener, SeatSensorProvider {

    @Override
    public void onStateChanged(@NonNull SeatLayout seatLayout) {
    }

    @Override
    public void onStateReverted(@NonNull SeatLayout seatLayout) {
    }

    @Override
    public void onCleared() {
    }

    @Nullable
    @Override
    public SeatAction getSlotB() {
        return null;
    }

    @Nullable
    @Override
    public SeatAction getSlotC() {
        return null;
    }

    @Nullable
    @Override
    public SeatAction getSlotD() {
        return null;
    }

    @Nullable
    @Override
    public SeatAction getSlotE() {
        return null;
    }

    @Nullable
    @Override
    public SeatAction getSlotF() {
        return null;
    }

    @Nullable
    @Override
    public SeatAction getSlotG() {
        return null;
    }

    @Nullable
    @Override
    public SeatAction getSlotH() {
        return null;
    }

    @Nullable
    @Override
    public SeatAction getSlotI() {
        return null;
    }

    @Nullable
    @Override
    public SeatAction getSlotJ() {
        return null;
    }

    @Nullable
    @Override
    public SeatAction getSlotK() {
        return null;
    }

    @Nullable
    @Override
    public SeatAction getSlotL() {
        return null;
    }

    @Nullable
    @Override
    public SeatAction getSlotM() {
        return null;
    }

    @Nullable
    @Override
    public SeatAction getSlotN() {
        return null;
    }
}
