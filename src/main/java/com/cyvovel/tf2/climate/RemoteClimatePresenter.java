/*
 * Runs a remote climate screen that starts and stops either the engine or a heater, picks the mode
 * from the vehicle's service attributes, and keeps the view in step with the vehicle's status.
 * User start and stop requests come in through the EngineListener installed on the view and become
 * API calls. The outcomes come back through the onEvent and onEventMainThread handlers. These
 * handlers and the listener share the boolean flags and lastActionTime, so each handler's effect
 * depends on what the earlier ones set. While an action is in progress, a Timer polls the vehicle
 * status, and every status update goes through updateFromVehicleStatus.
 */
package com.cyvovel.tf2.climate;

import com.storage.db.DatabaseHelper;
import de.greenrobot.event.EventBus;
import android.content.Context;
import android.text.TextUtils;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.api.ApiErrorType;
import com.prireto.jaguar.app.models.AvailableService;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.RemainingRuntime;
import com.prireto.jaguar.app.models.RemoteClimateStatus;
import com.prireto.jaguar.app.models.ServiceStatus;
import com.prireto.jaguar.app.models.Vehicle;
import com.prireto.jaguar.app.models.VehicleAttributes;
import com.prireto.jaguar.app.models.VehicleStatus;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.util.CountryUtils;
import com.prireto.jaguar.util.DataCache;
import com.cyvovel.service.VehicleDataCache;
import com.cyvovel.tf2.app.error.ServiceErrorPresenter;
import com.cyvovel.tf2.app.vehicle.VehiclePair;
import com.cyvovel.tf2.events.OperationHolder;
import com.cyvovel.tf2.events.OperationResult;
import com.cyvovel.tf2.events.RemoteWakeupStatus;
import com.cyvovel.tf2.events.ServiceStatusBox;
import com.cyvovel.tf2.events.ServiceStatusCache;
import com.cyvovel.tf2.events.VehicleServicePair;
import com.cyvovel.tf2.events.VehicleStatusEvent;
import com.cyvovel.tf2.service.engine.listener.EngineListener;
import com.cyvovel.tf2.presenter.seatfold.view.SeatFoldControls;
import com.cyvovel.tf2.presenter.seatfold.view.VehicleScreen;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.LocalDateTime;

/**
 * Every handler below reads and rewrites the flag fields, so changing one handler's resets can
 * alter how the next incoming status is read.
 */
public class RemoteClimatePresenter extends EngineStatusPresenter {
    private static final String TAG = RemoteClimatePresenter.class.getSimpleName();

    private SeatFoldControls view;

    /**
     * Null means no polling; startPolling only creates a timer when this is null, and stopPolling
     * sets it back to null.
     */
    private Timer pollingTimer;
    /**
     * Set only when onPause cancelled a live timer, so onResume restarts polling that was actually
     * running and nothing else.
     */
    private boolean pollingPaused = false;

    /**
     * Set true by updateFromVehicleStatus when the vehicle reports remote start or an active
     * climate state and no stop was sent; otherwise reset to false. It decides whether the engine
     * button means start or stop.
     */
    private boolean running = false;
    /**
     * True from a start request until a result, a terminal vehicle event or the 60-second timeout
     * clears it.
     */
    private boolean initiatingAction = false;
    // Waiting for vehicle to switch to ENGINE_ON state.
    private boolean starting = false;
    // Waiting for API response to POST climate action
    private boolean awaitingStatus = false;
    /**
     * Set when a stop is sent, which keeps updateFromVehicleStatus from marking the action running
     * again until an ON service status or a key-off or engine-off state clears it.
     */
    private boolean stopped = false;
    /**
     * Mirrors RemoteWakeupStatus; while it is true most handlers return early and ignore incoming
     * statuses.
     */
    private boolean sleeping = false;
    /**
     * Selects the startHeater and stopHeater calls over the engine calls. It is reset in
     * loadVehicleStatus and decided in loadVehicleAttributes.
     */
    private boolean useRhon = false;

