/*
 * Backs an ON/OFF settings screen for the transport mode, service mode or journey logging of one
 * vehicle. On creation it loads the vehicle by VIN and the operation type by ordinal from the
 * arguments, finishing the activity if either is missing. It then fills the view from the cached
 * vehicle status and service status. A toggle goes through requestChange, which either sends the
 * change or asks the view for a PIN, and then disables the switch. Later operation callbacks
 * (start, failure, error, completion) re-read the cache and enable the switch again.
 */
package com.prireto.jaguar.app.presenters;

import com.storage.db.DatabaseHelper;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.api.ApiErrorType;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.Operation.Type;
import com.prireto.jaguar.app.models.ServiceStatus;
import com.prireto.jaguar.app.models.Vehicle;
import com.prireto.jaguar.app.models.VehicleStatus;
import com.prireto.jaguar.app.services.JLRAnalytics;
import com.prireto.jaguar.app.views.contracts.OperationStatusView;
import com.prireto.jaguar.util.DataCache;
import com.cyvovel.tf2.errors.ServiceError;

import timber.log.Timber;

import roboguice.activity.event.OnCreateEvent;
import roboguice.event.Observes;

/**
 * Presenter for OperationStatusView which have a settings like behaviour - ON and OFF operation. Presenter want to first receive OnCreateEvent
 * so it can set vehicle and also chosen operation type:
 * Bundle bundle = new Bundle();
 * bundle.putString(VEHICLE_VIN, vehicleVin);
 * bundle.putInt(OPERATION_TYPE, opType.ordinal());
 */
public class SwitchSettingsPresenter extends RefreshablePresenter<OperationStatusView> {

    @Inject
    JLRAnalytics analytics;
    /**
     * Set in onCreateLoadSettings and left null if loading fails. submit checks for null before
     * using it.
     */
    Vehicle vehicle;
    /**
     * The one setting this screen toggles. The title, description, status lookups and analytics
     * all switch on it.
     */
    Type operationType;

    public void onCreateLoadSettings(@Observes OnCreateEvent event) {

        try {
            String vin = getStringArgument("SwitchSettingsActivity.vehicleVin", event.getSavedInstanceState());
            // Queries the cached Vehicle table by VIN, and no match leaves vehicle null.
            vehicle = DataCache.findFirst(DatabaseHelper.create(getActivity(), Vehicle.class), "vin = ?", new String[]{vin});

            if (vehicle == null) {
                Timber.e("Could not find any vehicle with vin" + vin + "  Close settings!");
                getActivity().finish();
                return;
            }
        } catch (KeyNotFoundException exception) {
            Timber.e("Vehicle Id not specified. Close settings!");
            getActivity().finish();
            return;
        }
        try {
            int index = getIntArgument("SwitchSettingsActivity.operationType", event.getSavedInstanceState());
            // The argument is the Type's ordinal, so reordering the enum changes which operation a
            // stored index selects.
            operationType = Type.values()[index];
        } catch (KeyNotFoundException exception) {
            Timber.d("Operation not specified.");
            getActivity().finish();
            return;
        }

        // refreshViews needs both vehicle and operationType, which is why every failure path above
        // returns first.
        refreshViews();
    }

    private void refreshViews() {
        getModel().showTitle(getTitle());
        getModel().showError(getTitle());
        getModel().showMessage(getDescription());
        // setLoading receives the cached on/off state of the setting. setEnabled receives whether
        // a service status row for this VIN and type is marked active.
        getModel().setLoading(isStatusActive());
        getModel().setEnabled(isServiceActive());
    }

    private boolean isServiceActive() {
        // The vehicleId column is matched against the VIN together with the type's code. A missing
        // row counts as inactive.
        ServiceStatus serviceStatus = DataCache.findFirst(DatabaseHelper.create(getActivity(), ServiceStatus.class), "vehicleId = ? AND serviceType = ?", new String[]{vehicle.vin, operationType.getCode()});
        return serviceStatus != null && serviceStatus.active;
    }

    private boolean isStatusActive() {

        VehicleStatus vehicleStatus = DataCache.findFirst(DatabaseHelper.create(getActivity(), VehicleStatus.class), "vin = ?", new String[]{vehicle.vin});
        // A missing status finishes the activity as a side effect but still returns false, so
        // callers go on updating the view.
        if (vehicleStatus == null) {
            Timber.d("Could not find the status for vehicle %s. Finishing activity", vehicle.vin);
            getActivity().finish();
            return false;
        } else
            switch (operationType) {
                case TRANSPORT_MODE:
                    return vehicleStatus.getBooleanStateValue("TRANSPORT_MODE");
                case SERVICE_MODE:
                    return vehicleStatus.getBooleanStateValue("SERVICE_MODE");
                case JOURNEY_LOG:
                    return vehicleStatus.isJourneyLogEnabled();
                default:
                    return false;
            }
    }

    public Type getOperationType() {
        return operationType;
    }

    private String getDescription() {
        switch (operationType) {
            case TRANSPORT_MODE:
                return getActivity().getString(R.string.vehicle_settings_ferry_mode_desc);
            case SERVICE_MODE:
                return getActivity().getString(R.string.vehicle_settings_service_mode_desc);
            case JOURNEY_LOG:
                return getActivity().getString(R.string.vehicle_settings_journeys_desc);
        }
        // Types other than the three settings get null here and in getTitle.
        return null;
    }

