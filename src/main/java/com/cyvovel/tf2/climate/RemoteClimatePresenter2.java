/*
 * Drives a remote climate screen by turning vehicle status reports, service-operation updates and
 * event-bus events into one precondition state string, which it renders on a weakly held
 * ClimateView. User actions reach it through the EngineListener installed in attachView. That
 * listener starts or stops preconditioning or the engine through the API client and posts sticky
 * OperationRequest events. Responses come back through operationObserver, which is subscribed in
 * onEngineStarted and released in onEngineStopped, and through the onEventMainThread handlers;
 * these paths feed setPreconditionState, which weighs syncState, the pending command and the
 * incoming status before it updates the view. Mutable fields such as climateRunning, engineOn,
 * syncState, climateMode and commandHolder carry state between these paths, and while climate runs
 * a Timer keeps asking for status refreshes.
 */
package com.cyvovel.tf2.climate;

import com.storage.db.DatabaseHelper;
import de.greenrobot.event.EventBus;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.UiThread;

import rx.Observer;
import rx.Subscription;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.api.ApiErrorType;
import com.prireto.jaguar.app.JLRApplication;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.RemoteClimateStatus;
import com.prireto.jaguar.app.models.ServiceParameterKey;
import com.prireto.jaguar.app.models.ServiceStatus;
import com.prireto.jaguar.app.models.Vehicle;
import com.prireto.jaguar.app.models.VehicleAttributes;
import com.prireto.jaguar.app.models.VehicleStatus;
import com.prireto.jaguar.app.models.VehicleStatusSource;
import com.prireto.jaguar.app.models.ev.ElectricVehicle;
import com.prireto.jaguar.app.models.ev.PreconditionOperatingStatus;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.app.models.service.Command;
import com.prireto.jaguar.app.services.CommandErrorCode;
import com.prireto.jaguar.app.services.ServiceStorage;
import com.prireto.jaguar.util.DataCache;
import com.prireto.jaguar.util.DeviceInfo;
import com.prireto.jaguar.util.EvClimate;
import com.prireto.jaguar.widget.dialog.PinCodeDialog;
import com.cyvovel.service.VehicleDataCache;
import com.cyvovel.tf2.app.vehicle.VehiclePair;
import com.cyvovel.tf2.app.view.widget.RemoteClimateButton;
import com.cyvovel.tf2.events.BooleanHolder;
import com.cyvovel.tf2.core.events.ClimateRefreshEvent;
import com.cyvovel.tf2.core.events.DepartureSettingsEvent;
import com.cyvovel.tf2.events.OperationRequest;
import com.cyvovel.tf2.events.OperationResult;
import com.cyvovel.tf2.events.RemoteWakeupStatus;
import com.cyvovel.tf2.events.ServiceOperation;
import com.cyvovel.tf2.events.ServiceStatusCache;
import com.cyvovel.tf2.events.VehicleServicePair;
import com.cyvovel.tf2.service.engine.listener.EngineListener;
import com.cyvovel.tf2.presenter.seatfold.view.ClimateView;
import com.cyvovel.tf2.presenter.seatfold.view.VehicleScreen;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class RemoteClimatePresenter2 extends EngineStatusPresenter {

    private static final String TAG = RemoteClimatePresenter2.class.getSimpleName();

    /**
     * Fallback runtime of 1800 seconds. It is used when no remaining runtime is reported or the
     * value cannot be parsed, and as the seat-row runtime when the refresh timer is first created.
     */
    public static final int DEFAULT_RUNTIME_SECONDS = 30 * 60;

    /**
     * Result of getChargeReadiness; showBatteryWarning chooses between a start-charging prompt, a
     * seat icon and a plain message based on it.
     */
    private enum ChargeReadiness {SERVICE_NOT_AVAILABLE, NOT_CONNECTED, READY_TO_CHARGE, CHARGING, DEFAULT}

    /**
     * Holds at most one in-flight command built from a ServiceOperation. setPreconditionState
     * checks it to decide whether an incoming status may replace the displayed state while EV
     * climate is starting or stopping.
     */
    private static class PendingCommand {

        /**
         * Null means no command is pending; only setCommand fills it and only clearCommand empties
         * it.
         */
        private Command command = null;

        /**
         * Yields "START" or "STOP" only when the key is PRECONDITIONING and the value is exactly
         * one of those strings. Every other case gives "UNKNOWN": no command, a null value,
         * another value or another key.
         */
        String getCommandState() {
            String result = "UNKNOWN";
            if (command == null) {
                return result;
            }
            if (ServiceParameterKey.PRECONDITIONING.equals(command.getKey())) {
                String value = command.getValue();
                if (value != null) {
                    switch (value) {
                        case "START":
                            result = "START";
                            break;
                        case "STOP":
                            result = "STOP";
                            break;
                        default:
                            break;
                    }
                }
            }
            return result;
        }

        /**
         * checks if contained command is for engine
         * @return true, if ENGINE_ON or ENGINE_OFF command was received
         */
        boolean isEngineCommand() {
            boolean result = false;
            if (command != null) {
                // An operation type of null counts as not an engine command, the same as any type
                // other than ENGINE_ON or ENGINE_OFF.
                Operation.Type type = command.getOperationType();
                if (type != null) {
                    switch (type) {
                        case ENGINE_ON:
                        case ENGINE_OFF:
                            result = true;
                            break;
                        default:
                            result = false;
                            break;
                    }
                }
            }
            return result;
        }

        /**
         * checks if contained command is start or stop command
         * @return true, if preconditioning request was STOP or START.
         */
        public boolean isStartOrStopCommand() {
            boolean result = false;
            // Built on getCommandState, so a command under a key other than PRECONDITIONING never
            // counts as start or stop, even if its value reads START.
            switch (getCommandState()) {
                case "START":
                case "STOP":
                    result = true;
                    break;
                default:
                    break;
            }
            return result;
        }

        /**
         * Receive command. If there was previous command not completed command is not used.
         * @param operation command operation a becomes pending.
         */
        public void setCommand(ServiceOperation operation) {
            // The first command wins. While one is pending, later operations are dropped until
            // clearCommand runs; for example, a Started ENGINE_ON followed by a Running
            // PRESERVER_RANGE leaves the engine command in place.
            if (command == null) {
                command = Command.Builder.from(operation);
            }
        }

        /**
         * Reset pending command state.
         */
        public void clearCommand() {
            command = null;
        }
    }

    /**
     * Prefers the string parameter stored under the PRECONDITIONING key. If that is absent, a
     * PreconditioningState enum stored under the PRECONDITIONING operation parameter is turned
     * into its name. Any other object, or none, leaves null.
     */
    public static String getPreconditioningParam(ServiceOperation operation) {
        String param = operation.getParameterValue(ServiceParameterKey.PRECONDITIONING);
        if (param == null) {
            Object o = operation.getValue(Operation.Parameter.PRECONDITIONING);
            param = o instanceof VehicleStatus.PreconditioningState
                    ? ((VehicleStatus.PreconditioningState) o).name() : param;
        }
        return param;
    }

    /**
     * Supplied through setListener. The presenter toggles the busy and network-delay flags and
     * reads the delay flags to decide whether to resend a request or show the network-delay
     * message.
     */
    public interface ClimateListener {
        void setBusy(boolean isBusy);

        void setNetworkDelayed(boolean isNetworkDelayed);

        /**
         * Check whether the network delay state is active
         *
         * @return is active
         */
        boolean isNetworkDelayState();

        /**
         * Was displayed network delay message
         *
         * @return is show
         */
        boolean isNetworkDelayStateWasShown();
    }

    /**
     * Gives the base presenter the weakly held climate view as its status view; this is null once
     * the view has been collected.
     */
    @Override
    public VehicleScreen getStatusView() {
        return getView();
    }

    /**
     * SYNC_REON is set after a Successful ENGINE_ON and SYNC_REOFF after a Successful ENGINE_OFF.
     * While it is not NONE, setPreconditionState forces CONTACTING until the vehicle status shows
     * remote climate running (REON) or not running (REOFF).
     */
    private enum SyncState {
        SYNC_REON, SYNC_REOFF, NONE
    }

    /**
     * Set when a preconditioning start or stop is sent. Cleared on PRESERVER_RANGE success or
     * failure, timeouts, auth errors and unknown-host errors.
     */
    private boolean startRequested = false;
    private boolean stopRequested = false;
    /**
     * Timer to periodically refresh Vehicle Status
     */
    private Timer refreshTimer;
    /**
     * Vehicle is currently in Running state
     */
    private boolean climateRunning = false;

    /**
     * True while the remote wake-up state is POLLING or SLEEPING. During that time
     * ServiceStatusCache and VehicleStatusSource events are dropped, but VehicleServicePair
     * updates still go through.
     */
    private boolean ignoreStatusUpdates = false;

    /**
     * When set, the default runtime is used instead of the reported remaining runtime.
     */
    private boolean usesDefaultRuntime = false;
    /**
     * Optional, and every use is null-checked. Without a listener, startClimateSession and
     * startHeaterClimate always call the API and TimeoutOnSubscribe only clears the request flags.
     */
    private ClimateListener listener2;

    /**
     * Set on ENGINE_ON progress or success, on a PIN-confirmed engine start and on the
     * engine-running state. Cleared on failures, timeouts and the battery-inhibited states, and
     * those states show the battery warning only when it is false.
     */
    private boolean engineOn = false;

    /**
     * Held weakly so the presenter does not keep the screen alive; getView dereferences it on
     * every call.
     */
    private WeakReference<ClimateView> viewRef;
    /**
     * Last state accepted by setPreconditionState. isOldStatus compares incoming states against
     * it, and the engine listener and showBatteryWarning read it.
     */
    private String preconditionState;

    /**
     * Remaining runtime in seconds, as last derived by applyVehicleStatus.
     */
    private int runtimeSeconds = DEFAULT_RUNTIME_SECONDS;
    /**
     * Subscription handles filled by subscribeOperations and released by unsubscribeOperations.
     */
    private Subscription preserverRangeSubscription = null;
    private Subscription engineOnSubscription = null;
    private Subscription engineOffSubscription = null;
    /**
     * Supplies the selected vehicle and its VIN, plus the login and demo-mode flags.
     */
    private IPreferences preferences;

    /**
     * updateClimateMode picks ENGINE_ON_REMOTE_START when the vehicle reports that state type. In
     * that mode the displayed state becomes PRECLIMWITHENGINERUNNING and the runtime is read from
     * the climate-status key.
     */
    private enum ClimateMode {ENGINE_ON_REMOTE_START, DEFAULT}

    private ClimateMode climateMode = ClimateMode.DEFAULT;
    private final PendingCommand commandHolder = new PendingCommand();
    private SyncState syncState = SyncState.NONE;

    /**
     * Receives PRESERVER_RANGE, ENGINE_ON and ENGINE_OFF service operations. It maps their status
     * strings to flag changes, view updates and bus events.
     */
    private final Observer<ServiceOperation> operationObserver = new Observer<ServiceOperation>() {
        @Override
        public void onNext(ServiceOperation operation) {
            ServiceParameterKey key = operation.getParameterKey();
            // Heater-setting and priority-setting operations carry no climate state, so they are
            // skipped entirely.
            if (ServiceParameterKey.FUEL_FIRED_HEATER_SETTING != key && ServiceParameterKey.PRIORITY_SETTING != key) {
                String preconditioningStatus = getPreconditioningParam(operation);
                timber.log.Timber.d("onNext: " + operation.getType() + " : " + operation.getStatus()
                        + ", preconditioningStatusValue = " + preconditioningStatus);
                String state = operation.getStatus();
                stateSwitch:
                switch (state) {
                    // An in-progress operation becomes the pending command (only if none is
                    // pending) and the view shows CONTACTING. ENGINE_ON also marks the engine on
                    // and shows loading.
                    case "Started":
                    case "Running":
                        switch (operation.getType()) {
                            case ENGINE_ON:
                                engineOn = true;
                                getView().setLoading(true);
                                break;
                            default:
                                break;
                        }
                        commandHolder.setCommand(operation);
                        EventBus.getDefault().post(new ClimateRefreshEvent());
                        setPreconditionState("CONTACTING");
                        break;
                    // Failure rolls back the optimistic flags for each operation type. A failed
                    // ENGINE_OFF means the engine is still on, so engineOn goes back to true.
                    case "Failed":
                        switch (operation.getType()) {
                            case ENGINE_ON:
                                syncState = SyncState.NONE;
                                engineOn = false;
                                getView().setLoading(false);
                                break;
                            case PRESERVER_RANGE:
                                startRequested = false;
                                stopRequested = false;
                                break;
                            case ENGINE_OFF:
                                syncState = SyncState.NONE;
                                engineOn = true;
                                getView().setLoading(false);
                                break;
                            case VEHICLE_HEALTH_STATUS:
                                timber.log.Timber.w("Ignore VEHICLE_HEALTH_STATUS fail status!");
                                // This labelled break leaves the outer switch. A failed
                                // health-status request therefore skips the error message, state
                                // refresh and busy reset below.
                                break stateSwitch;
                            default:
                                break;
                        }
                        // Shared failure path: drop the pending command and the timer, recompute
                        // the state from cache, and request a fresh status when the API is bound.
                        commandHolder.clearCommand();
                        cancelRefreshTimer();
                        refreshPreconditionState();
                        if (isApiBound()) {
                            getApiClient().getSelectedVehicleStatus();
                        }
                        // showErrorMessage looks up the text. A message that matches none of its
                        // cases only hides the view's overlays.
                        showErrorMessage(operation.getMessage());
                        if (listener2 != null) {
                            listener2.setBusy(false);
                        }
                        break;
                    // Engine success is not treated as final. syncState is set so that
                    // setPreconditionState holds CONTACTING until the vehicle status confirms the
                    // change.
                    case "Successful":
                        switch (operation.getType()) {
                            case ENGINE_ON:
                                timber.log.Timber.w("Ignore SUCCESSFUL REON response, waiting for status changes...");
                                syncState = SyncState.SYNC_REON;
                                engineOn = true;
                                getView().setLoading(true);
                                commandHolder.setCommand(operation);
                                setPreconditionState("CONTACTING");
                                break;
                            case PRESERVER_RANGE:
                                startRequested = false;
                                stopRequested = false;
                                break;
                            case ENGINE_OFF:
                                timber.log.Timber.w("Ignore SUCCESSFUL REOFF response, waiting for status changes...");
                                syncState = SyncState.SYNC_REOFF;
                                engineOn = false;
                                climateRunning = false;
                                break;
                            default:
                                break;
                        }
                        // Success on any type ends the pending command and releases busy. The
                        // refresh event tells subscribers to reload climate data.
                        commandHolder.clearCommand();
                        if (listener2 != null) {
                            listener2.setBusy(false);
                        }
                        EventBus.getDefault().post(new ClimateRefreshEvent());
                        break;
                    // Authentication failure resets every flag, the sync state and the pending
                    // command, then shows the generic execution-failure text.
                    case "AuthError":
                        syncState = SyncState.NONE;
                        commandHolder.clearCommand();
                        engineOn = false;
                        climateRunning = false;
                        stopRequested = false;
                        startRequested = false;
                        if (listener2 != null) {
                            listener2.setBusy(false);
                        }
                        showErrorMessage("genericError");
                        refreshPreconditionState();
                        break;
                    // Timeout first sets busy. A FAKE_TIMEOUT message leads to the network-delay
                    // message and leaves busy set; a real timeout clears busy inside
                    // handleTimeout.
                    case "Timeout":
                        stopRequested = false;
                        startRequested = false;
                        if (listener2 != null) {
                            listener2.setBusy(true);
                        }
                        if (CommandErrorCode.FAKE_TIMEOUT.equals(operation.getMessage())) {
                            handleFakeTimeout();
                            break;
                        }
                        handleTimeout();
                        break;
                    // The subscription timed out before any result. With a listener there are
                    // three outcomes. Network delay plus EV climate in progress marks the delay,
                    // showing its message once. EV climate in progress alone treats the operation
                    // as pending and shows CONTACTING. Anything else resets the UI.
                    case "TimeoutOnSubscribe":
                        stopRequested = false;
                        startRequested = false;
                        // "In progress" means EV climate is either starting or stopping.
                        boolean eccRunning = EvClimate.isEvClimateStarting() || EvClimate.isEvClimateStopping();
                        if (listener2 != null) {
                            boolean networkDelayState = listener2.isNetworkDelayState();
                            boolean networkDelayShown = listener2.isNetworkDelayStateWasShown();
                            timber.log.Timber.w("onNext: isNetworkDelayState:" + networkDelayState
                                    + " isNetworkDelayStateWasShown:" + networkDelayShown
                                    + " isECCrunning:" + eccRunning);
                            if (networkDelayState && eccRunning) {
                                timber.log.Timber.w("Network delayed state");
                                if (!networkDelayShown) {
                                    handleFakeTimeout();
                                }
                                listener2.setNetworkDelayed(true);
                                EventBus.getDefault().post(new BooleanHolder(true));
                                listener2.setBusy(true);
                                break;
                            }
                            if (eccRunning) {
                                timber.log.Timber.w("EV Climate is running");
                                commandHolder.setCommand(operation);
                                listener2.setBusy(false);
                                listener2.setNetworkDelayed(false);
                                setPreconditionState("CONTACTING");
                                EventBus.getDefault().post(new BooleanHolder(false));
                                break;
                            }
                            timber.log.Timber.w("Must reset UI");
                            listener2.setBusy(false);
                            listener2.setNetworkDelayed(false);
                            EventBus.getDefault().post(new ClimateRefreshEvent());
                        }
                        break;
                    // Unrecognised status strings are only logged.
                    default:
                        timber.log.Timber.e(TAG, "Unknown state:" + state);
                        break;
                }
            }
        }

        @Override
        public void onCompleted() {
        }

        // Errors are only logged. Under the Rx contract an observer gets nothing more on that
        // subscription after onError, so updates stop until subscribeOperations runs again.
        @Override
        public void onError(Throwable e) {
            timber.log.Timber.e("observer onError");
        }
    };

    /**
     * attachView must run before loadVehicleStatus because the load callback renders through
     * getView.
     */
    public RemoteClimatePresenter2(ClimateView view, Context context, IPreferences preferences) {
        super(context);

        this.preferences = preferences;
        attachView(view);
        loadVehicleStatus();
    }

    /**
     * Replaces any earlier listener; passing null turns off all listener callbacks.
     */
    public void setListener(ClimateListener listener2) {
        this.listener2 = listener2;
    }

    /**
     * An already-started PRESERVER_RANGE error shows an unable-to-start message and posts
     * BooleanHolder(false). An unknown-host AUTHENTICATE error resets the flags and the pending
     * command without showing a message. Other combinations are ignored.
     */
    public void onEventMainThread(OperationResult operationResult) {
        timber.log.Timber.e("Error event: " + operationResult.getApiError() + " " + operationResult.getOperation().getType());
        Operation.Type operation = operationResult.getOperation().getType();
        switch (operation) {
            case PRESERVER_RANGE:
                if (ApiErrorType.SERVICE_ALREADY_STARTED == operationResult.getApiError()) {
                    getView().showMessage(getAppContext().getString(R.string.ev_climate_error_title_remote_climate),
                            getAppContext().getString(R.string.error_tsp_precondition_desc_unableToStart), true);
                    EventBus.getDefault().post(new BooleanHolder(false));
                    break;
                }
                break;
            case AUTHENTICATE:
                if (ApiErrorType.UNKNOWN_HOST_EXCEPTION == operationResult.getApiError()) {
                    engineOn = false;
                    climateRunning = false;
                    startRequested = false;
                    stopRequested = false;
                    if (commandHolder != null) {
                        commandHolder.clearCommand();
                    }
                    if (listener2 != null) {
                        listener2.setBusy(false);
                    }
                    refreshPreconditionState();
                    break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Real timeout. climateRunning is cleared before showErrorMessage, so its "timeout" case picks
     * the start-timeout text.
     */
    private void handleTimeout() {
        engineOn = false;
        climateRunning = false;
        commandHolder.clearCommand();
        if (listener2 != null) {
            listener2.setBusy(false);
        }
        showErrorMessage("timeout");
        refreshPreconditionState();
    }

    /**
     * Same reset as handleTimeout, but it shows the network-delay message and does not touch the
     * listener's busy flag.
     */
    private void handleFakeTimeout() {
        engineOn = false;
        climateRunning = false;
        commandHolder.clearCommand();
        showErrorMessage("fake_timeout");
        refreshPreconditionState();
    }

    /**
     * Only creates a timer when none exists, so the running-state branches of setPreconditionState
     * can call it on every update. The first refresh is requested after 3 s and then every 30 s,
     * on the Timer's own background thread, and only while the API is bound.
     */
    private void startRefreshTimer() {
        if (refreshTimer == null) {
            getView().showSeatRow(DEFAULT_RUNTIME_SECONDS);
            refreshTimer = new Timer();
            refreshTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (isApiBound()) {
                        getApiClient().scheduleStatusRefresh();
                    }
                }
            }, 3000, 30000);
        }
    }

    /**
     * Cancels and forgets the timer so the next startRefreshTimer schedules a new one. With no
     * timer it only assigns null.
     */
    private void stopRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = null;
    }

    /**
     * Same effect as stopRefreshTimer; the failure and engine-stop paths use it.
     */
    private void cancelRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = null;
    }

    /**
     * Recomputes the state from cached data on each tick the base presenter delivers.
     */
    @Override
    public void onTimerTick() {
        refreshPreconditionState();
    }

    /**
     * In engine-remote-start mode the state is fixed. Otherwise the cached vehicle status is
     * passed through ServiceStorage.updateVehicleStatus and its precondition operating status is
     * derived. Either way it goes through setPreconditionState, so the sync and pending-command
     * rules still apply.
     */
    private void refreshPreconditionState() {
        String status;
        switch (climateMode) {
            case ENGINE_ON_REMOTE_START:
                status = "PRECLIMWITHENGINERUNNING";
                break;
            default:
                VehicleDataCache cache = VehicleDataCache.initialize(preferences);
                VehicleStatus vehicleStatus = cache.getVehicleStatus(getAppContext());
                ServiceStorage storage = ServiceStorage.getInstance();
                status = ElectricVehicle.getPreconditionOperatingStatus(storage.updateVehicleStatus(vehicleStatus));
                break;
        }
        setPreconditionState(status);
    }

    /**
     * Always hides the view's overlays first, then shows a titled message only when errorType maps
     * to a string. For example, "hvacTimeout" shows the execution-failure text and an unlisted
     * type shows nothing.
     */
    private void showErrorMessage(@NonNull String errorType) {
        int resId = 0;
        getView().hideAll();
        String title = getAppContext().getString(R.string.ev_climate_error_title_remote_climate);
        switch (errorType) {
            case "conditionsNotCorrect":
                resId = R.string.ev_error_message_conditions_not_correct;
                break;
            case "conflictWithOnboardChange":
                resId = R.string.ev_error_message_conflict_with_onboard_change;
                break;
            case "notAllowed":
                resId = R.string.ev_error_message_not_allowed;
                break;
            case "incorrectState":
                resId = R.string.ev_error_message_incorrect_state;
                break;
            case "parameterOutOfRange":
                resId = R.string.ev_error_message_parameter_out_of_range;
                break;
            case "timeout":
            case "StartTimeout":
                // The wording depends on climateRunning at call time: true gives the stop-timeout
                // text, false gives the start-timeout text.
                resId = climateRunning ? R.string.ev_climate_error_message_timeout_stop_climate
                        : R.string.ev_climate_error_message_timeout_start_climate;
                break;
            case "fake_timeout":
                resId = R.string.ev_error_message_network_delay;
                break;
            case "genericError":
            case "executionFailure":
            case "NegativeAcknowledge":
            case "hvacTimeout":
                resId = R.string.ev_error_message_execution_failure;
                break;
            default:
                break;
        }
        // A zero resource id means no case matched, so nothing is shown beyond the earlier
        // hideAll.
        if (resId != 0) {
            getView().showMessage(title, getAppContext().getString(resId), true);
        }
    }

    /**
     * Climate can be prohibited by a running remote engine start, service mode, sleep mode, alarm states,
     * no connectivity and pending engine/heater/lock/seat fold/charge profile service calls.
     *
     * @return returns true if climate start is allowed:
     */
    private boolean canStartClimate() {
        // Uses the cached status. Without one the check returns false and shows no message.
        VehicleStatus vs = VehicleDataCache.getInstance().getVehicleStatus(getAppContext());
        if (vs == null) {
            return false;
        }

        // The checks run in priority order and only the first matching reason is reported. For
        // example, a vehicle in service mode that is also alarming shows the service-mode message.
        int errorMsg = 0;
        // A vehicle in remote engine start only blocks here while the presenter is still in
        // DEFAULT mode.
        if (vs.hasVehicleStateType("ENGINE_ON_REMOTE_START")
                && ClimateMode.DEFAULT.equals(climateMode)) {
            errorMsg = R.string.ev_alert_message_engine_running;
        } else if (vs.isServiceMode()) {
            errorMsg = R.string.ev_alert_message_service_mode;
        } else if (((JLRApplication) getAppContext().getApplicationContext()).getVehicleUpdatingState().isSleeping()) {
            errorMsg = R.string.ev_alert_message_sleep_mode;
        } else if (vs.isAlarmState(VehicleStatus.SecurityAlarmState.ALARM_ALARMING)) {
            errorMsg = R.string.ev_alert_message_alarm_active;
        } else if (!DeviceInfo.isNetworkConnected()) {
            errorMsg = R.string.ev_alert_message_no_connectivity;
        } else if (ServiceStorage.getInstance().isServiceActive(Operation.Type.ENGINE_OFF)) {
            errorMsg = R.string.ev_alert_message_remote_engine_climate_stopping;
        } else if (ServiceStorage.getInstance().isServiceActive(Operation.Type.ENGINE_ON)) {
            errorMsg = R.string.ev_alert_message_remote_engine_climate_starting;
        } else if (ServiceStorage.getInstance().isServiceActive(Operation.Type.HEATER_OFF)) {
            errorMsg = R.string.ev_alert_message_remote_heater_climate_stopping;
        } else if (ServiceStorage.getInstance().isServiceActive(Operation.Type.HEATER_ON)) {
            errorMsg = R.string.ev_alert_message_remote_heater_climate_starting;
        } else if (ServiceStorage.getInstance().isServiceActive(Operation.Type.REMOTE_DOOR_LOCK)) {
            errorMsg = R.string.ev_alert_message_vehicle_locking;
        } else if (ServiceStorage.getInstance().isServiceActive(Operation.Type.REMOTE_DOOR_UNLOCK)) {
            errorMsg = R.string.ev_alert_message_vehicle_unlocking;
        } else if (ServiceStorage.getInstance().isServiceActive(Operation.Type.REMOTE_SEAT_FOLD)) {
            errorMsg = R.string.ev_alert_message_seat_fold;
        } else if (ServiceStorage.getInstance().isServiceOngoing(Operation.Type.CHARGE_PROFILE)) {
            errorMsg = R.string.ev_charge_alert_message_charge_profile_service_running;
        }
        boolean ret = true;
        // A zero id means every check passed, so true is returned and no message appears.
        if (errorMsg != 0) {
            String title = getAppContext().getString(R.string.ev_climate_error_title_remote_climate);
            String description = getAppContext().getString(errorMsg);
            getView().showMessage(title, description, true);
            ret = false;
        }
        return ret;
    }

    /**
     * Resets usesDefaultRuntime, then loads the stored status for the selected VIN asynchronously.
     * A null result leaves the view untouched; otherwise the callback applies the status and
     * redraws the seat row with its runtime.
     */
    private void loadVehicleStatus() {
        usesDefaultRuntime = false;
        DataCache.<VehicleStatus>findFirstAsync(DatabaseHelper.create(getAppContext(), VehicleStatus.class), "vin = ?", new String[]{preferences.getSelectedVehicleVin()}, new DataCache.ItemCallback<VehicleStatus>() {
            @Override
            public void onResult(VehicleStatus status) {
                if (status != null) {
                    timber.log.Timber.w("setEvPreconditionState 1");
                    applyVehicleStatus(status);
                    getView().showSeatRow(getRuntimeForSource(status));
                }
            }
        });
    }

    /**
     * Stores the view weakly and installs the EngineListener that routes the view's user actions
     * into this presenter. Calling it again replaces both.
     */
    public void attachView(ClimateView view) {
        viewRef = new WeakReference<>(view);
        viewRef.get().setEngineListener(new EngineListener() {
            @Override
            public boolean isStartAllowed() {
                // Reads the status synchronously from the database for the selected VIN, and no
                // stored status blocks the start. An open sunroof or cab blocks only while climate
                // is not running, so a running session is not held back by them.
                Vehicle vehicle = preferences.getSelectedVehicle();
                VehicleStatus vs = DataCache.<VehicleStatus>findFirst(DatabaseHelper.create(getAppContext(), VehicleStatus.class), "vin = ?", new String[]{vehicle.vin});
                boolean returnValue = true;
                if (vs == null) {
                    returnValue = false;
                } else if (vs.isSunroofOpen() && !climateRunning) {
                    getView().showError(getAppContext().getString(R.string.error_description_remote_climate_sunroof_open));
                    returnValue = false;
                } else if (vs.isCabOpen() && !climateRunning) {
                    getView().showError(getAppContext().getString(R.string.error_description_remote_climate_cab_open));
                    returnValue = false;
                }
                return returnValue;
            }

            // Runs the same checks as a climate start, including the message for whichever reason
            // blocks.
            @Override
            public boolean isStopAllowed() {
                return canStartClimate();
            }

            // Asks for a PIN; entering it starts the engine.
            @Override
            public void onResume() {
                showForceStartDialog();
            }

            // Requests FORCE_ON charge-now for the selected vehicle, then dismisses the view.
            @Override
            public void onPause() {
                getApiClient().setChargeNow(preferences.getSelectedVehicle(), "FORCE_ON");
                getView().dismiss();
            }

            // If climate is running, the action goes to proceedWithStart. Otherwise a
            // battery-too-low state shows the battery warning, and any other state starts
            // preconditioning.
            @Override
            public void onEngineEvent(String advice) {
                if (climateRunning) {
                    proceedWithStart();
                } else if (PreconditionOperatingStatus.Wrapper.isBatteryLevelTooLow(preconditionState)) {
                    showBatteryWarning(R.string.ev_climate_error_title_battery_too_low);
                } else {
                    startClimateSession();
                }
            }

            @Override
            public void onEngineStop() {
                proceedWithStart();
            }

            // Engine-backed climate (remote-start mode, or a state that requires the engine) needs
            // a PIN and stops the engine. Otherwise startHeaterClimate sends a preconditioning
            // stop.
            private void proceedWithStart() {
                if (climateMode == ClimateMode.ENGINE_ON_REMOTE_START || PreconditionOperatingStatus.Wrapper.requiresEngine(preconditionState)) {
                    showContinueDialog();
                } else {
                    startHeaterClimate();
                }
            }
        });
    }

    /**
     * On PIN entry, the PRESERVER_RANGE subscription in ServiceStorage is dropped and the UI
     * switches to contacting with engineOn true before the start request. Cancelling only clears
     * loading.
     */
    private void showForceStartDialog() {
        getView().showPinDialog(new PinCodeDialog.PinEntryListener() {
            @Override
            public void onPinEntered(String pin) {
                ServiceStorage.getInstance().unsubscribeService(Operation.Type.PRESERVER_RANGE);
                climateRunning = false;
                engineOn = true;
                setPreconditionState("CONTACTING");
                getView().setLoading(true);
                getApiClient().startEngine(preferences.getSelectedVehicle(), pin);
            }

            @Override
            public void onPinCancelled() {
                getView().setLoading(false);
            }
        });
    }

    /**
     * PIN-confirmed engine stop that shows only CONTACTING up front; cancelling changes nothing.
     */
    private void showContinueDialog() {
        getView().showPinDialog(new PinCodeDialog.PinEntryListener() {
            @Override
            public void onPinEntered(String pin) {
                setPreconditionState("CONTACTING");
                Vehicle currentVehicle = preferences.getSelectedVehicle();
                getApiClient().stopEngine(currentVehicle, pin);
            }

            @Override
            public void onPinCancelled() {
            }
        });
    }

    /**
     * Starts preconditioning. Removing the cached PRESERVER_RANGE status means
     * onVehicleStatusUpdate, which in CONTACTING needs a finished service status, waits for a new
     * one instead of accepting the old one.
     */
    private void startClimateSession() {
        getView().setHeated(true);
        VehicleDataCache.getInstance().removeServiceStatus(Operation.Type.PRESERVER_RANGE);
        climateRunning = false;
        startRequested = true;
        stopRequested = false;
        setPreconditionState("CONTACTING");
        Vehicle currentVehicle = preferences.getSelectedVehicle();
        boolean isClimateRunning = EvClimate.isEvClimateStarting() || EvClimate.isEvClimateStopping();
        if (listener2 != null) {
            boolean isNetworkDelayState = listener2.isNetworkDelayState();
            if (isNetworkDelayState || isClimateRunning) {
                isClimateRunning = true;
            }
            // Busy is released before the delay check, so the listener is freed in both the resend
            // branch and the new-request branch.
            listener2.setBusy(false);
            // If a listener reports network delay or EV climate is already starting or stopping,
            // no new API call is made. Only the sticky START request and BooleanHolder(false) are
            // posted.
            if (isClimateRunning) {
                timber.log.Timber.w("ECC: is already running, don't create new request!");
                sendStartCommand(true);
                EventBus.getDefault().post(new BooleanHolder(false));
                return;
            }
        }
        getApiClient().startPreconditioning(currentVehicle);
        sendStartCommand(true);
    }

    /**
     * Mirrors startClimateSession for stopping: it calls stopPreconditioning and posts a sticky
     * STOP request. It also skips the API call while a listener reports delay or EV climate is in
     * progress.
     */
    private void startHeaterClimate() {
        getView().setHeated(false);
        VehicleDataCache.getInstance().removeServiceStatus(Operation.Type.PRESERVER_RANGE);
        startRequested = false;
        stopRequested = true;
        setPreconditionState("CONTACTING");
        Vehicle currentVehicle = preferences.getSelectedVehicle();
        boolean isClimateRunning = EvClimate.isEvClimateStarting() || EvClimate.isEvClimateStopping();
        if (listener2 != null) {
            boolean isNetworkDelayState = listener2.isNetworkDelayState();
            if (isNetworkDelayState || isClimateRunning) {
                isClimateRunning = true;
            }
            listener2.setBusy(false);
            if (isClimateRunning) {
                timber.log.Timber.w("ECC: is already running, don't create new request!");
                sendStopCommand(true);
                EventBus.getDefault().post(new BooleanHolder(false));
                return;
            }
        }
        getApiClient().stopPreconditioning(currentVehicle);
        sendStopCommand(true);
    }

    /**
     * Posted sticky, so subscribers that register later still get the latest request. The boolean
     * marks it as user-initiated.
     */
    private void sendStartCommand(boolean isUserAction) {
        EventBus.getDefault().postSticky(new OperationRequest(Operation.Type.PRESERVER_RANGE, isUserAction, ServiceParameterKey.PRECONDITIONING, "START"));
    }

    private void sendStopCommand(boolean isUserAction) {
        EventBus.getDefault().postSticky(new OperationRequest(Operation.Type.PRESERVER_RANGE, isUserAction, ServiceParameterKey.PRECONDITIONING, "STOP"));
    }

    /**
     * Derives readiness in this order: charge-profile service disabled, then no status or charging
     * not by wire, then the charge state. For example, WIRED with PAUSED gives READY_TO_CHARGE,
     * and WIRED with an unlisted state gives DEFAULT.
     */
    private ChargeReadiness getChargeReadiness() {
        ChargeReadiness cr = ChargeReadiness.DEFAULT;
        if (!isServiceEnabled(Operation.Type.CHARGE_PROFILE.getCode())) {
            // Service Not Available (Will show 'Battery too low' instead)
            cr = ChargeReadiness.SERVICE_NOT_AVAILABLE;
        } else {
            VehicleStatusSource vs = ServiceStorage.getInstance().getVehicleStatus();
            if (vs == null) {
                cr = ChargeReadiness.NOT_CONNECTED;
            } else {
                if (!"WIRED".equals(ElectricVehicle.getChargingMethod(vs))) {
                    cr = ChargeReadiness.NOT_CONNECTED;
                } else {
                    switch (ElectricVehicle.getChargeState(vs)) {
                        case "WAITINGTOCHARGE":
                        case "PAUSED":
                            cr = ChargeReadiness.READY_TO_CHARGE;
                            break;
                        case "CHARGING":
                            cr = ChargeReadiness.CHARGING;
                            break;
                        default:
                            if ("WIRED".equals(ElectricVehicle.getChargingMethod(vs))) {
                                cr = ChargeReadiness.DEFAULT;
                            } else {
                                cr = ChargeReadiness.NOT_CONNECTED;
                            }
                            break;
                    }
                }
            }
        }
        return cr;
    }

    /**
     * False when the vehicle attributes are not cached.
     */
    private boolean isServiceEnabled(String serviceName) {
        VehicleDataCache cache = VehicleDataCache.initialize(preferences);
        VehicleAttributes attributes = cache.getVehicleAttributes(getAppContext());
        return attributes == null ? false : attributes.isServiceEnabled(serviceName);
    }

    /**
     * The message title depends on climateRunning. READY_TO_CHARGE offers to start charging.
     * SERVICE_NOT_AVAILABLE and NOT_CONNECTED branch on preconditionState. DEFAULT and CHARGING
     * show the not-started battery text.
     */
    private void showBatteryWarning(@StringRes int titleResourceId) {
        int messageRes = climateRunning
                ? R.string.error_title_remote_climate
                : R.string.ev_climate_error_message_error_not_started;
        switch (getChargeReadiness()) {
            case READY_TO_CHARGE:
                getView().showStartChargingPrompt(titleResourceId);
                break;
            case SERVICE_NOT_AVAILABLE:
            case NOT_CONNECTED:
                VehicleDataCache cache = VehicleDataCache.getInstance();
                VehicleAttributes attributes = cache.getVehicleAttributes(getAppContext());
                // Missing attributes count as not battery-electric.
                boolean isBev = attributes != null && attributes.isBev();

                boolean requirement_engine = "PRECLIMREQUIRESENGINE".equals(preconditionState);
                // If the engine is required but cannot be used (battery-electric vehicle or
                // ENGINE_ON service disabled), the not-started message appears. With a usable
                // engine the seat icon is set instead, and PRECLIMINHIBITEDHVPOWER asks the user
                // to plug in.
                if (requirement_engine && (isBev || !isServiceEnabled(Operation.Type.ENGINE_ON.getCode()))) {
                    //fatal error
                    getView().showMessage(getStringResource(messageRes),
                            getStringResource(R.string.ev_climate_error_message_not_started_battery_too_low), true);
                } else {
                    if ("PRECLIMINHIBITEDHVPOWER".equals(preconditionState)) {
                        getView().showMessage(getStringResource(messageRes),
                                getStringResource(R.string.ev_climate_error_message_battery_too_low_cannot_continue_please_plug_in), true);
                    } else if (requirement_engine) {
                        getView().setSeatIcon(titleResourceId);
                    } else {
                        getView().showMessage(getStringResource(messageRes),
                                getStringResource(R.string.ev_climate_error_message_not_started_battery_too_low), true);
                    }
                }
                break;
            case DEFAULT:
            case CHARGING:
            default:
                getView().showMessage(getStringResource(messageRes),
                        getStringResource(R.string.ev_climate_error_message_not_started_battery_too_low), true);
                break;
        }
    }

    private String getStringResource(@StringRes int resId) {
        return getAppContext().getResources().getString(resId);
    }

    /**
     * POLLING and SLEEPING pause status handling; any other wake-up state resumes it.
     */
    public void onEventMainThread(RemoteWakeupStatus remoteWakeupStatus) {
        switch (remoteWakeupStatus.getState()) {
            case POLLING:
            case SLEEPING: {
                ignoreStatusUpdates = true;
                break;
            }
            default: {
                ignoreStatusUpdates = false;
                break;
            }
        }
    }

    /**
     * Acts only for the selected vehicle and only while updates are not ignored. An ENGINE_ON
     * status from the last 120000 ms whose failure reasons are exactly vehicle-not-locked and
     * alarm-not-set hides the running state. A PRESERVER_RANGE status triggers a climate refresh.
     */
    public void onEventMainThread(ServiceStatusCache event) {
        if (!ignoreStatusUpdates) {
            Vehicle currentVehicle = preferences.getSelectedVehicle();
            ServiceStatus serviceStatus = event.getStatus();
            if (currentVehicle != null && serviceStatus.getVehicleId().equals(currentVehicle.vin)) {
                switch (serviceStatus.getOperationType()) {
                    case ENGINE_ON:
                        if (event.getStatus().hasFailureDescription(ServiceStatus.FailureDescription.VEHICLE_NOT_LOCKED)
                                && event.getStatus().hasFailureDescription(ServiceStatus.FailureDescription.ALARM_NOT_SET)
                                && event.getStatus().countFailureDescriptions() == 2
                                && event.getStatus().getStatusTimestamp().after(new Date(System.currentTimeMillis() - 2 * 60 * 1000))) {
                            getView().hideRunningState();
                        }
                        break;
                    case PRESERVER_RANGE:
                        EventBus.getDefault().post(new ClimateRefreshEvent());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @UiThread
    public void onEventMainThread(DepartureSettingsEvent departureSettingsEvent) {
        if (preferences.isLoggedIn() && isApiBound()) {
            getApiClient().getDepartureTimers(preferences.getSelectedVehicle());
        } else {
            timber.log.Timber.e("Unable to handle DepartureSettingsEvent");
        }
    }

    /**
     * Not gated by ignoreStatusUpdates. Each triggered event hides the overlays before showing its
     * own message. The vehicle status is applied afterwards whenever the VIN matches.
     */
    public void onEventMainThread(VehicleServicePair pair) {
        Vehicle currentVehicle = preferences.getSelectedVehicle();
        ServiceStatus serviceStatus = pair.getServiceStatus();
        if (currentVehicle != null && serviceStatus.getVehicleId().equals(currentVehicle.vin)) {
            if (serviceStatus.isEventTriggered("REMOTE_ENGINE_START_RUNTIME_EXPIRY")) {
                getView().hideAll();
                getView().showMessage(getAppContext().getString(R.string.error_title_remote_climate),
                        getAppContext().getString(R.string.error_description_remote_climate_cycle_completed), true);
            }

            if (serviceStatus.isEventTriggered("TRANSITION_REMOTE_ENGINE_START_TO_NORMAL")) {
                getView().hideAll();
                getView().showMessage(getAppContext().getString(R.string.error_title_remote_climate),
                        getAppContext().getString(R.string.error_description_remote_climate_start_using), true);
            }

            if (serviceStatus.isEventTriggered("LOW_FUEL_LEVEL")) {
                getView().hideAll();
                getView().showMessage(getAppContext().getString(R.string.error_title_remote_climate),
                        getAppContext().getString(R.string.error_description_remote_climate_fuel_level_low), true);
            }

            timber.log.Timber.w("setEvPreconditionState RVS");
            onVehicleStatusUpdate(pair.getVehicleStatus());
        }
    }

    @UiThread
    public void onEventMainThread(VehicleStatusSource vehicleStatus) {
        // Status pushes for other vehicles, or any push while updates are ignored, change nothing.
        if (!ignoreStatusUpdates) {
            String vin = vehicleStatus.getVin();
            Vehicle currentVehicle = preferences.getSelectedVehicle();
            if (currentVehicle != null && vin.equals(currentVehicle.vin)) {
                timber.log.Timber.w("setEvPreconditionState VehicleStatusSource");
                onVehicleStatusUpdate(vehicleStatus.getVehicleStatus());
            } else {
                timber.log.Timber.w("setEvPreconditionState Ignore vin " + vin);
                // ignore status update for another vehicle
            }
        }
    }

    /**
     * Synchronized on the presenter. While CONTACTING, a status is applied only once the
     * PRESERVER_RANGE service status has finished: failed, timed out, or successful with the
     * vehicle status updated more than 2 s later. For example, success at T with a status at
     * T+1500 ms is ignored, while T+2500 ms is applied. With no cached service status nothing is
     * applied; in other states the status is applied directly.
     */
    synchronized private void onVehicleStatusUpdate(VehicleStatus vehicleStatus) {
        if ("CONTACTING".equals(preconditionState)) {
            VehicleDataCache pdc = VehicleDataCache.getInstance();
            ServiceStatus serviceStatus = pdc.getServiceStatus(Operation.Type.PRESERVER_RANGE);
            if (serviceStatus != null) {
                Date timestamp = new Date();
                timestamp.setTime(serviceStatus.getStatusTimestamp().getTime() + 2000);
                boolean isNewVHS = vehicleStatus.getLastUpdated().after(timestamp);
                if ((serviceStatus.isSuccessful() && isNewVHS) || serviceStatus.isFailed() || serviceStatus.isTimedOut()) {
                    timber.log.Timber.w("setEvPreconditionState 2");
                    applyVehicleStatus(vehicleStatus);
                } else {
                    timber.log.Timber.w("RVSEvent: Ignore! isNewVHS:" + isNewVHS + " lastKnown:" + serviceStatus.status);
                }
            } else {
                timber.log.Timber.w("setEvPreconditionState 4 ignored!");
            }
        } else {
            timber.log.Timber.w("setEvPreconditionState 3");
            applyVehicleStatus(vehicleStatus);
        }
    }

    /**
     * Converts remaining minutes to seconds, so "15" gives 900. A missing or non-numeric value
     * gives the 1800 s default.
     */
    private int parseRuntimeSeconds(VehicleStatusSource vehicleStatus) {
        int result = DEFAULT_RUNTIME_SECONDS;
        String rrt = getRemainingRuntime(vehicleStatus);
        if (rrt != null) {
            try {
                int min = Integer.parseInt(rrt);
                result = min * 60;
            } catch (NumberFormatException ignored) {
            }
        }
        return result;
    }

    /**
     * updateClimateMode must run first because climateMode picks both the runtime key and the
     * displayed state.
     */
    private void applyVehicleStatus(VehicleStatusSource vehicleStatus) {
        updateClimateMode(vehicleStatus);
        String opStatus = ElectricVehicle.getPreconditionOperatingStatus(vehicleStatus);

        // Remote-start mode always parses the runtime and shows loading. Default mode resets to
        // 1800 s for the idle, startup, partial-finish and grace states, and parses the runtime
        // for every other state.
        switch (climateMode) {
            case ENGINE_ON_REMOTE_START:
                runtimeSeconds = parseRuntimeSeconds(vehicleStatus);
                getView().setLoading(true);
                break;
            default:
                switch (opStatus) {
                    case "OFF":
                    case "STARTUP":
                    case "PRECLIMFINISHEDPARTIALPRECON":
                    case "PRECLIMGRACEPERIOD":
                        runtimeSeconds = DEFAULT_RUNTIME_SECONDS;
                        break;
                    default:
                        runtimeSeconds = parseRuntimeSeconds(vehicleStatus);
                        break;
                }
                break;
        }

        // The seat-row runtime, the priority-range lock and the fuel-fired-heater visibility all
        // come from the same status before the state is set.
        getView().showSeatRow(getRuntimeForSource(vehicleStatus));
        getView().setLocked(EvClimate.getPrioritizeRange(vehicleStatus.getVehicleStatus()));
        getView().setVisible(EvClimate.getFfhEnabled(vehicleStatus.getVehicleStatus()));
        switch (climateMode) {
            case ENGINE_ON_REMOTE_START:
                setPreconditionState("PRECLIMWITHENGINERUNNING");
                break;
            default:
                setPreconditionState(opStatus);
                break;
        }
    }


    /**
     * Returns null once the view has been collected; callers dereference the result directly.
     */
    public ClimateView getView() {
        return viewRef.get();
    }

    /**
     * The key depends on climateMode: the climate-status key in remote-start mode, the EV
     * precondition minutes key otherwise. A null status gives null.
     */
    @Nullable
    private String getRemainingRuntime(VehicleStatusSource vehicleStatus) {
        String ret;
        if (vehicleStatus == null) {
            ret = null;
        } else {
            switch (climateMode) {
                case ENGINE_ON_REMOTE_START:
                    ret = vehicleStatus.getStateValue("CLIMATE_STATUS_REMAINING_RUNTIME");
                    break;
                default:
                    ret = vehicleStatus.getStateValue("EV_PRECONDITION_REMAINING_RUNTIME_MINUTES");
                    break;
            }
        }
        return ret;
    }

    /**
     * Returns 1800 s when usesDefaultRuntime is set or the operating status is ENGINE_WARMING, and
     * the parsed remaining runtime otherwise. Because parsing depends on climateMode, the same
     * status can give a different result after a mode change.
     */
    private int getRuntimeForSource(VehicleStatusSource source) {
        return !usesDefaultRuntime && !source.isStateValueEqualTo("CLIMATE_STATUS_OPERATING_STATUS", "ENGINE_WARMING") ? Integer.valueOf(parseRuntimeSeconds(source)) : Integer.valueOf(1800);
    }

    /**
     * Selecting another vehicle reloads its stored status.
     */
    public void onEvent(VehiclePair vehiclePair) {
        loadVehicleStatus();
    }

    /**
     * Base-class hook that subscribes the observer and requests a refresh. Unless EV climate is
     * starting or stopping, it also clears busy and network delay.
     */
    @Override
    public void onEngineStarted() {
        subscribeOperations();
        EventBus.getDefault().post(new ClimateRefreshEvent());
        if (!(EvClimate.isEvClimateStarting() || EvClimate.isEvClimateStopping()) && listener2 != null) {
            listener2.setBusy(false);
            listener2.setNetworkDelayed(false);
        }
    }

    /**
     * Stops the periodic refresh and detaches the observer.
     */
    @Override
    public void onEngineStopped() {
        cancelRefreshTimer();
        unsubscribeOperations();
    }

    private void subscribeOperations() {
        preserverRangeSubscription = ServiceStorage.getInstance().subscribeToService(operationObserver, Operation.Type.PRESERVER_RANGE);
        engineOnSubscription = ServiceStorage.getInstance().subscribeToService(operationObserver, Operation.Type.ENGINE_ON);
        engineOffSubscription = ServiceStorage.getInstance().subscribeToService(operationObserver, Operation.Type.ENGINE_OFF);
    }

    /**
     * Skips handles that are null or already released.
     */
    private static void unsubscribeHandle(Subscription handle) {
        if (handle != null && !handle.isUnsubscribed()) {
            handle.unsubscribe();
        }
    }

    private void unsubscribeOperations() {
        unsubscribeHandle(preserverRangeSubscription);
        unsubscribeHandle(engineOnSubscription);
        unsubscribeHandle(engineOffSubscription);
    }

    /**
     * False when ServiceStorage has no vehicle status.
     */
    private boolean isRemoteClimateRunning() {
        VehicleStatusSource vs = ServiceStorage.getInstance().getVehicleStatus();
        return vs == null ? false : vs.isRemoteClimateRunning();
    }

    /**
     * Central state sink. It first resolves syncState: SYNC_REON clears once remote climate is
     * running, and SYNC_REOFF clears, hiding loading, once it is not.
     */
    private void setPreconditionState(@NonNull final String precon) {
        if (SyncState.NONE != syncState) {
            boolean running = isRemoteClimateRunning();
            if (running && syncState == SyncState.SYNC_REON) {
                timber.log.Timber.w("Remote climate is running:" + syncState);
                syncState = SyncState.NONE;
            } else if (!running && syncState == SyncState.SYNC_REOFF) {
                timber.log.Timber.w("Remote climate isn't running" + syncState);
                syncState = SyncState.NONE;
                getView().setLoading(false);
            }
        }

        String preconditionState = precon;
        // While a sync is still pending, the requested state is replaced with CONTACTING.
        if (SyncState.NONE != syncState) {
            timber.log.Timber.w(syncState + " -> climate contacting...");
            preconditionState = "CONTACTING";
        }

        // Java groups this as (no start/stop command and no engine command) OR CONTACTING OR (EV
        // climate neither starting nor stopping). So while a command is pending and EV climate is
        // in progress, only CONTACTING gets through.
        if (!commandHolder.isStartOrStopCommand() && !commandHolder.isEngineCommand()
                || "CONTACTING".equals(preconditionState)
                || !EvClimate.isEvClimateStarting() && !EvClimate.isEvClimateStopping()) {
            // UNKNOWN is applied before the isOldStatus check, so it is never rejected as old. It
            // resets the view, the button and the timer.
            if ("UNKNOWN".equals(preconditionState)) {
                climateRunning = false;
                this.preconditionState = "UNKNOWN";
                getView().setLoading(false);
                getView().showStatus(true, null);
                getView().setSeatPosition(false, 0);
                getView().hideSeat(0);
                stopRefreshTimer();
                getView().updateButton(RemoteClimateButton.ClimateState.UNKNOWN, true, 0);
            } else if (PreconditionOperatingStatus.Wrapper.isOldStatus(this.preconditionState, preconditionState)) {
                // ignore old precondition status
            } else {
                // Stored before the switch so later calls compare against it.
                this.preconditionState = preconditionState;
                getView().showPreconditionState(this.preconditionState);
                int runtime;
                // The runtime becomes a progress angle: 360 minus the remaining share of 1800 s,
                // or of 30 s in demo mode. For example, 900 s remaining gives 360 - 900*360/1800 =
                // 180. Without a status, 1800 is passed instead.
                VehicleStatusSource vs = ServiceStorage.getInstance().getVehicleStatus();
                if (vs == null) {
                    runtime = 1800;
                } else {
                    boolean isDemoModeEnabled = preferences.isDemoModeActive();
                    // remaining runtime as progress angle
                    runtime = 360 - getRuntimeForSource(vs) * 360 / (isDemoModeEnabled ? 30 : 1800);
                }
                timber.log.Timber.w("setEvPreconditionState:" + preconditionState);
                // Running states post RemoteClimateStatus with its second flag true, set
                // climateRunning and start the refresh timer; ended states post false and stop it.
                // ENGINEHEAT posts nothing, and unlisted states are only stored and shown.
                switch (preconditionState) {
                    case "STARTUP":
                        EventBus.getDefault().post(new RemoteClimateStatus(false, true, false));
                        climateRunning = true;
                        getView().setSeatPosition(false, R.string.ev_climate_label_text_climate_starting);
                        getView().hideSeat(1);
                        getView().showStatus(true, null);
                        startRefreshTimer();
                        getView().updateButton(RemoteClimateButton.ClimateState.RUNNING, true, runtime);
                        break;
                    // CONTACTING keeps climateRunning as it was. The button therefore shows
                    // CONTACTING_STOPPING while a running session is being stopped, and CONTACTING
                    // otherwise.
                    case "CONTACTING":
                        EventBus.getDefault().post(new RemoteClimateStatus(false, climateRunning, false));
                        getView().hideSeat(climateRunning ? 1 : 0);
                        getView().setSeatPosition(!climateRunning, climateRunning ? R.string.remote_climate_contacting : 0);
                        getView().showStatus(false, getAppContext().getResources().getString(R.string.remote_climate_contacting));
                        getView().updateButton(climateRunning ? RemoteClimateButton.ClimateState.CONTACTING_STOPPING : RemoteClimateButton.ClimateState.CONTACTING, true, runtime);
                        getView().showMoveHint();
                        break;
                    case "OFF":
                    case "PRECLIMFINISHEDPARTIALPRECON":
                    case "PRECLIMFINISHED":
                        EventBus.getDefault().post(new RemoteClimateStatus(false, false, false));
                        climateRunning = false;
                        getView().setLoading(false);
                        getView().setSeatPosition(false, 0);
                        getView().hideSeat(0);
                        getView().showStatus(true, null);
                        getView().updateButton(RemoteClimateButton.ClimateState.OFF, true, runtime);
                        stopRefreshTimer();
                        break;
                    case "PRECLIMINHIBITEDHVPOWER":
                    case "PRECLIMREQUIRESENGINE":
                        EventBus.getDefault().post(new RemoteClimateStatus(false, false, false));
                        // The battery warning appears only when climate was running and engineOn
                        // was false; afterwards engineOn is cleared either way.
                        if (climateRunning && !engineOn) {
                            showBatteryWarning(R.string.ev_climate_error_title_battery_too_low);
                        }
                        engineOn = false;
                        getView().setLoading(false);
                        climateRunning = false;
                        getView().setSeatPosition(false, 0);
                        getView().hideSeat(0);
                        getView().showStatus(true, null);
                        getView().updateButton(RemoteClimateButton.ClimateState.OFF, true, runtime);
                        stopRefreshTimer();
                        break;
                    case "PRECLIMHEAT":
                    case "PRECLIMCOOL":
                    case "PRECLIMVENT":
                    case "PRECLIM":
                        EventBus.getDefault().post(new RemoteClimateStatus(false, true, false));
                        climateRunning = true;
                        getView().setSeatPosition(false, R.string.ev_climate_label_text_climate_running);
                        getView().hideSeat(1);
                        getView().showStatus(true, null);
                        startRefreshTimer();
                        getView().updateButton(RemoteClimateButton.ClimateState.RUNNING, true, runtime);
                        break;
                    case "PRECLIMVENTANDBATTERYCOOLING":
                        EventBus.getDefault().post(new RemoteClimateStatus(false, true, false));
                        climateRunning = true;
                        getView().setSeatPosition(false, R.string.ev_climate_label_text_battery_cooling_climate_running);
                        getView().hideSeat(5);
                        getView().showStatus(true, null);
                        startRefreshTimer();
                        getView().updateButton(RemoteClimateButton.ClimateState.RUNNING, true, runtime);
                        break;
                    case "PRECLIMBATTERYCOOLING":
                        EventBus.getDefault().post(new RemoteClimateStatus(false, true, false));
                        climateRunning = true;
                        getView().setSeatPosition(false, R.string.ev_climate_label_text_battery_cooling);
                        getView().hideSeat(4);
                        getView().showStatus(true, null);
                        startRefreshTimer();
                        getView().updateButton(RemoteClimateButton.ClimateState.RUNNING, true, runtime);
                        break;
                    // Also sets engineOn. This is the state forced in remote-start mode.
                    case "PRECLIMWITHENGINERUNNING":
                        EventBus.getDefault().post(new RemoteClimateStatus(false, true, false));
                        climateRunning = true;
                        engineOn = true;
                        getView().setSeatPosition(false, R.string.ev_climate_label_text_engine_and_climate_running);
                        getView().hideSeat(3);
                        getView().showStatus(true, null);
                        startRefreshTimer();
                        getView().updateButton(RemoteClimateButton.ClimateState.RUNNING, true, runtime);
                        break;
                    case "ENGINEHEAT":
                        climateRunning = true;
                        getView().setSeatPosition(false, R.string.ev_climate_label_text_engine_warming_up);
                        getView().hideSeat(8);
                        getView().showStatus(true, null);
                        startRefreshTimer();
                        getView().updateButton(RemoteClimateButton.ClimateState.RUNNING, true, runtime);
                        break;
                    // Grace period counts as stopped: the timer ends and the button shows OFF, but
                    // with the at-target-temperature label.
                    case "PRECLIMGRACEPERIOD":
                        EventBus.getDefault().post(new RemoteClimateStatus(false, false, false));
                        climateRunning = false;
                        getView().setLoading(false);
                        getView().setSeatPosition(false, R.string.ev_climate_label_text_at_target_temperature);
                        getView().hideSeat(0);
                        getView().showStatus(true, null);
                        stopRefreshTimer();
                        getView().updateButton(RemoteClimateButton.ClimateState.OFF, true, runtime);
                        break;
                    case "FFH_IS_ACTIVE":
                        EventBus.getDefault().post(new RemoteClimateStatus(false, true, false));
                        climateRunning = true;
                        getView().setSeatPosition(false, R.string.ev_climate_label_text_climate_running_with_ffh);
                        getView().hideSeat(17);
                        getView().showStatus(true, null);
                        startRefreshTimer();
                        getView().updateButton(RemoteClimateButton.ClimateState.RUNNING, true, runtime);
                        break;
                    // The only state that shows ERROR with the button's second argument false.
                    case "PRECLIMINHIBITEDSYSTEMFAULT":
                        EventBus.getDefault().post(new RemoteClimateStatus(false, false, false));
                        climateRunning = false;
                        getView().setLoading(false);
                        getView().showStatus(true, null);
                        getView().setSeatPosition(false, 0);
                        getView().hideSeat(0);
                        stopRefreshTimer();
                        getView().updateButton(RemoteClimateButton.ClimateState.ERROR, false, runtime);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Checks whether timed climate is available for the selected vehicle.
     *
     * @return true if timed climate is available
     */
    public boolean isTimedClimateAvailable() {
        // False when the vehicle attributes are not cached.
        boolean action = false;
        VehicleAttributes vehicleAttributes = VehicleDataCache.getInstance().getVehicleAttributes(getAppContext());
        if (vehicleAttributes != null) {
            action = vehicleAttributes.isTimedClimate();
        }
        return action;
    }

    /**
     * Derives the climate mode from the vehicle state type.
     */
    private void updateClimateMode(@NonNull VehicleStatusSource status) {
        // The match ignores case, and a missing value falls back to DEFAULT.
        String vehicleStateType = status.getStateValue("VEHICLE_STATE_TYPE");
        if (vehicleStateType != null && vehicleStateType.equalsIgnoreCase("ENGINE_ON_REMOTE_START")) {
            climateMode = ClimateMode.ENGINE_ON_REMOTE_START;
        } else {
            climateMode = ClimateMode.DEFAULT;
        }
    }

    /**
     * Reports whether the fuel-fired-heater toggle is offered; false without cached attributes.
     */
    public boolean isFfhAvailable() {
        boolean action = false;
        VehicleAttributes vehicleAttributes = VehicleDataCache.getInstance().getVehicleAttributes(getAppContext());
        if (vehicleAttributes != null) {
            action = vehicleAttributes.isFFHToggleAvailable();
        }
        return action;
    }

}
