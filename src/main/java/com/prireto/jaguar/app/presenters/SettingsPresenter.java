/*
 * Presenter for the vehicle settings screen. It lists stored vehicles with their attributes, shows
 * the service-mode, transport-mode and journey-log switches, security-alert configuration and
 * subscription state, and switches the selected vehicle. Operation results from submit and
 * submitWithCallback redraw the affected vehicle row, and the detail controls are redrawn only
 * while exactly one vehicle is counted. Selecting a vehicle clears caches at once, applies the new
 * vehicle 500 ms later, and posts a ViehiclePair-style announcement on the EventBus as a
 * VehiclePair of new and previous vehicle.
 */
package com.prireto.jaguar.app.presenters;

import com.storage.db.DatabaseHelper;
import de.greenrobot.event.EventBus;
import android.os.Handler;

import com.google.inject.Inject;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.api.ApiErrorType;
import com.prireto.jaguar.api.RefreshStatusObserver;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.ServiceConfiguration;
import com.prireto.jaguar.app.models.TripGroup;
import com.prireto.jaguar.app.models.Vehicle;
import com.prireto.jaguar.app.models.VehicleAttributes;
import com.prireto.jaguar.app.models.VehicleStatus;
import com.prireto.jaguar.app.services.JLRAnalytics;
import com.prireto.jaguar.app.views.contracts.VehicleDetailsView;
import com.prireto.jaguar.util.CountryUtils;
import com.prireto.jaguar.util.DataCache;
import com.cyvovel.service.VehicleDataCache;
import com.cyvovel.tf2.app.vehicle.VehiclePair;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import roboguice.activity.event.OnActivityResultEvent;
import roboguice.activity.event.OnCreateEvent;
import roboguice.activity.event.OnResumeEvent;
import roboguice.event.Observes;

/**
 * Settings screen presenter: vehicle list, service and transport mode, vehicle selection.
 */
public class SettingsPresenter extends RefreshablePresenter<VehicleDetailsView> {

    private static final String TAG3 = "MainSettingsPresenter";

    @Inject
    JLRAnalytics analytics;

    /**
     * False until the first resume; the first resume shows vehicles with their selection state,
     * and later ones only refresh the rows.
     */
    boolean resumed = false;
    /**
     * Number of vehicles with attributes. It is set on create from all stored rows and recounted
     * by loadVehicleList.
     */
    int vehicleCount = 0;
    /**
     * Set to 0 by selectVehicle and back to 1 by refreshSubscriptions.
     */
    int refreshAllowed = 1;

    @Retention(RetentionPolicy.SOURCE)
    public
    @interface SettingsFlag {
    }

    public static final int MODE_ON = 1;
    public static final int MODE_OFF = 0;

    /**
     * Runs the delayed vehicle switch in selectVehicle.
     */
    private final Handler handler3 = new Handler();

    @Override
    public void submit(Operation operation) {
        super.submit(operation);

        switch (operation.getType()) {
            case REMOTE_VEHICLE_STATUS:
                // The VEHICLE parameter of the operation picks the row to redraw.
                updateVehicleFromOperation(operation);
                // Detail controls are redrawn only when there is a single vehicle.
                if (isErrorDisplayDue()) {
                    showVehicleDialogIfNeeded();
                }
                break;
            case SET_VEHICLE_ATTRIBUTES:
            case GET_VEHICLE_ATTRIBUTES:
                updateVehicleFromOperation(operation);
                if (isErrorDisplayDue()) {
                    showVehicleDialogIfNeeded();
                }
                break;
            case GET_SECURITY_ALERTS:
                // A security-alert result reloads the stored SA configuration.
                loadServiceConfiguration();
                break;

            case GET_VEHICLE_SUBSCRIPTIONS:
            case GET_VEHICLE_SUBSCRIBED_PACKAGES:
                refreshSubscriptions();
                break;
        }
    }

