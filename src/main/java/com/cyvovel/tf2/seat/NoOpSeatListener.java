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

/**
 * Default listener used until a real view is set, so the controller can always call listener
 * methods without a null check; every callback is ignored except errors, which are logged.
 */
public class NoOpSeatListener implements RemoteControlView {
    private static final String TAG = NoOpSeatListener.class.getSimpleName();


    @Override
    public void showGenericError(String title, String message, boolean cancellable) {
        Timber.d("unhandled showGenericError:" + message);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void setCommandCallback(RemoteCommandCallback callback) {
    }

    @Override
    public void onPositionChanged(@StringRes int id, @StringRes int position) {
    }

    @Override
    public void onPositionFinished(@StringRes int id, @StringRes int position) {
    }

    @Override
    public void onDataUpdated(boolean success, Date date) {
    }

    @Override
    public void onOccupiedSeatInfo(@NonNull OccupiedSeatInfo occupiedSeat) {
    }

    @Override
    public void onAlarmStatus(@NonNull AlarmStatus alarmStatus) {
    }

    @Override
    public void onStop() {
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
