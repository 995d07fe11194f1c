/*
 * Shows the settings of one vehicle. Its name, registration and nickname come from the stored
 * attributes, the service mode, transport mode and journey log toggles come from the stored
 * status, and the saved wake-up time is shown too. The vehicle comes from the screen argument, or
 * falls back to the selected vehicle. When it differs from the selected vehicle, a status request
 * is sent at once if the API is bound, or deferred through vehicleChanged until onApiConnected.
 * The returned Operation is kept in pendingOperation, and its reply, by either path, opens the
 * time picker.
 */
package com.prireto.jaguar.app.presenters;

import com.storage.db.DatabaseHelper;
import com.google.inject.Inject;
import com.prireto.jaguar.api.ApiErrorType;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.Vehicle;
import com.prireto.jaguar.app.models.VehicleAttributes;
import com.prireto.jaguar.app.models.VehicleStatus;
import com.prireto.jaguar.app.models.WakeupTime;
import com.prireto.jaguar.app.services.JLRAnalytics;
import com.prireto.jaguar.app.views.contracts.DateView;
import com.prireto.jaguar.util.DataCache;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import roboguice.activity.event.OnCreateEvent;
import roboguice.activity.event.OnResumeEvent;
import roboguice.event.Observes;

public class VehicleSettingsPresenter extends RefreshablePresenter<DateView> {

    @Inject
    JLRAnalytics analytics;
    /**
     * Set when the status request has to wait for an API connection; onApiConnected reads it.
     */
    boolean vehicleChanged = false;

    Operation pendingOperation;

    private Vehicle vehicle;

    @Override
    public void submitWithCallback(Operation operation, ApiErrorType message) {
        super.submitWithCallback(operation, message);

        if (message == ApiErrorType.UNAUTHORIZED && ((Boolean) operation.getParameter(Operation.Parameter.AUTH_TOKEN_EXPIRED))) {
            return;
        }

        // Matched by identity, so only the reply to the status request stored in pendingOperation
        // opens the time picker.
        if (pendingOperation == operation) {
            getModel().showTimePicker();
        }
        // A NO_CONTENT reply skips the redraw.
        if (operation.is(Operation.Type.SET_VEHICLE_ATTRIBUTES) && message != ApiErrorType.NO_CONTENT) {
            showVehicleDialogIfNeeded();
            loadWakeupTime();
        }
    }

    @Override
    public void submit(Operation operation) {
        super.submit(operation);

        if (pendingOperation == operation) {
            getModel().showTimePicker();
        }

        switch (operation.getType()) {
            case REMOTE_VEHICLE_STATUS:
            case GET_VEHICLE_ATTRIBUTES:
            case GET_VEHICLE_SUBSCRIPTIONS:
                showVehicleDialogIfNeeded();
                break;
        }
    }

    @Override
    protected void onApiConnected() {
        super.onApiConnected();

        if (preferences.isLoggedIn() && vehicleChanged) {
            pendingOperation = apiService.getVehicleStatus(vehicle);
        }
    }

    void onScreenCreated(@Observes OnCreateEvent onCreateEvent) {
        try {
            final String vin = getStringArgument("VehicleSettingsActivity.VIN", onCreateEvent.getSavedInstanceState());

            loadVehicle(vin);
        } catch (KeyNotFoundException e) {
            // A missing key only logs; vehicle stays null and the fallback below applies.
            timber.log.Timber.e("Trying to create VehicleSettings with no alert specified. Closing view.");
        }

        if (vehicle == null) {
            vehicle = preferences.getSelectedVehicle();
        }
        if (vehicle == null) {
            timber.log.Timber.e("Unable to load Vehicle, close settings.");
            if (getActivity() != null) {
                getActivity().finish();
                return;
            }
        }

        // Compared against the selected vehicle's VIN, because a different vehicle needs its own
        // status fetched.
        final boolean vehicleChangedForTransport = !vehicle.vin.equals(preferences.getSelectedVehicleVin());
        if (vehicleChangedForTransport) {
            if (isApiBound()) {
                //Immediately refresh the database if we're online. Otherwise refresh if we come online
                pendingOperation = apiService.getVehicleStatus(vehicle);
            } else {
                vehicleChanged = true;
            }

            getModel().showDatePicker();
        }

        showVehicleDialogIfNeeded();
        loadWakeupTime();
    }