    protected void showVehicleDialogIfNeeded() {
        VehicleAttributes attributes = getCyvoVelService().getVehicleAttributes(getActivity());

        if (attributes != null) {
            getModel().showDateError(attributes.registrationNumber);
            getModel().showTimeError(attributes.nickname);
        }

        VehicleStatus status = getCyvoVelService().getVehicleStatus(getActivity());

        if (status != null) {
            // Switches are enabled only while no operation is in progress, and each one also gets
            // whether its own operation is running.
            boolean isUpdateEnabled = !preferences.isAnyOperationPerformed();

            getModel().setSaveButtonsState(status.getBooleanStateValue("SERVICE_MODE"),
                    isUpdateEnabled,
                    preferences.isOperationPerformed(Operation.Type.SERVICE_MODE));

            getModel().setDateButtonsState(status.getBooleanStateValue("TRANSPORT_MODE"),
                    isUpdateEnabled,
                    preferences.isOperationPerformed(Operation.Type.TRANSPORT_MODE));

            getModel().setTimeButtonsState(status.isJourneyLogEnabled(),
                    isUpdateEnabled,
                    preferences.isOperationPerformed(Operation.Type.JOURNEY_LOG));
        }
    }

    @Override
    public void submitWithCallback(Operation operation, ApiErrorType type) {
        // Network failures or timeouts while saving attributes get this screen's connection
        // message instead of the superclass handling.
        if (operation.any(Operation.Type.SET_VEHICLE_ATTRIBUTES)
                && (type == ApiErrorType.NETWORK_ERROR || type == ApiErrorType.COMMUNICATION_TIMED_OUT)) {
            String message = getActivity().getString(R.string.error_op_vehicle_details);
            String title = getActivity().getString(R.string.error_title_connection);
            getModel().showMessage(title, message, true);
        } else {
            super.submitWithCallback(operation, type);
        }

        // Unless the error is UNAUTHORIZED with an expired token, a failed security-alert change
        // reloads the stored configuration.
        if (type != ApiErrorType.UNAUTHORIZED || !operation.isTokenExpired()) {
            switch (operation.getType()) {
                case SET_SECURITY_ALERTS:
                    loadServiceConfiguration();
                    break;

                case GET_VEHICLE_SUBSCRIPTIONS:
                case GET_VEHICLE_SUBSCRIBED_PACKAGES:
                    refreshSubscriptions();
                    break;
            }
        }
    }

    private void refreshSubscriptions() {
        // Runs when a VIN is selected or refreshAllowed is nonzero. For example, after
        // selectVehicle set it to 0 and with no VIN selected, it is skipped; otherwise it allows
        // refreshes again and shows the time picker.
        if (preferences.getSelectedVehicleVin() != null || refreshAllowed != 0) {

            refreshAllowed = 1;

            getModel().showTimePicker();
        }
    }

    private void updateVehicleFromOperation(Operation operation) {
        // Needs a Vehicle as the VEHICLE parameter; the row is shown only when both the vehicle
        // and its attributes are found.
        String selectedVehicleVin = ((Vehicle) operation.getParameter(Operation.Parameter.VEHICLE)).vin;

        Vehicle vehicle = getCyvoVelService().getVehicleByVin(getActivity(), selectedVehicleVin);
        VehicleAttributes attributes = getCyvoVelService().fetchVehicleAttributes(getActivity(), selectedVehicleVin);

        if (vehicle != null && attributes != null) {
            getModel().showVehicle(vehicle, attributes);
        }
    }

    public void onCreateLoadCount(@Observes OnCreateEvent event) {
        DatabaseHelper vehicleDao = DatabaseHelper.create(getActivity(), Vehicle.class);
        DatabaseHelper.create(getActivity(), VehicleAttributes.class);

        // Counts all stored Vehicle rows, with no attributes filter.
        vehicleCount = vehicleDao.findAll().size();
    }

