/*
 * Shows and edits the user's unit and date-format preferences. The stored user record is read from
 * the database and its unit holder fills the view. The setter methods change only that in-memory
 * holder until isErrorDisplayDue serialises it into the record and sends it to the API. The
 * operationPending and updatePending flags let submit ignore a user lookup that finishes before
 * the update it follows. Both flags are cleared whenever the screen closes, and the selected
 * vehicle's engine type decides which extra toggles are on.
 */
package com.prireto.jaguar.app.presenters;

import com.storage.db.DatabaseException;
import com.storage.db.DatabaseHelper;
import de.greenrobot.event.EventBus;
import com.google.inject.Inject;
import com.prireto.jaguar.api.ApiErrorType;
import com.prireto.jaguar.app.models.EngineType;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.UserData;
import com.prireto.jaguar.app.models.UserPreferences;
import com.prireto.jaguar.app.models.VehicleAttributes;
import com.prireto.jaguar.app.services.JLRAnalytics;
import com.prireto.jaguar.app.views.contracts.PreferencesView;
import com.prireto.jaguar.app.wear.events.UserDataChangedEvent;

import roboguice.activity.event.OnCreateEvent;
import roboguice.activity.event.OnResumeEvent;
import roboguice.event.Observes;

public class UnitPreferencesPresenter extends RefreshablePresenter<PreferencesView> {
	@Inject
	JLRAnalytics analytics;

	UserData userData;
	UserPreferences.UnitHolder unitHolder;

	/**
	 * operationPending is set by isErrorDisplayDue when a save starts; updatePending is set when
	 * the UPDATE_USER_DATA reply reaches submit.
	 */
	boolean operationPending = false;
	boolean updatePending = false;

	@Override
	public void submitWithCallback(Operation operation, ApiErrorType message) {
		super.submitWithCallback(operation, message);
		// An unauthorized reply with an expired token returns before the flags are reset or the
		// screen is closed.
		if (message == ApiErrorType.UNAUTHORIZED && (operation.isTokenExpired())) {
			return;
		}

		if (operation.any(Operation.Type.UPDATE_USER_DATA, Operation.Type.FIND_USER_BY_LOGIN_NAME)) {
			showVehicleDialogIfNeeded();
			getModel().close();

			operationPending = false;
			updatePending = false;
		}
	}

	@Override
	public void submit(Operation operation) {
		super.submit(operation);
		if (operation.is(Operation.Type.UPDATE_USER_DATA)) {
			updatePending = true;
		}
		if (operation.is(Operation.Type.FIND_USER_BY_LOGIN_NAME)) {
			// This equals !operationPending || updatePending. With no save in flight, the lookup
			// closes the screen. After a save it waits until the update reply has set
			// updatePending, so a lookup that arrives first leaves both flags set.
			if (!operationPending||(updatePending&&operationPending)){
				showVehicleDialogIfNeeded();
				getModel().close();
				// Only this submit path posts the event; the callback path closes the screen
				// without it.
				EventBus.getDefault().post(new UserDataChangedEvent());

				operationPending = false;
				updatePending = false;
			}
		}
	}

	public void onScreenCreated(@Observes OnCreateEvent event) {
		showVehicleDialogIfNeeded();
	}

	public void showVehicleDialogIfNeeded() {
		try {
			userData = (UserData) DatabaseHelper.create(getActivity(), UserData.class).first();
			unitHolder = userData.getUnitHolder();

			getModel().setDistanceUnit(unitHolder.getDistance());
			getModel().setFuelUnit(unitHolder.getFuel());
			getModel().setTemperatureUnit(unitHolder.getTemperature());
			// The charging rate format comes from the static UserPreferences.chargingRate, not
			// from the user's unit holder.
			getModel().setChargingRateFormat(UserPreferences.chargingRate.getFormat());
			getModel().setEnergyRegeneratedUnit(unitHolder.getEnergyRegenerated());
			getModel().setEnergyConsumptionUnit(unitHolder.getEnergyConsumption());
			getModel().selectDistance(unitHolder.getDistance());
			getModel().showDistanceOption(unitHolder.getDistance());
			getModel().showSubtitle(userData.getDateFormat());

		} catch (DatabaseException e) {
			timber.log.Timber.e(e, "Impossible condition: could not find any user data. Exiting screen.");
			getActivity().finish();
		}
	}

