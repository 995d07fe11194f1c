package com.cyvovel.tf2.seat.listener;

import android.support.annotation.Nullable;

import com.cyvovel.tf2.seat.SeatAction;

/**
 * Each slot getter may return null, which stands for no action in that slot.
 */
public interface SeatSensorProvider {

    @Nullable
    SeatAction getSlotB();

    @Nullable
    SeatAction getSlotC();

    @Nullable
    SeatAction getSlotD();

    @Nullable
    SeatAction getSlotE();

    @Nullable
    SeatAction getSlotF();

    @Nullable
    SeatAction getSlotG();

    @Nullable
    SeatAction getSlotH();

    @Nullable
    SeatAction getSlotI();

    @Nullable
    SeatAction getSlotJ();

    @Nullable
    SeatAction getSlotK();

    @Nullable
    SeatAction getSlotL();

    @Nullable
    SeatAction getSlotM();

    @Nullable
    SeatAction getSlotN();
}
