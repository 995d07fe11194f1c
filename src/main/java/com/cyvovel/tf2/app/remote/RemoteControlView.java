/*
 * Screen contract for remote vehicle commands: it merges the data-update, seat-fold and
 * notification callbacks into one view and adds a callback for each status type, a PIN request,
 * and pending or not-locked states. The repeated @Override declarations only restate inherited
 * methods. onMove and onFinish take string resource ids, while showMessage takes ready text.
 */
package com.cyvovel.tf2.app.remote;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.cyvovel.tf2.app.view.DataUpdateListener;
import com.cyvovel.tf2.app.notify.NotificationListener;
import com.cyvovel.tf2.seat.control.SeatFoldCallback;

import java.util.Date;

public interface RemoteControlView extends DataUpdateListener, SeatFoldCallback, NotificationListener {
    
    @Override
    void restoreSeatControls();
    
    @Override
    void onMove(@StringRes int titleRes, @StringRes int messageRes);

    void onLockStatus(@NonNull LockStatus lockStatus);

    void onAlarmStatus(@NonNull AlarmStatus alarmStatus);

    void onOccupiedSeatInfo(@NonNull OccupiedSeatInfo occupiedSeatInfo);

    /**
     * The supplied callback has two outcomes: onPinEntered with the PIN text, or onCancel.
     */
    void requestPin(@NonNull RemoteCommandCallback remoteCommandCallback);

    void onRightSeatStatus(@NonNull RightSeatStatus rightSeatStatus);

    void onHornAndBlinkStatus(@NonNull HornAndBlinkStatus hornAndBlinkStatus);

    void onLockUnlockStatus(@NonNull LockUnlockStatus lockUnlockStatus);

    @Override
    void showMessage(String title, String message, boolean withSound);

    @Override
    void onDataUpdated(boolean updating, Date date);

    @Override
    void onFinish(@StringRes int titleRes, @StringRes int messageRes);

    @Override
    void onCancel();

    /**
     * Shows that a command was sent, or that it waits for the vehicle to be locked.
     */
    void showPending();

    void showNotLocked();
}
