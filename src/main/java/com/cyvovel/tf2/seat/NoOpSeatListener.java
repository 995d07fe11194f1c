package com.cyvovel.tf2.seat;

import android.support.annotation.ad;
import android.support.annotation.an;
import com.cyvovel.tf2.app.remote.AlarmStatus;
import com.cyvovel.tf2.app.remote.HornAndBlinkStatus;
import com.cyvovel.tf2.app.remote.LockStatus;
import com.cyvovel.tf2.app.remote.LockUnlockStatus;
import com.cyvovel.tf2.app.remote.OccupiedSeatInfo;
import com.cyvovel.tf2.app.remote.RemoteCommandCallback;
import com.cyvovel.tf2.app.remote.RemoteControlView;
import com.cyvovel.tf2.app.remote.RightSeatStatus;

import util.log.AppLogger;

import java.util.Date;

/**
 * Default listener used until a real view is set, so the controller can always call listener
 * methods without a null check; every callback is ignored except errors, which are logged.
 */
public class NoOpSeatListener implements RemoteControlView {
    private static final String TAG = NoOpSeatListener.class.getSimpleName();


    @Override
    public void showGenericError(String title, String message, boolean cancellable) {
        AppLogger.log("unhandled showGenericError:" + message);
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
    public void onPositionChanged(@an int id, @an int position) {
    }

    @Override
    public void onPositionFinished(@an int id, @an int position) {
    }

    @Override
    public void onDataUpdated(boolean success, Date date) {
    }

    @Override
    public void onOccupiedSeatInfo(@ad OccupiedSeatInfo occupiedSeat) {
    }

    @Override
    public void onAlarmStatus(@ad AlarmStatus alarmStatus) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onHornAndBlinkStatus(@ad HornAndBlinkStatus hornAndBlinkStatus) {
    }

    @Override
    public void onLockStatus(@ad LockStatus rightSeatFoldLockStatus) {
    }

    @Override
    public void onLockUnlockStatus(@ad LockUnlockStatus lockUnlockStatus) {
    }

    @Override
    public void onRightSeatStatus(@ad RightSeatStatus rightSeatStatus) {
    }
}
