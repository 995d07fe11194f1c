/*
 * Declares the events of a seat fold action: progress while moving, finishing with a new level,
 * cancelling, and restoring the controls.
 */
package com.cyvovel.tf2.seat.control;

import android.support.annotation.StringRes;

public interface SeatFoldCallback {

    void restoreSeatControls();

    void onMove(@StringRes int seatId, @StringRes int progress);

    void onFinish(@StringRes int seatId, @StringRes int newLevel);

    void onCancel();

}