    /**
     * Time of the last start; null turns off the 60-second timeout check in the VehicleServicePair
     * handler.
     */
    private LocalDateTime lastActionTime;

    /**
     * Defaults to 1800 seconds, which is 30 minutes. It is replaced by the reported
     * CLIMATE_STATUS_REMAINING_RUNTIME in minutes times 60.
     */
    private int remainingRuntimeSeconds = 1800;

    private IPreferences preferences;

    public RemoteClimatePresenter(SeatFoldControls view, Context context, IPreferences preferences) {
        super(context);
        this.preferences = preferences;

        // The view must be bound before loading, because loadVehicleAttributes and the async
        // callback both call getClimateView.
        bindView(view);

        loadVehicleStatus();
    }

    /**
     * Attributes are loaded synchronously, so useRhon is settled before the cached status for the
     * selected VIN is looked up asynchronously. If no cached status is found, the view is left
     * unchanged.
     */
    private void loadVehicleStatus() {
        useRhon = false;
        loadVehicleAttributes(preferences.getSelectedVehicle());

        DataCache.findFirstAsync(DatabaseHelper.create(getAppContext(), VehicleStatus.class),
                "vin = ?",
                new String[]{preferences.getSelectedVehicleVin()},
                new DataCache.ItemCallback<VehicleStatus>() {
                    @Override
                    public void onResult(VehicleStatus status) {
                        if (status != null) {
                            updateFromVehicleStatus(status);
                            getClimateView().showSeatRow(computeRemainingRuntime(status));
                        }
                    }
                }
        );
    }

    /**
     * The listener's methods read and write the presenter's fields directly, so the view's buttons
     * always act on the current flags.
     */
    public void bindView(SeatFoldControls view) {
        this.view = view;

        this.view.setEngineListener(new EngineListener() {
            @Override
            public boolean isStartAllowed() {
                Vehicle vehicle = preferences.getSelectedVehicle();
                if (vehicle == null) {
                    timber.log.Timber.e("Unable to find Vehicle");
                    return false;
                }

                VehicleStatus vehicleStatus = DataCache.findFirst(DatabaseHelper.create(getAppContext(), VehicleStatus.class),
                        "vin = ?",
                        new String[]{vehicle.vin});

                if (vehicleStatus == null) {
                    return false;
                }

                if (vehicleStatus.isSunroofOpen() && !running) {
                    getClimateView().showError(getAppContext().getString(R.string.error_description_remote_climate_sunroof_open));
                    return false;
                }

                if (vehicleStatus.isCabOpen() && !running) {
                    getClimateView().showError(getAppContext().getString(R.string.error_description_remote_climate_cab_open));
                    return false;
                }

                return true;
            }

            @Override
            public boolean isStopAllowed() {
                return true;
            }

            @Override
            public void onResume() {
                if (pollingPaused) {
                    pollingPaused = false;
                    startPolling();
                }
            }

            @Override
            public void onPause() {
                if (pollingTimer != null) {
                    stopPolling();
                    pollingPaused = true;
                }
            }

            @Override
            public void onEngineEvent(String pin) {
                Vehicle vehicle = preferences.getSelectedVehicle();

                if (running) {
                    performPinAction(pin);
                } else {
                    if (useRhon) {
                        getApiClient().startHeater(vehicle, pin);
                    } else {
                        getApiClient().authenticateWithTargetTemperature(vehicle, pin);
                    }
                    getClimateView().showMoveHint();

                    lastActionTime = new LocalDateTime();
                    initiatingAction = true;
                    awaitingStatus = true;
                    starting = true;
                }
            }

            @Override
            public void onEngineStop() {
                // Uses the stored pin, so the stop works without asking for a new one.
                performPinAction(preferences.getPin());
            }

            // Does nothing unless running. Setting stopped keeps later vehicle statuses from
            // marking the action as running again.
            private void performPinAction(String pin) {
                Vehicle vehicle = preferences.getSelectedVehicle();

                if (running) {
                    if (useRhon) {
                        getApiClient().stopHeater(vehicle, pin);
                    } else {
                        getApiClient().stopEngine(vehicle, pin);
                    }
                    getClimateView().showPreparing();
                    stopped = true;
                }
            }
        });
    }