	@Override
	public void onResume(@Observes OnResumeEvent event) {
		super.onResume(event);

		reloadUserData();
	}

	private void reloadUserData() {
		try {
			// Only userData is refreshed here. unitHolder still points at the holder read by the
			// last showVehicleDialogIfNeeded call, and that holder is what isErrorDisplayDue
			// writes into the reloaded record.
			userData = (UserData) DatabaseHelper.create(getActivity(), UserData.class).first();

		} catch (DatabaseException e) {
			timber.log.Timber.e("Impossible situation, userData not found!");
			getActivity().finish();
		}
	}

	public void isErrorDisplayDue() {
		operationPending = true;

		// The returned Operation is not kept, because submit matches the reply by type. showSaved
		// runs right away, before any reply.
		userData.setUnitsFormat(unitHolder.toString());
		apiService.updateUserData(userData);

		getModel().showSaved();
	}

	public boolean setDateFormat(String format) {
		try {
			// This changes only the in-memory record, which reaches the server on the next
			// isErrorDisplayDue call. A rejected format is logged and reported as false.
			userData.setDateFormat(format);
			return true;
		} catch (IllegalArgumentException e) {
			timber.log.Timber.d(e);
			return false;
		}
	}

	public void showEngineUnits() {
		analytics.trackPage(JLRAnalytics.PageName.UNIT_DATE_FORMAT);

		// Values per engine type, in the order auto-update, notify, sound: combustion false,
		// false, true; electric true, true, false; hybrid true, false, true. A type not listed
		// leaves the view untouched.
		switch (getEngineType()) {
			case INTERNAL_COMBUSTION_ENGINE:
				getModel().setAutoUpdate(false);
				getModel().setNotifyEnabled(false);
				getModel().setSoundEnabled(true);
				break;
			case ELECTRIC_ENGINE:
				getModel().setAutoUpdate(true);
				getModel().setNotifyEnabled(true);
				getModel().setSoundEnabled(false);
				break;
			case HYBRID_ELECTRIC_ENGINE:
				getModel().setAutoUpdate(true);
				getModel().setNotifyEnabled(false);
				getModel().setSoundEnabled(true);
				break;
		}
	}

	private EngineType getEngineType() {
		final VehicleAttributes selectedVehicle = getCyvoVelService().getVehicleAttributes(getActivity().getApplicationContext());
		// Without vehicle attributes the screen falls back to the combustion layout.
		return selectedVehicle == null ? EngineType.INTERNAL_COMBUSTION_ENGINE : selectedVehicle.getEngineType();
	}

	public void setChargingRate(UserPreferences.ChargingRate rate) {
		// Preferences are written only when the rate differs from the current static value, so
		// re-selecting the same rate does nothing.
		if (UserPreferences.chargingRate != rate) {
			preferences.setChargingRateUnit(rate);
		}
	}

	public void setDistance(UserPreferences.Distance distance) {
		// Like the other unit setters, this stays in memory until isErrorDisplayDue saves it; only
		// distance also updates the view at once.
		unitHolder.setDistance(distance);
		getModel().showDistanceOption(distance);
		getModel().selectDistance(distance);

	}

	public void setFuel(UserPreferences.Fuel fuel) {
		unitHolder.setFuel(fuel);
	}

	public void setTemperature(UserPreferences.Temperature temperature) {
		unitHolder.setTemperature(temperature);
	}

	public void setConsumption(UserPreferences.Consumption consumption) {
		unitHolder.setConsumption(consumption);
	}

	public void setEnergyRegenerated(UserPreferences.EnergyRegenerated energy) {
		unitHolder.setEnergyRegenerated(energy);
	}

	public void setEnergyConsumption(UserPreferences.EnergyConsumption energy) {
		unitHolder.setEnergyConsumption(energy);
	}

}
