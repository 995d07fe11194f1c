/*
 * Supplies the hooks that a generic vehicle-operation presenter needs for the preserve-range
 * switch: display strings, analytics page, operation type, service parameter key and the value to
 * send. The switch state maps to a priority setting, with on meaning PRIORITIZE_RANGE and off
 * meaning PRIORITIZE_COMFORT, and performOperation sends that value for the vehicle. isActiveIn
 * and isUnknownIn read the current setting from a vehicle status. getMessageResId picks the
 * message that explains why the operation cannot run at the moment.
 */
package com.prireto.jaguar.app.presenters;

import android.content.Context;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.JLRApplication;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.ServiceParameterKey;
import com.prireto.jaguar.app.models.Vehicle;
import com.prireto.jaguar.app.models.VehicleStatus;
import com.prireto.jaguar.app.services.JLRAnalytics;
import com.prireto.jaguar.app.services.ServiceStorage;
import com.prireto.jaguar.app.views.contracts.ConnectionSettingsView;
import com.prireto.jaguar.util.DeviceInfo;
import com.prireto.jaguar.util.EvClimate;

/**
 * Set up presenter for preserve range
 *
 */
public class PreserveRangePresenter extends VehicleOperationPresenter<ConnectionSettingsView> {

    @Override
    protected String showVehicleDialogIfNeeded() {
        return getActivity().getString(R.string.ev_climate_label_title_preserve_range);
    }

    @Override
    protected JLRAnalytics.PageName isErrorDisplayDue() {
        return JLRAnalytics.PageName.PRESERVE_RANGE;
    }

    @Override
    protected String getDisplayName() {
        return getActivity().getString(R.string.ev_climate_label_text_preserve_range);
    }

    @Override
    public Operation.Type getOperationType() {
        return Operation.Type.PRESERVER_RANGE;
    }

    @Override
    protected ServiceParameterKey getParameterKey() {
        return ServiceParameterKey.PRIORITY_SETTING;
    }

    @Override
    protected String switchToNextVehicle(boolean isSwitchOn) {
        // On maps to PRIORITIZE_RANGE and off maps to PRIORITIZE_COMFORT; this string is exactly
        // what performOperation passes to setPrioritySetting.
        VehicleStatus.PrioritySettingState value = isSwitchOn ? VehicleStatus.PrioritySettingState.PRIORITIZE_RANGE : VehicleStatus.PrioritySettingState.PRIORITIZE_COMFORT;
        return value.toString();
    }

    @Override
    protected String getVehicleId() {
        // Returns the range setting's string whatever the switch state is.
        return VehicleStatus.PrioritySettingState.PRIORITIZE_RANGE.toString();
    }

    @Override
    protected boolean isActiveIn(VehicleStatus status) {
        Boolean prioritizeRange = EvClimate.getPrioritizeRange(status);
        // A status without a readable priority value counts as not active, so it is reported as
        // false rather than null.
        return prioritizeRange == null ? false : prioritizeRange;
    }

    @Override
    protected void performOperation(Vehicle vehicle, boolean isSwitchOn) {
        apiService.setPrioritySetting(vehicle, switchToNextVehicle(isSwitchOn));
    }

    @Override
    protected boolean isUnknownIn(VehicleStatus status) {
        // Only the UNKNOWN state counts here; every other priority state is treated as known.
        return status.getPrioritizeSetting() == VehicleStatus.PrioritySettingState.UNKNOWN;
    }

    @Override
    protected int getTitleResId() {
        return R.string.empty_string;
    }

    @Override
    protected int getMessageResId() {
        Context context = getActivity().getApplicationContext();
        // The checks run in a fixed order and the first match wins, e.g. a vehicle that is both in
        // service mode and alarming gets the service-mode message. The status is used without a
        // null check, so a cached status must exist. Returns 0 when no blocking condition holds.
        VehicleStatus status = getCyvoVelService().getVehicleStatus(context);

        if (status.hasVehicleStateType("ENGINE_ON_REMOTE_START")) {
            return R.string.ev_alert_message_engine_running;
        } else if (status.isServiceMode()) {
            return R.string.ev_alert_message_service_mode;
        } else if (((JLRApplication) context.getApplicationContext()).getVehicleUpdatingState().isSleeping()) {
            return R.string.ev_alert_message_sleep_mode;
        } else if (status.isAlarmState(VehicleStatus.SecurityAlarmState.ALARM_ALARMING)) {
            return R.string.ev_alert_message_alarm_active;
        } else if (!DeviceInfo.isNetworkConnected()) {
            return R.string.ev_alert_message_no_connectivity;
        } else if (EvClimate.isEvClimateStarting()) {
            return R.string.ev_alert_message_climate_starting;
        } else if (EvClimate.isEvClimateStopping()) {
            return R.string.ev_alert_message_climate_stopping;
        } else if (ServiceStorage.getInstance().isServiceActive(Operation.Type.ENGINE_OFF)) {
            return R.string.ev_alert_message_remote_engine_climate_stopping;
        } else if (ServiceStorage.getInstance().isServiceActive(Operation.Type.ENGINE_ON)) {
            return R.string.ev_alert_message_remote_engine_climate_starting;
        } else if (ServiceStorage.getInstance().isServiceActive(Operation.Type.HEATER_OFF)) {
            return R.string.ev_alert_message_remote_heater_climate_stopping;
        } else if (ServiceStorage.getInstance().isServiceActive(Operation.Type.HEATER_ON)) {
            return R.string.ev_alert_message_remote_heater_climate_starting;
        } else if (ServiceStorage.getInstance().isServiceActive(Operation.Type.REMOTE_DOOR_LOCK)) {
            return R.string.ev_alert_message_vehicle_locking;
        } else if (ServiceStorage.getInstance().isServiceActive(Operation.Type.REMOTE_DOOR_UNLOCK)) {
            return R.string.ev_alert_message_vehicle_unlocking;
        } else if (ServiceStorage.getInstance().isServiceActive(Operation.Type.REMOTE_SEAT_FOLD)) {
            return R.string.ev_alert_message_seat_fold;
        } else if (ServiceStorage.getInstance().isServiceOngoing(Operation.Type.CHARGE_PROFILE)) {
            return R.string.ev_charge_alert_message_charge_profile_service_running;
        } else {
            return 0;
        }
    }

}