    public void onEvent(RemoteWakeupStatus event) {
        // Any state other than POLLING or SLEEPING clears sleeping, so normal handling resumes.
        switch (event.getState()) {
            case POLLING:
            case SLEEPING:
                sleeping = true;
                break;
            default:
                sleeping = false;
        }
    }

    public void onEventMainThread(ServiceStatusBox event) {
        timber.log.Timber.d("SuccessfulServiceStatusEvent " + event.getStatus());

        // While sleeping, only an OFF operation has an effect: it stops polling. Nothing else
        // changes.
        if (sleeping) {
            switch (event.getStatus().getOperationType()) {
                case ENGINE_OFF:
                case HEATER_OFF:
                    stopPolling();
                    break;
                default:
                    break;
            }
            return;
        }

        ServiceStatus serviceStatus = event.getStatus();

        switch (serviceStatus.getOperationType()) {
            // Both ON cases restart the flag cycle and polling. Only ENGINE_ON also resets
            // lastActionTime and clears the view.
            case ENGINE_ON:
                this.stopped = false;
                this.initiatingAction = true;
                this.starting = true;
                this.awaitingStatus = false;
                lastActionTime = new LocalDateTime();
                getClimateView().clear();
                startPolling();
                break;
            case HEATER_ON:
                this.stopped = false;
                this.initiatingAction = true;
                this.starting = true;
                this.awaitingStatus =false;
                startPolling();
                break;
            case ENGINE_OFF:
            case HEATER_OFF:
                // initiatingAction is read here before the lines below clear it, so the preparing
                // state shows only if an action was in progress.
                if (initiatingAction) {
                    getClimateView().showPreparing();
                }
                this.stopped = true;
                this.lastActionTime = null;
                this.initiatingAction =false;
                this.awaitingStatus =false;
                stopPolling();
                // Polling has just stopped, so one status fetch is still made to pick up the
                // vehicle's final state.
                requestStatusUpdate();
                break;
            default:
                break;
        }
    }

    private void requestStatusUpdate() {
        getApiClient().getSelectedVehicleStatus();
    }