    public void onResumeRefresh(@Observes OnResumeEvent event) {

        // app_version is formatted with the version name from CountryUtils.
        getModel().showError(getActivity().getString(R.string.app_version, CountryUtils.getVersionName(getActivity())));

        // resumed is read before it is set, so only the first resume shows selection state.
        loadVehicleList(resumed);
        loadServiceConfiguration();
        resumed = true;

        if (apiService != null) {
            apiService.getWakeUpTime(preferences.getSelectedVehicle());
        } else {
            timber.log.Timber.w("Unable to getWakeUpStatus for OnResumeEvent, mService == null");
        }
    }

    private void loadVehicleList(boolean refresh) {
        List<Vehicle> vehicles = getCyvoVelService().getVehicles(getActivity());
        // Starts from all vehicles and subtracts those without attributes. For example, 3 vehicles
        // with one missing attributes leave 2.
        vehicleCount = vehicles.size();
        for (Vehicle vehicle : vehicles) {
            VehicleAttributes attributes = getCyvoVelService().fetchVehicleAttributes(getActivity(), vehicle.vin);

            if (attributes == null) {
                vehicleCount--;
                continue;
            }

            // False if no vehicle is selected.
            final boolean isSelectedVehicle = preferences.getSelectedVehicleVin() != null
                    && preferences.getSelectedVehicleVin().equals(vehicle.vin);

            if (refresh) {
                getModel().showVehicle(vehicle, attributes);
            } else {
                getModel().showVehicleWithState(vehicle, attributes, isSelectedVehicle);
            }
        }
    }

    private void loadServiceConfiguration() {
        // Looks up the SA configuration for the selected vehicle's VIN, so a vehicle must be
        // selected; without a stored row nothing changes.
        final ServiceConfiguration config =
                DataCache.findFirst(
                        DatabaseHelper.create(getActivity(), ServiceConfiguration.class),
                        "vin = ? AND serviceType = ?",
                        new String[]{preferences.getSelectedVehicle().vin, "SA"});

        if (config != null) {
            getModel().setLoading(config.isActive());
        }
    }

    public void onActivityResultRefresh(@Observes OnActivityResultEvent event) {
        // Only request code 0 with result code 1 reloads the list in refresh mode.
        if (event.getRequestCode() == 0) {
            if (event.getResultCode() == 1) {
                loadVehicleList(true);
            }
        }
    }

    public VehicleAttributes getVehicleAttributes(Vehicle vehicle) {
        return getCyvoVelService().fetchVehicleAttributes(getActivity(), vehicle.vin);
    }

    public void selectVehicle(final Vehicle vehicle) {
        // The view and caches change at once; the selection itself is applied 500 ms later on
        // handler3.
        getModel().showDatePicker();
        refreshAllowed = 0;

        DataCache.clear();
        TripGroup.cleanGroupsCache();

        handler3.postDelayed(new Runnable() {
            @Override
            public void run() {
                RefreshStatusObserver.getInstance(getActivity()).reset();


                // The previous selection is read before it is overwritten, so the posted pair
                // holds both vehicles; MainPresenter.onEvent(VehiclePair) handles this type.
                final Vehicle currentVehicle = preferences.getSelectedVehicle();
                preferences.setSelectedVehicle(vehicle);
                refresher.selectVehicle(vehicle);

                final VehicleDataCache vehicleCache = VehicleDataCache.initialize(preferences);
                vehicleCache.resetWakeupTime(getActivity());

                // announce the change from the previous to the new vehicle
                EventBus.getDefault().post(new VehiclePair(vehicle, currentVehicle));
            }
        }, 500);

    }

    public void switchToNextVehicle(boolean jourEnabled) {
        // Forwards jourEnabled with false to setSecurityAlerts.
        apiService.setSecurityAlerts(jourEnabled, false);
    }

    public boolean isErrorDisplayDue() {
        // True only for exactly one counted vehicle; 0 or 2 and more give false.
        return (vehicleCount == 1);

    }

    public void trackSettingsOpened() {
        // Reports the SETTINGS page to analytics.
        analytics.trackPage(JLRAnalytics.PageName.SETTINGS);
    }
}
