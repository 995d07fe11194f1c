/*
 * Decides, when a seat control switch is touched, whether remote seat folding must be refused
 * given the shared remote command state. The outcome goes to the SeatFoldCallback. Conditions are
 * checked in a fixed priority order, and only the first one that holds is reported, as a title and
 * message string resource pair. When none hold, the callback is told to restore the seat controls
 * instead.
 */
package com.cyvovel.tf2.app.viewmodel;

import android.support.annotation.NonNull;

import com.jaguar.incontrolremote.ch.R;
import com.cyvovel.service.VehicleDataCache;
import com.cyvovel.tf2.app.view.ViewModelListener;
import com.cyvovel.tf2.seat.control.SeatFoldCallback;

public class RemoteCommandErrorPresenter implements ViewModelListener {

    /**
     * Receives every outcome of onSwitcherInteraction; the constructor requires it to be non-null.
     */
    private final SeatFoldCallback seatFoldCallback;

    public RemoteCommandErrorPresenter(@NonNull SeatFoldCallback seatFoldCallback) {
        this.seatFoldCallback = seatFoldCallback;
    }

    @Override
    public void onSwitcherInteraction(RemoteCommandState state) {
        // Network is checked first, so with no connection the airplane-mode message wins even if,
        // for example, the engine is also running.
        if (!state.isNetworkAvailable()) {
            seatFoldCallback.onFinish(R.string.error_disabled_remote_seat_fold_title, R.string.error_disabled_air_plane_mode);
        } else if (state.isVehicleAsleep()) {
            // A sleeping vehicle is the only case reported with its own title; every other refusal
            // uses the seat fold title.
            seatFoldCallback.onFinish(R.string.error_vehicle_is_asleep_title,
                    R.string.ev_alert_message_sleep_mode);
        } else if (state.isServiceModeOn()) {
            seatFoldCallback.onFinish(R.string.error_disabled_remote_seat_fold_title, R.string.error_disabled_service_mode_on);
        } else if (state.isAlarmActive()) {
            seatFoldCallback.onFinish(R.string.error_disabled_remote_seat_fold_title, R.string.error_disabled_alarm_active);
        } else if (state.isEngineRunning()) {
            // The title is the same for every vehicle, but the message depends on whether the
            // cached vehicle data marks it as electric.
            seatFoldCallback.onFinish(R.string.error_disabled_remote_seat_fold_title, (VehicleDataCache.getInstance().isElectricVehicle()) ? R.string.error_description_remote_climate_start_using : R.string.error_disabled_engine_running);
        } else if (state.isClimateStarting()) {
            // isClimateStarting is also true while a start is only requested, so a pending request
            // already blocks folding.
            seatFoldCallback.onFinish(R.string.error_disabled_remote_seat_fold_title, R.string.error_disabled_remote_climate_starting);
        } else if (state.isClimateStopping()) {
            seatFoldCallback.onFinish(R.string.error_disabled_remote_seat_fold_title, R.string.error_disabled_remote_climate_stopping);
        } else if (state.isRemoteUnlocking()) {
            seatFoldCallback.onFinish(R.string.error_disabled_remote_seat_fold_title, R.string.error_disabled_remote_unlocking_message);
        } else if (state.isRemoteLocking()) {
            seatFoldCallback.onFinish(R.string.error_disabled_remote_seat_fold_title, R.string.error_disabled_remote_locking_message);
        } else if (state.isSeatsRunning()) {
            // This is the only branch that calls onCancel, and it does so before onFinish reports
            // the seats-running message.
            seatFoldCallback.onCancel();
            seatFoldCallback.onFinish(R.string.error_disabled_remote_seat_fold_title, R.string.error_disabled_remote_seats_running);
        } else if(state.isChargeProfileRunning()) {
            seatFoldCallback.onFinish(R.string.error_disabled_remote_seat_fold_title, R.string.ev_charge_alert_message_charge_profile_service_running);
        } else {
            // Reached only when no blocking condition holds, so the controls are restored only
            // once every earlier check has passed.
            seatFoldCallback.restoreSeatControls();
        }
    }
}