    /**
     * Handled only for the selected vehicle's VIN. The terminal-event checks run in order, and
     * each one shows done plus a message and clears initiatingAction. A later check therefore sees
     * the cleared flag, and more than one message can be shown for a single event.
     */
    public void onEvent(VehicleServicePair event) {
        Vehicle vehicle = preferences.getSelectedVehicle();
        VehicleStatus vehicleStatus = event.getVehicleStatus();
        ServiceStatus serviceStatus = event.getServiceStatus();

        if (serviceStatus.getVehicleId().equals(vehicle.vin)) {

            if (serviceStatus.isEventTriggered("REMOTE_ENGINE_START_RUNTIME_EXPIRY")) {
                getClimateView().showDone();
                getClimateView().showMessage(getAppContext().getString(R.string.error_title_remote_climate),
                        getAppContext().getString(R.string.error_description_remote_climate_cycle_completed), true);
                this.lastActionTime = null;
                this.initiatingAction = false;
            }

            // This is a unknownFailure
            boolean failed = serviceStatus.isEventTriggered("REMOTE_ENGINE_START_FAILURE");
            // In heater mode, an OFF operating status counts as a failure only while starting and
            // initiatingAction are both set, that is, before the vehicle has reported the climate
            // running.
            boolean rhonFailed = this.useRhon && vehicleStatus.isStateValueEqualTo("CLIMATE_STATUS_OPERATING_STATUS", "OFF");
            if (failed || (rhonFailed && starting && initiatingAction)) {
                getClimateView().showDone();
                getClimateView().showMessage(getAppContext().getString(R.string.error_title_remote_climate),
                        getAppContext().getString(R.string.error_description_remote_climate_unkown_failure), true);
                this.lastActionTime = null;
                this.initiatingAction = false;
            }

            if (serviceStatus.isEventTriggered("TRANSITION_REMOTE_ENGINE_START_TO_NORMAL")) {
                getClimateView().showDone();
                getClimateView().showMessage(getAppContext().getString(R.string.error_title_remote_climate),
                        getAppContext().getString(R.string.error_description_remote_climate_start_using), true);
                this.lastActionTime = null;
                this.initiatingAction = false;
            }

            if (serviceStatus.isEventTriggered("LOW_FUEL_LEVEL")) {
                getClimateView().showDone();
                getClimateView().showMessage(getAppContext().getString(R.string.error_title_remote_climate),
                        getAppContext().getString(R.string.error_description_remote_climate_fuel_level_low), true);
                this.lastActionTime = null;
                this.initiatingAction = false;
            }

            timber.log.Timber.d("RVSEvent: initiatingAction:" + initiatingAction + " starting:" + starting + " running:" +
                    running + " VEHICLE_STATE_TYPE:" + vehicleStatus.getStateValue("VEHICLE_STATE_TYPE"));

            // Check if timed out
            if (initiatingAction && starting && this.lastActionTime != null &&
                    this.lastActionTime.plusSeconds(60).isBefore(new LocalDateTime())) {
                timber.log.Timber.w("Timeout!! 60 sec");
                getClimateView().showDone();
                getClimateView().showMessage(getAppContext().getString(R.string.error_title_remote_climate),
                        getAppContext().getString(R.string.error_title_remote_climate), true);
                this.lastActionTime = null;
                this.initiatingAction = false;
            }

            // starting is false here only after updateFromVehicleStatus has seen the climate
            // running. The message is left out when the user sent a stop or a start response is
            // still awaited.
            if (initiatingAction && !starting && (serviceStatus.isEventTriggered("ENGINE_OFF") ||
                    "KEY_REMOVED".equals(vehicleStatus.getStateValue("VEHICLE_STATE_TYPE")))) {

                if (!stopped && !awaitingStatus) {
                    getClimateView().showDone();
                    getClimateView().showMessage(getAppContext().getString(R.string.error_title_remote_climate),
                            getAppContext().getString(R.string.error_title_remote_climate), true);
                }
                initiatingAction = false;
                this.lastActionTime = null;
            }

            // Clears stopped once the vehicle reports a key-off or engine-off state, so a later
            // start can be shown as running again.
            if (!initiatingAction || serviceStatus.isEventTriggered("ENGINE_OFF")) {
                // done handling the action and event cycle or stopping
                if (vehicleStatus.hasVehicleStateType("KEY_REMOVED")
                        || vehicleStatus.hasVehicleStateType("KEY_ENGINE_OFF")
                        || vehicleStatus.hasVehicleStateType("KEY_ON_ENGINE_OFF")
                        || serviceStatus.isEventTriggered("ENGINE_OFF")) {

                    getClimateView().showDone();
                    this.stopped = false;
                }
            }

            // This runs last so that the flags cleared above decide how the new status is
            // displayed.
            updateFromVehicleStatus(vehicleStatus);
        }
    }

    /**
     * Statuses that arrive while sleeping are dropped entirely.
     */
    public void onEventMainThread(VehicleStatusEvent event) {
        if (sleeping) {
            return;
        }

        updateFromVehicleStatus(event.getVehicleStatus());
    }

