package com.cyvovel.tf2.seat.listener;

import android.support.annotation.ae;

import com.cyvovel.tf2.seat.SeatAction;

/**
 * Each slot getter may return null, which stands for no action in that slot.
 */
public interface SeatSensorProvider {

    @ae
    SeatAction getSlotB();

    @ae
    SeatAction getSlotC();

    @ae
    SeatAction getSlotD();

    @ae
    SeatAction getSlotE();

    @ae
    SeatAction getSlotF();

    @ae
    SeatAction getSlotG();

    @ae
    SeatAction getSlotH();

    @ae
    SeatAction getSlotI();

    @ae
    SeatAction getSlotJ();

    @ae
    SeatAction getSlotK();

    @ae
    SeatAction getSlotL();

    @ae
    SeatAction getSlotM();

    @ae
    SeatAction getSlotN();
}
