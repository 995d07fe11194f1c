/*
 * Decides whether a charging control can be used, based on the latest remote-command view model,
 * and picks the title and message string resources that explain why it cannot. Each view-model
 * update runs through a chain of blocking conditions in priority order. The first match disables
 * the control with an actionable message. Only when no condition matches does the control return
 * to Enabled and call onEnabled. suspend forces a plain Disabled state that ignores updates until
 * resume re-checks the last stored view model. onEnabled and clearMessage are called only on state
 * changes, not on every update.
 */
package com.prireto.jaguar.app.views.custom;

import android.support.annotation.StringRes;

import com.jaguar.incontrolremote.ch.R;
import com.cyvovel.service.VehicleDataCache;
import com.cyvovel.tf2.app.view.ViewModelListener;
import com.cyvovel.tf2.app.viewmodel.RemoteCommandState;

public abstract class ChargeControlState implements ViewModelListener {

    private RemoteCommandState viewModel;
    private ControlState state = ControlState.Enabled;
    private boolean suspended = false;

    @StringRes
    public final int defaultTitleResId;

    @StringRes
    private int titleResId;

    @StringRes
    private int messageResId;

    public ChargeControlState(@StringRes int defaultTitleResId) {
        this.defaultTitleResId = defaultTitleResId;
        titleResId = defaultTitleResId;
        messageResId = R.string.ev_error_message_conditions_not_correct;
    }

    @Override
    public void onSwitcherInteraction(RemoteCommandState viewModel) {
        // A null view model is ignored and the previous one is kept. If resume runs before any
        // view model has arrived, the stored null makes it a no-op.
        if (viewModel != null) {
            this.viewModel = viewModel;

            // While suspended, the view model is still stored for resume, but the state and text
            // stay as suspend set them.
            if (!suspended) {
                // The first true branch wins. For example, with no network and the alarm active,
                // only the network message is shown.
                int warningTitleId = R.string.ev_charge_alert_title_charging_error;
                if (!viewModel.isNetworkAvailable()) {
                    disableWithAction(warningTitleId, R.string.error_disabled_air_plane_mode);
                } else if (viewModel.isVehicleAsleep()) {
                    disableWithAction(R.string.error_vehicle_is_asleep_title, R.string.ev_alert_message_sleep_mode);
                } else if (viewModel.isServiceModeOn()) {
                    disableWithAction(warningTitleId, R.string.error_disabled_service_mode_on);
                } else if (viewModel.isAlarmActive()) {
                    disableWithAction(warningTitleId, R.string.error_disabled_alarm_active);
                } else if (viewModel.isEngineRunning()) {
                    // When the engine is running, the message depends on whether the cached
                    // vehicle is electric.
                    int stringResource;
                    if (VehicleDataCache.getInstance().isElectricVehicle()) {
                        stringResource = R.string.error_description_remote_climate_start_using;
                    } else {
                        stringResource = R.string.error_disabled_engine_running;
                    }
                    disableWithAction(warningTitleId, stringResource);
                } else if (viewModel.isClimateStarting()) {
                    disableWithAction(warningTitleId, R.string.error_disabled_remote_climate_starting);
                } else if (viewModel.isClimateStopping()) {
                    disableWithAction(warningTitleId, R.string.error_disabled_remote_climate_stopping);
                } else if (viewModel.isRemoteUnlocking()) {
                    disableWithAction(warningTitleId, R.string.error_disabled_remote_unlocking_message);
                } else if (viewModel.isRemoteLocking()) {
                    disableWithAction(warningTitleId, R.string.error_disabled_remote_locking_message);
                } else if (viewModel.isSeatsRunning()) {
                    disableWithAction(warningTitleId, R.string.error_disabled_remote_seats_running);
                } else if (state != ControlState.Enabled) {
                    state = ControlState.Enabled;
                    onEnabled();
                }
            }
        }
    }

    @StringRes
    public int getTitleResId() {
        return titleResId;
    }

    @StringRes
    public int getMessageResId() {
        return messageResId;
    }

    public boolean isEnabled() {
        return state == ControlState.Enabled;
    }

    /**
     * The text is overwritten unconditionally, so it follows the latest reason even when the state
     * itself does not change.
     */
    private void setMessage(@StringRes int temporaryTitleResId, @StringRes int messageResId) {
        this.titleResId = temporaryTitleResId;
        this.messageResId = messageResId;
    }

    private void disableWithAction(@StringRes int temporaryTitleResId, @StringRes int message) {
        setMessage(temporaryTitleResId, message);

        // Moving between two different actionable reasons updates the text but sends no new
        // notification.
        if (state != ControlState.DisabledCanAction) {
            state = ControlState.DisabledCanAction;
            notifyDisabledWithAction();
        }
    }

    /**
     * Reached only from suspend. Entering Disabled calls clearMessage directly and skips
     * notifyDisabledWithAction.
     */
    private void disable(@StringRes int temporaryTitleResId, @StringRes int message) {
        setMessage(temporaryTitleResId, message);

        if (state != ControlState.Disabled) {
            state = ControlState.Disabled;
            clearMessage();
        }
    }

    /**
     * The title goes back to the default while the message names the conflicting charge request.
     */
    public void suspend() {
        suspended = true;
        disable(defaultTitleResId, R.string.ev_charge_error_message_conflicting_charge_request);
    }

    /**
     * The flag is cleared before the checks run again, otherwise they would be skipped. If nothing
     * blocks, the state moves from Disabled to Enabled and onEnabled is called.
     */
    public void resume() {
        suspended = false;
        onSwitcherInteraction(viewModel);
    }

    public boolean isSuspended() {
        return suspended;
    }

    /**
     * A subclass can override this to show the actionable message. The default only clears it.
     */
    protected void notifyDisabledWithAction() {
        clearMessage();
    }

    public abstract void onEnabled();

    public abstract void clearMessage();

    private enum ControlState {
        Disabled,
        DisabledCanAction,
        Enabled
    }
}