    private void updateFromVehicleStatus(VehicleStatus vehicleStatus) {
        // Statuses for a different VIN are ignored, compared without case. If no VIN is selected,
        // every status is accepted.
        if (preferences.getSelectedVehicleVin() != null &&
                !preferences.getSelectedVehicleVin().equalsIgnoreCase(vehicleStatus.vin)) {
            timber.log.Timber.w("Status for not current vehicle! Ignore it.");
            return;
        }

        String runtime = vehicleStatus.getStateValue("CLIMATE_STATUS_REMAINING_RUNTIME");
        if (runtime != null) {
            // For example, "15" gives 900 seconds. A non-numeric value throws
            // NumberFormatException.
            remainingRuntimeSeconds = Integer.parseInt(runtime) * 60;
        } else {
            remainingRuntimeSeconds = 1800;
        }

        // The return value is discarded here; showSeatRow below computes it again.
        computeRemainingRuntime(vehicleStatus);

        // The value is only stored when reported, so a missing value leaves the earlier stored
        // runtime in place.
        if (runtime != null) {
            setRemainingRuntime(remainingRuntimeSeconds);
        }

        timber.log.Timber.d("updateBasedOnVehicleStatus initiatingAction:" + initiatingAction +
                " CLIMATE_STATUS_OPERATING_STATUS:" + vehicleStatus.getStateValue("CLIMATE_STATUS_OPERATING_STATUS") +
                " VEHICLE_STATE_TYPE:" + vehicleStatus.getStateValue("VEHICLE_STATE_TYPE"));
        // Shows done only when no action is in progress and the vehicle reports a key or engine
        // off state or climate OFF.
        if (!initiatingAction) {
            if (vehicleStatus.hasVehicleStateType("KEY_REMOVED")
                    || vehicleStatus.hasVehicleStateType("KEY_ENGINE_OFF")
                    || vehicleStatus.hasVehicleStateType("KEY_ON_ENGINE_OFF")
                    || vehicleStatus.isStateValueEqualTo("CLIMATE_STATUS_OPERATING_STATUS", "OFF")) {
                getClimateView().showDone();
            }
        }

        // In heater mode, an OFF status shows done even while an action is in progress.
        if (useRhon && vehicleStatus.isStateValueEqualTo("CLIMATE_STATUS_OPERATING_STATUS", "OFF")) {
            getClimateView().showDone();
        }

        getClimateView().showSeatRow(computeRemainingRuntime(vehicleStatus));
        getClimateView().setButtonsEnabled(vehicleStatus.isStateValueEqualTo("CLIMATE_STATUS_OPERATING_STATUS", "HEATING"));
        getClimateView().setSeatsFolded(vehicleStatus.isStateValueEqualTo("CLIMATE_STATUS_OPERATING_STATUS", "ENGINE_WARMING"));
        getClimateView().setPreparing(vehicleStatus.hasVehicleStateType("ENGINE_ON_REMOTE_START"));
        // During remote start, the progress indicator follows the REMOTE_CLIMATE alert; otherwise
        // it shows only while VENTING.
        if (vehicleStatus.hasVehicleStateType("ENGINE_ON_REMOTE_START")) {
            getClimateView().setProgressVisible(vehicleStatus.isAlertActive("REMOTE_CLIMATE"));
        } else {
            getClimateView().setProgressVisible(vehicleStatus.isStateValueEqualTo("CLIMATE_STATUS_OPERATING_STATUS", "VENTING"));
        }

        // Any active state marks the action running and posts a RemoteClimateStatus on the default
        // bus. After a stop was sent, this is skipped and running falls through to false.
        if (vehicleStatus.hasVehicleStateType("ENGINE_ON_REMOTE_START")
                || (vehicleStatus.isStateValueEqualTo("CLIMATE_STATUS_OPERATING_STATUS", "ENGINE_WARMING") ||
                vehicleStatus.isStateValueEqualTo("CLIMATE_STATUS_OPERATING_STATUS", "VENTING") ||
                vehicleStatus.isStateValueEqualTo("CLIMATE_STATUS_OPERATING_STATUS", "HEATING"))) {
            if (!stopped) {
                running = true;
                initiatingAction = true;
                starting = false;
                getClimateView().showProgress();
                EventBus.getDefault().post(new RemoteClimateStatus(true, true, false));
                return;
            }
        }
        running = false;
    }

