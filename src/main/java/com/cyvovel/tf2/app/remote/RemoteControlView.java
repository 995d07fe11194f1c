package com.cyvovel.tf2.app.remote;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.cyvovel.tf2.app.view.DataUpdateListener;
import com.cyvovel.tf2.app.notify.NotificationListener;
import com.cyvovel.tf2.seat.control.SeatFoldCallback;

import java.util.Date;

/**
 * Remote control screen contract, combining data updates, seat fold progress and notifications in
 * one view.
 */
public interface RemoteControlView extends DataUpdateListener, SeatFoldCallback, NotificationListener {
    
    @Override
    void onStart();
    
    @Override
    void onMove(@StringRes int titleRes, @StringRes int messageRes);

    /**
     * Each status setter takes a non-null value, so callers pass a status object even when the
     * feature is unavailable.
     */
    void setLockStatus(@NonNull LockStatus lockStatus);

    void setAlarmStatus(@NonNull AlarmStatus alarmStatus);

    void setOccupiedSeatInfo(@NonNull OccupiedSeatInfo occupiedSeatInfo);

    void setCommandCallback(@NonNull RemoteCommandCallback remoteCommandCallback);

    void setRightSeatStatus(@NonNull RightSeatStatus rightSeatStatus);

    void setHornAndBlinkStatus(@NonNull HornAndBlinkStatus hornAndBlinkStatus);

    void setLockUnlockStatus(@NonNull LockUnlockStatus lockUnlockStatus);

    @Override
    void showMessage(String title, String message, boolean withSound);

    @Override
    void onDataUpdated(boolean isUpdated, Date date);

    @Override
    void onFinish(@StringRes int titleRes, @StringRes int messageRes);

    @Override
    void onCancel();

    /**
     * Shows or hides the control buttons, separately from the status setters.
     */
    void showControls();

    void hideControls();
}
