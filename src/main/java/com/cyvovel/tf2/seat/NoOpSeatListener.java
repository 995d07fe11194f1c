/*
 * RemoteControlView that ignores every callback. SeatController uses it as its default listener
 * and restores it in resetListener, so notifications still have a receiver when no view is
 * attached. Every method has an empty body except showMessage, which writes the message to Timber
 * at debug level.
 */
package com.cyvovel.tf2.seat;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import com.cyvovel.tf2.app.remote.AlarmStatus;
import com.cyvovel.tf2.app.remote.HornAndBlinkStatus;
import com.cyvovel.tf2.app.remote.LockStatus;
import com.cyvovel.tf2.app.remote.LockUnlockStatus;
import com.cyvovel.tf2.app.remote.OccupiedSeatInfo;
import com.cyvovel.tf2.app.remote.RemoteCommandCallback;
import com.cyvovel.tf2.app.remote.RemoteControlView;
import com.cyvovel.tf2.app.remote.RightSeatStatus;

import timber.log.Timber;

import java.util.Date;

public class NoOpSeatListener implements RemoteControlView {
    private static final String TAG = NoOpSeatListener.class.getSimpleName();


    @Override
    public void showMessage(String title, String message, boolean cancellable) {
        // The title and the cancellable flag are dropped; only the message text is logged.
        Timber.d("unhandled showGenericError:" + message);
    }

    @Override
    public void showPending() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void restoreSeatControls() {
    }

    @Override
    public void requestPin(RemoteCommandCallback callback) {
    }

    @Override
    public void onMove(@StringRes int id, @StringRes int position) {
    }

    @Override
    public void onFinish(@StringRes int id, @StringRes int position) {
    }

    @Override
    public void onDataUpdated(boolean updating, Date date) {
    }

    /**
     * The status callbacks from here on receive live seat and switch objects from SeatController
     * and discard them.
     */
    @Override
    public void onOccupiedSeatInfo(@NonNull OccupiedSeatInfo occupiedSeat) {
    }

    @Override
    public void onAlarmStatus(@NonNull AlarmStatus alarmStatus) {
    }

    @Override
    public void showNotLocked() {
    }

    @Override
    public void onHornAndBlinkStatus(@NonNull HornAndBlinkStatus hornAndBlinkStatus) {
    }

    @Override
    public void onLockStatus(@NonNull LockStatus rightSeatFoldLockStatus) {
    }

    @Override
    public void onLockUnlockStatus(@NonNull LockUnlockStatus lockUnlockStatus) {
    }

    @Override
    public void onRightSeatStatus(@NonNull RightSeatStatus rightSeatStatus) {
    }
}