    /**
     * Ignored while sleeping or for another vehicle. An ON status ends the pending start and shows
     * done. Then either the loading state or a service error is shown.
     */
    public void onEventMainThread(ServiceStatusCache event) {
        if (sleeping) {
            return;
        }

        Vehicle vehicle = preferences.getSelectedVehicle();
        ServiceStatus serviceStatus = event.getStatus();
        if (!serviceStatus.getVehicleId().equals(vehicle.vin)) {
            return;
        }

        switch (serviceStatus.getOperationType()) {
            case ENGINE_ON:
            case HEATER_ON:
                lastActionTime = null;
                this.initiatingAction = false;
                this.awaitingStatus = false;
                getClimateView().showDone();

                // The loading state is chosen only when the failures are exactly
                // VEHICLE_NOT_LOCKED and ALARM_NOT_SET; any extra failure shows the error message
                // instead.
                if (event.getStatus().hasFailureDescription(ServiceStatus.FailureDescription.VEHICLE_NOT_LOCKED) &&
                        event.getStatus().hasFailureDescription(ServiceStatus.FailureDescription.ALARM_NOT_SET) &&
                        event.getStatus().countFailureDescriptions() == 2) {

                    // The cutoff is 120 * 1000 = 120000 ms before now. A status stamped 90 s ago
                    // is after the cutoff and shows loading; one stamped 150 s ago shows nothing.
                    if (event.getStatus().getStatusTimestamp().after(new Date(System.currentTimeMillis() - 120 * 1000))) {
                        getClimateView().showLoading();
                    }
                } else {
                    String title = ServiceErrorPresenter.getErrorTitle(event.getStatus(), getAppContext());
                    String message = ServiceErrorPresenter.getErrorMessage(event.getStatus(), getAppContext());

                    // The message is shown only when both title and message are non-empty.
                    if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(message)) {
                        this.view.showMessage(title, message, true);
                    }
                }
                break;
            case ENGINE_OFF:
            case HEATER_OFF:
                lastActionTime = null;
                this.initiatingAction = false;
                this.awaitingStatus = false;
                break;
        }
    }

    public void onEventMainThread(OperationResult event) {
        // Results are dropped while sleeping, and also for an UNAUTHORIZED error that carries no
        // service error.
        if (sleeping || (ApiErrorType.UNAUTHORIZED.equals(event.getApiError()) && event.getServiceError() == null)) {
            return;
        }

        Operation operation = event.getOperation();
        if (operation.is(Operation.Type.AUTHENTICATE)) {
            // An authenticate result is unwrapped, so it is handled as the operation it carries.
            operation = (Operation) operation.getParameter(Operation.Parameter.OPERATION);
        }

        switch (operation.getType()) {
            case ENGINE_ON:
            case HEATER_ON:
                this.lastActionTime = null;
                this.initiatingAction = false;
                this.awaitingStatus = false;
                // SERVICE_ALREADY_STARTED leaves the view unchanged; every other start outcome
                // shows done.
                if (event.getApiError() != null && event.getApiError().equals(ApiErrorType.SERVICE_ALREADY_STARTED)) {
                    // Already started; nothing to show.
                } else {
                    getClimateView().showDone();
                }
                break;
            case ENGINE_OFF:
            case HEATER_OFF:
                this.lastActionTime = null;
                this.initiatingAction = false;
                this.awaitingStatus = false;
                getClimateView().showProgress();

                // stopped is cleared only when the vehicle was also running.
                if (running && stopped) {
                    stopped = false;
                }
                break;
        }
    }

    public void onEvent(OperationHolder event) {
        timber.log.Timber.d("SuccessfulOperationEvent " + event.getOperation());

        Vehicle vehicle = preferences.getSelectedVehicle();
        Operation operation = event.getOperation();
        switch (operation.getType()) {
            case GET_VEHICLE_ATTRIBUTES:
                // Reloading the attributes here lets useRhon follow fresh attributes. useRhon is
                // not reset first, so it keeps its old value if no service qualifies.
                loadVehicleAttributes(vehicle);
                break;
        }
    }

    /**
     * A service qualifies only when its enabled and capable values are exactly "true" and
     * CountryUtils allows it for this VIN. A qualifying REON entry sets false and stops the loop,
     * so it beats RHON whatever their order: RHON followed by REON still ends false.
     */
    private void loadVehicleAttributes(Vehicle vehicle) {
        if (vehicle != null) {
            String vin = vehicle.vin;
            VehicleAttributes attrs = VehicleDataCache.initialize(preferences).fetchVehicleAttributes(getAppContext(), vin);
            // Without attributes this returns before setHeaterVisible, so heater visibility stays
            // as it was.
            if (attrs == null) {
                return;
            }

            for (AvailableService service : attrs.availableServices) {
                if (service.serviceType.equals("REON") && service.serviceEnabled.equals("true") &&
                        service.vehicleCapable.equals("true") && CountryUtils.isServiceAllowed(vin, "REON")) {
                    this.useRhon = false;
                    break;
                } else if (service.serviceType.equals("RHON") && service.serviceEnabled.equals("true") &&
                        service.vehicleCapable.equals("true") && CountryUtils.isServiceAllowed(vin, "RHON")) {
                    this.useRhon = true;
                }
            }
            getClimateView().setHeaterVisible(useRhon);
        }
    }

    public SeatFoldControls getClimateView() {
        return view;
    }

    public void setRemainingRuntime(int remainingRuntime) {
        // The runtime is stored through RemainingRuntime with the app context, and
        // computeRemainingRuntime reads it back from there.
        RemainingRuntime.setRemainingRuntime(remainingRuntime, getAppContext());
    }

    @Override
    public VehicleScreen getStatusView() {
        return this.getClimateView();
    }

    private int computeRemainingRuntime(VehicleStatus vehicleStatus) {
        // In heater mode or during ENGINE_WARMING the runtime is a fixed 1800 seconds. Otherwise
        // the value stored through setRemainingRuntime is used.
        return (useRhon || vehicleStatus.isStateValueEqualTo("CLIMATE_STATUS_OPERATING_STATUS", "ENGINE_WARMING")) ?
                1800 : Integer.valueOf(RemainingRuntime.getRemainingRuntime(getAppContext()));
    }

    @SuppressWarnings("unused")
    // Used by Event bus
    public void onEvent(VehiclePair pair) {
        // Switching vehicle drops any pending action and polling, then reloads status and
        // attributes for the new selection.
        this.initiatingAction = false;
        this.lastActionTime = null;
        stopPolling();
        loadVehicleStatus();
    }

    private void startPolling() {
        // Does nothing if a timer already exists, so repeated ON statuses do not stack timers.
        if (pollingTimer == null) {
            getClimateView().showSeatRow(1800);

            pollingTimer = new Timer();
            // The first fetch runs 3 s after the start and then every 30 s on the Timer's own
            // thread. A tick is skipped when the API is not bound.
            pollingTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (isApiBound()) {
                        getApiClient().getSelectedVehicleStatus();
                    }
                }
            }, 3000, 30000);
        }
    }

    private void stopPolling() {
        // pollingPaused is cleared as well, so a stop during a pause keeps onResume from
        // restarting polling.
        if (pollingTimer != null) {
            pollingTimer.cancel();
        }

        pollingTimer = null;
        pollingPaused = false;
    }
}