    @Override
    public void onResume(@Observes OnResumeEvent event) {
        super.onResume(event);

        showVehicleDialogIfNeeded();
    }

    @Override
    public void onNetworkRestored() {
        super.onNetworkRestored();

        // Clearing these three performed flags lets the toggles be enabled again on the next
        // redraw, provided no other operation is marked performed.
        preferences.setOperationPerformed(Operation.Type.TRANSPORT_MODE, false);
        preferences.setOperationPerformed(Operation.Type.SERVICE_MODE, false);
        preferences.setOperationPerformed(Operation.Type.JOURNEY_LOG, false);

        if (isApiBound()) {
            apiService.getVehicleStatus(vehicle);
        }
    }

    protected void showVehicleDialogIfNeeded() {
        final DatabaseHelper vDao = DatabaseHelper.create(getActivity(), VehicleAttributes.class);
        final DatabaseHelper sDao = DatabaseHelper.create(getActivity(), VehicleStatus.class);

        List<VehicleAttributes> vehicle1 = vDao.find("vin = ?", new String[]{vehicle.vin});
        if (vehicle1.size() > 0) {
            // Uppercasing with Locale.US keeps the title independent of the device locale.
            getModel().showTitle(vehicle1.get(0).getVehicleName().toUpperCase(Locale.US));
            getModel().showDateError(vehicle1.get(0).registrationNumber);
            getModel().showTimeError(vehicle1.get(0).nickname);
        } else {
            // Without an attributes row only the VIN is shown, and the other two fields keep their
            // previous content.
            getModel().showTitle(vehicle.vin);
        }
        List<VehicleStatus> query = sDao.find("vin = ?", new String[]{vehicle.vin});
        if (query.size() > 0) {
            final VehicleStatus status = query.get(0);
            // All three toggles share this one enable flag, so any performed operation passes
            // false to every toggle, while each toggle still gets its own performed flag.
            final boolean enable = !preferences.isAnyOperationPerformed();

            getModel().setSaveButtonsState(status.getBooleanStateValue("SERVICE_MODE"),  enable,preferences.isOperationPerformed(Operation.Type.SERVICE_MODE));
            getModel().setDateButtonsState(status.getBooleanStateValue("TRANSPORT_MODE"), enable, preferences.isOperationPerformed(Operation.Type.TRANSPORT_MODE));
            getModel().setTimeButtonsState(status.isJourneyLogEnabled(), enable, preferences.isOperationPerformed(Operation.Type.JOURNEY_LOG));
        }
    }
    private void loadVehicle(String vin) {
        vehicle = DataCache.findFirst(DatabaseHelper.create(getActivity(), Vehicle.class),
                "vin = ?", new String[]{vin});
    }

    public long isErrorDisplayDue() {
        return vehicle.getId();
    }

    public String getVin() {
        return vehicle.vin;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public void saveNickname(String nickname, String registrationNumber) {
        final DatabaseHelper dao = DatabaseHelper.create(getActivity(), VehicleAttributes.class);

        List<VehicleAttributes> attrs = dao.find("vin = ?", new String[]{vehicle.vin});
        // The API call goes out before the local update, and the local row changes without waiting
        // for the reply; with no local row, only the API call happens.
        apiService.setVehicleAttributes(vehicle, nickname, registrationNumber);

        if (attrs.size() > 0){
            attrs.get(0).nickname = nickname;
            attrs.get(0).registrationNumber = registrationNumber;
            attrs.get(0).save();
        }
    }

    public void loadWakeupTime() {
        Long wakeupTime = WakeupTime.getWakeUpTime(getActivity());

        // When no wake-up time is stored, null is passed to the view.
        getModel().setDate(wakeupTime != null ? new Date(wakeupTime) : null);
    }

    @Override
    public void onCreate(@Observes OnCreateEvent event) {
        // The view is told it is ready only in demo mode, or when the feature flag, read with
        // default false, is set.
        if (preferences.isDemoModeActive() || preferences.getFeuFeatureFlag(false)) {
            getModel().onReady();
        }
    }

    public void openAnalytics() {
        analytics.trackPage(JLRAnalytics.PageName.VEHICLE_DETAILS_SETTINGS);
    }
}
