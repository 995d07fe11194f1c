package com.cyvovel.tf2.seat.listener;

import android.support.annotation.ad;
import android.support.annotation.ae;

import com.cyvovel.tf2.seat.SeatAction;
import com.cyvovel.tf2.seat.state.SeatLayout;

/**
 * No-op base for both interfaces, so a subclass overrides only what it needs; every slot getter
 * returns null.
 */
public class SeatStateListenerAdapter implements SeatStateListener, SeatSensorProvider {

    @Override
    public void onStateChanged(@ad SeatLayout seatLayout) {
    }

    @Override
    public void onStateReverted(@ad SeatLayout seatLayout) {
    }

    @Override
    public void onCleared() {
    }

    @ae
    @Override
    public SeatAction getSlotB() {
        return null;
    }

    @ae
    @Override
    public SeatAction getSlotC() {
        return null;
    }

    @ae
    @Override
    public SeatAction getSlotD() {
        return null;
    }

    @ae
    @Override
    public SeatAction getSlotE() {
        return null;
    }

    @ae
    @Override
    public SeatAction getSlotF() {
        return null;
    }

    @ae
    @Override
    public SeatAction getSlotG() {
        return null;
    }

    @ae
    @Override
    public SeatAction getSlotH() {
        return null;
    }

    @ae
    @Override
    public SeatAction getSlotI() {
        return null;
    }

    @ae
    @Override
    public SeatAction getSlotJ() {
        return null;
    }

    @ae
    @Override
    public SeatAction getSlotK() {
        return null;
    }

    @ae
    @Override
    public SeatAction getSlotL() {
        return null;
    }

    @ae
    @Override
    public SeatAction getSlotM() {
        return null;
    }

    @ae
    @Override
    public SeatAction getSlotN() {
        return null;
    }
}
