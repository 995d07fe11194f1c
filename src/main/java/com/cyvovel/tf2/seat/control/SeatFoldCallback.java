package com.cyvovel.tf2.seat.control;

import android.support.annotation.an;

/**
 * Callback for a seat fold operation; the shown code gives no rule for how often each method is
 * called.
 */
public interface SeatFoldCallback {

    void onStart();

    void onMove(@an int seatId, @an int progress);

    void onFinish(@an int seatId, @an int newLevel);

    void onCancel();

}