    private String getTitle() {
        switch (operationType) {
            case TRANSPORT_MODE:
                return getActivity().getString(R.string.vehicle_settings_ferry_mode_title);
            case SERVICE_MODE:
                return getActivity().getString(R.string.vehicle_settings_service_mode_title);
            case JOURNEY_LOG:
                return getActivity().getString(R.string.vehicle_settings_journeys);
        }
        return null;
    }

    public void requestChange(Type type, boolean newState) {
        // With a non-empty stored PIN the change is sent at once. Otherwise the view receives the
        // type and desired state through showOperationType.
        if (!TextUtils.isEmpty(preferences.getPin())) {
            sendOperation(type, newState, preferences.getPin());
        } else {
            getModel().showOperationType(type, newState);
        }
        // The switch is disabled on both paths and stays so until updateState or
        // onOperationStarted enables it again.
        getModel().setSwitchEnabled(false);
    }

    public void sendOperation(Type type, boolean newState, String pin) {
        // The type is marked as performed before dispatch. For types outside the three cases no
        // request is sent, but the mark is still set.
        preferences.setOperationPerformed(type, true);
        switch (type) {
            case TRANSPORT_MODE:
                apiService.setTransportMode(vehicle, pin, newState);
                break;
            case SERVICE_MODE:
                apiService.setServiceMode(vehicle, pin, newState);
                break;
            case JOURNEY_LOG:
                apiService.setJourneyLog(vehicle, pin, newState);
                break;
        }
    }

    /**
     * Only the three setting types enable the switch and refresh the loading state, and every
     * other type leaves the view untouched.
     */
    public void updateState(Type type) {
        switch (type) {
            case TRANSPORT_MODE:
            case SERVICE_MODE:
            case JOURNEY_LOG:
                getModel().setSwitchEnabled(true);
                getModel().setLoading(isStatusActive());
                break;
        }
    }

    public boolean hasPendingReconfiguration() {
        for (ServiceStatus s : DatabaseHelper.create(getActivity(), ServiceStatus.class).findAll()) {
            // Scans every cached service status, for any vehicle and not just this one, and
            // reports true on the first reconfiguration type that is active but not successful.
            if (s.getOperationType().isReconfigurationService() && s.active && !s.isSuccessful()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void submitWithError(Operation operation, ServiceError errorDescriptor) {
        super.submitWithError(operation, errorDescriptor);

        // The failed operation carries the real one under the OPERATION parameter, and that inner
        // type decides what updateState restores.
        Operation wrapper = (Operation) operation.getParameter(Operation.Parameter.OPERATION);
        updateState(wrapper.getType());
        getModel().showOperation(wrapper);
    }

    @Override
    public void submitWithCallback(Operation operation, ApiErrorType errorType) {
        super.submitWithCallback(operation, errorType);

        // An unauthorized error flagged as an expired auth token returns here, so the switch keeps
        // its current state.
        if (errorType == ApiErrorType.UNAUTHORIZED && (Boolean) operation.getParameter(Operation.Parameter.AUTH_TOKEN_EXPIRED)) {
            return;
        }

        Operation operationToCheck;
        // For an AUTHENTICATE operation the wrapped operation is the one checked. When nothing is
        // wrapped, nothing changes.
        if (operation.is(Type.AUTHENTICATE)) {
            operationToCheck = (Operation) operation.getParameter(Operation.Parameter.OPERATION);
            if (operationToCheck == null) return;
        } else {
            operationToCheck = operation;
        }

        Type type = operationToCheck.getType();
        // Only callbacks for this screen's own setting restore the switch.
        if (type == operationType) {
            updateState(operationType);
        }
    }

    @Override
    public void submit(Operation operation) {
        super.submit(operation);
        if (vehicle == null) {
            Timber.d("Vehicle is null, ignore operation");
        } else if (operation.getType() == Type.REMOTE_VEHICLE_STATUS && ((Vehicle) operation.getParameter(Operation.Parameter.VEHICLE)).vin.equals(vehicle.vin)) {
            refreshViews();
        }
    }

    @Override
    protected Vehicle getReconfiguredVehicle() {
        return vehicle;
    }

    @Override
    public void onOperationStarted(Type type) {
        super.onOperationStarted(type);
        if (type.isReconfigurationService()) {
            getModel().setSwitchEnabled(true);
            // Any reconfiguration start enables the switch and sets loading to the inverse of the
            // cached state. For example, a setting currently off gives loading true.
            getModel().setLoading(!isStatusActive());
            getModel().setEnabled(isServiceActive());
        }
    }

    @Override
    public void onOperationFailed(Type type, String errorMessage) {
        super.onOperationFailed(type, errorMessage);
        // A failed reconfiguration restores the switch only when its type is one of the three that
        // updateState handles.
        if (type.isReconfigurationService()) {
            updateState(type);
        }
    }

    @Override
    public void complete(Operation operation) {
        super.complete(operation);
        // Every completed operation goes through updateState, which ignores types other than the
        // three settings.
        updateState(operation.getType());
    }

    public void trackAnalytics() {
        // Records a page view for the current setting, and other types record nothing.
        switch (operationType) {
            case TRANSPORT_MODE:
                analytics.trackPage(JLRAnalytics.PageName.TRANSPORT_MODE_SETTINGS);
                break;
            case SERVICE_MODE:
                analytics.trackPage(JLRAnalytics.PageName.SERVICE_MODE_SETTINGS);
                break;
            case JOURNEY_LOG:
                analytics.trackPage(JLRAnalytics.PageName.JOURNEYS_SETTINGS);
                break;
        }
    }
}
