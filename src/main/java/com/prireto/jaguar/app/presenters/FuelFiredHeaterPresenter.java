/*
 * Supplies a fuel-fired heater toggle to VehicleOperationPresenter: the overrides give the
 * operation type, parameter key, state checks and the setting value sent to the API.
 * getMessageResId walks an ordered chain of blocking conditions and returns the first matching
 * message, or 0 when none applies. isActiveIn treats a missing enabled flag as off, and
 * performOperation turns the requested boolean into an ENABLED or DISABLED state string.
 */
package com.prireto.jaguar.app.presenters;

import android.content.Context;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.JLRApplication;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.ServiceParameterKey;
import com.prireto.jaguar.app.models.Vehicle;
import com.prireto.jaguar.app.models.VehicleStatus;
import com.prireto.jaguar.app.models.VehicleStatus.FFHSettingState;
import com.prireto.jaguar.app.models.VehicleStatus.SecurityAlarmState;
import com.prireto.jaguar.app.services.JLRAnalytics;
import com.prireto.jaguar.app.services.ServiceStorage;
import com.prireto.jaguar.app.views.contracts.SecuritySettingsView;
import com.prireto.jaguar.util.DeviceInfo;
import com.prireto.jaguar.util.EvClimate;

public class FuelFiredHeaterPresenter extends VehicleOperationPresenter<SecuritySettingsView> {

	@Override
	protected int getTitleResId() {
		// Uses the empty-string resource as title, so only the message carries content.
		return R.string.empty_string;
	}

	@Override
	protected int getMessageResId() {
		
		// Status and the application object are both read through the application context.
		Context context =  getActivity().getApplicationContext();
		VehicleStatus vehicleStatus = getCyvoVelService().getVehicleStatus(context);
		
		// Order sets precedence: if the engine was started remotely and the network is also down,
		// the engine-running message wins. Vehicle states come first, then sleep, alarm and
		// connectivity, then other active services.
		if (vehicleStatus.hasVehicleStateType("ENGINE_ON_REMOTE_START")) {
			return R.string.ev_alert_message_engine_running;
		} else if (vehicleStatus.isServiceMode()) {
			return R.string.ev_alert_message_service_mode;
		} else if (((JLRApplication) context.getApplicationContext()).getVehicleUpdatingState().isSleeping()) {
			return R.string.ev_alert_message_sleep_mode;
		} else if (vehicleStatus.isAlarmState(SecurityAlarmState.ALARM_ALARMING)) {
			return R.string.ev_alert_message_alarm_active;
		} else if (!DeviceInfo.isNetworkConnected()) {
			return R.string.ev_alert_message_no_connectivity;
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
			// 0 means no blocking message.
			return 0;
		}
	}
	
	@Override
	protected boolean isUnknownIn(VehicleStatus vehicle) {
		// Only the UNKNOWN setting counts as unknown.
		return vehicle.getFFHSetting() == FFHSettingState.UNKNOWN;
	}

	@Override
	protected String getDisplayName() {
		return null;
	}

	@Override
	protected boolean isActiveIn(VehicleStatus vehicle) {
		
		Boolean result = EvClimate.getFfhEnabled(vehicle);

		// A null flag becomes false.
		return result != null ? result : false;
	}
	
	@Override
	protected void performOperation(Vehicle selectedVehicle, boolean enabled) {		
		// Example: enabled true sends ENABLED.toString() for the selected vehicle.
		apiService.setFuelFiredHeater(selectedVehicle, switchToNextVehicle(enabled));
	}

	@Override
	public Operation.Type getOperationType() {
		return Operation.Type.PRESERVER_RANGE;
	}

	@Override
	protected ServiceParameterKey getParameterKey() {
		return ServiceParameterKey.FUEL_FIRED_HEATER_SETTING;
	}

	@Override
	protected String getVehicleId() {
		// Returns the ENABLED state string, the same value switchToNextVehicle gives for true.
		return FFHSettingState.ENABLED.toString();
	}

	@Override
	protected String switchToNextVehicle(boolean isFfhEnabled) {
		FFHSettingState ffhState = isFfhEnabled ? FFHSettingState.ENABLED : FFHSettingState.DISABLED;
		return ffhState.toString();
	}

	@Override
	protected String showVehicleDialogIfNeeded() {
		// Returns the placeholder string resource.
		return getActivity().getString(R.string.placeholder_013);
	}

	@Override
	protected JLRAnalytics.PageName isErrorDisplayDue() {
		// Names the page used for analytics and error reporting.
		return JLRAnalytics.PageName.FUEL_FIRED_HEATER;
	}
}
