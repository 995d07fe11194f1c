/*
 * Shows an electric vehicle's departure timers on a DepartureTimersView and keeps that list in
 * step with a charge-profile service running on the vehicle. Timer settings come from the per-VIN
 * database cache on resume and after each GET_DEPARTURE_TIMERS submit. Live progress arrives
 * through EventBus events, the ServiceListener callbacks and the ServiceStorage subscription. User
 * actions (update, disable, delete) first check whether a charge-profile service may start, then
 * call the API and mark the affected timers in the view. The shared fields timeoutState,
 * deletedTimers and updatingTimers decide whether cached settings may overwrite the view and which
 * timers are re-marked after a reload; subscriptions last from onResume to onPause.
 */
package com.prireto.jaguar.app.presenters;

import com.storage.db.DatabaseHelper;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.UiThread;
import android.util.Pair;

import rx.Subscription;

import timber.log.Timber;

import com.prireto.jaguar.api.ApiErrorType;
import com.prireto.jaguar.app.models.DepartureTimers;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.ServiceParameterKey;
import com.prireto.jaguar.app.models.ServiceParameters;
import com.prireto.jaguar.app.models.ServiceStatus;
import com.prireto.jaguar.app.models.VehicleStatus;
import com.prireto.jaguar.app.models.ev.ElectricVehicle;
import com.prireto.jaguar.app.models.ev.PreconditionOperatingStatus;
import com.prireto.jaguar.app.models.service.ChargeProfileServiceObserver;
import com.prireto.jaguar.app.models.service.ServiceListener;
import com.prireto.jaguar.app.models.tariff.EventTime;
import com.prireto.jaguar.app.models.tariff.TariffSettings;
import com.prireto.jaguar.app.services.ServiceStorage;
import com.prireto.jaguar.app.views.contracts.DepartureTimersView;
import com.prireto.jaguar.app.views.custom.ChargeControlState;
import com.prireto.jaguar.util.DataCache;
import com.prireto.jaguar.util.EvClimate;
import com.cyvovel.service.VehicleDataCache;
import com.cyvovel.tf2.app.vehicle.VehicleSnapshot;
import com.cyvovel.tf2.app.error.StatusPresenter;
import com.cyvovel.tf2.app.error.VehicleUpdatePresenter;
import com.cyvovel.tf2.events.OperationEntry;
import com.cyvovel.tf2.events.OperationResult;
import com.cyvovel.tf2.events.ServiceOperation;
import com.cyvovel.tf2.events.ServiceStatusCache;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import roboguice.activity.event.OnCreateEvent;
import roboguice.activity.event.OnPauseEvent;
import roboguice.activity.event.OnResumeEvent;
import roboguice.event.Observes;

import static com.jaguar.incontrolremote.ch.R.string.error_description_communication_problem;
import static com.jaguar.incontrolremote.ch.R.string.error_description_network_poor;
import static com.jaguar.incontrolremote.ch.R.string.error_title_connection;
import static com.jaguar.incontrolremote.ch.R.string.ev_alert_message_climate_starting;
import static com.jaguar.incontrolremote.ch.R.string.ev_charge_error_message_conflicting_charge_request;
import static com.jaguar.incontrolremote.ch.R.string.ev_departure_error_message_generic_error;
import static com.jaguar.incontrolremote.ch.R.string.ev_departure_error_title_delete_selected_timer;
import static com.jaguar.incontrolremote.ch.R.string.ev_departure_error_title_delete_selected_timers;
import static com.jaguar.incontrolremote.ch.R.string.ev_departure_label_text_deleting_timer;
import static com.jaguar.incontrolremote.ch.R.string.ev_departure_label_title_timers;
import static com.prireto.jaguar.api.ApiErrorType.COMMUNICATION_TIMED_OUT;
import static com.prireto.jaguar.api.ApiErrorType.CONNECTION_TIMEOUT_EXCEPTION;
import static com.prireto.jaguar.api.ApiErrorType.NETWORK_ERROR;
import static com.prireto.jaguar.api.ApiErrorType.SERVICE_ALREADY_STARTED;
import static com.prireto.jaguar.api.ApiErrorType.UNAUTHORIZED;
import static com.prireto.jaguar.api.ApiErrorType.UNKNOWN_ERROR;
import static com.prireto.jaguar.api.ApiErrorType.UNKNOWN_HOST_EXCEPTION;

/**
 * Implements ServiceListener so the chargeProfileObserver built with this instance can report
 * charge-profile service progress back into the presenter.
 */
public class DepartureTimersPresenter2 extends NavigationPresenter<DepartureTimersView> implements ServiceListener {
    /**
     * In onServiceProgressChanged, any targeted timer whose timerIndex differs from this value
     * sets hasCustomIndex, which makes the parsed list become updatingTimers.
     */
    public static final int NEW_TIMER_INDEX = 50;
    private static final String DEPARTURE_TIMERS_NAME = "DepartureTimers";
    @NonNull
    private final ChargeProfileServiceObserver chargeProfileObserver = new ChargeProfileServiceObserver(this);
    /**
     * Control state titled with the timers label and passed to StatusPresenter in onCreate.
     * canProceed reads its enabled flag and message, and its defaultTitleResId titles every
     * conflicting-request error; both overrides are left with empty bodies.
     */
    private final ChargeControlState timerSelector = new ChargeControlState(ev_departure_label_title_timers){
        @Override
        public void onEnabled() {
        }
        @Override
        public void clearMessage() {
        }
    };
    /**
     * Created in onCreate and registered on the EventBus only between onResume and onPause, so
     * onCreate must run before the first resume.
     */
    private VehicleUpdatePresenter departureController;
    private StatusPresenter departureListener;
    @Nullable
    private Subscription serviceSubscription;
    /**
     * True after an app-side timeout that still carried timers. While set, applyTimerSettings
     * leaves the view alone and in-progress ServiceOperation events do not show timers; completion
     * events, updateTimer and a GET_DEPARTURE_TIMERS timeout clear it.
     */
    private boolean timeoutState;
    private VehicleStatus vehicleStatus;
    private ElectricVehicle electricVehicle;
    private List<DepartureTimers.DepartureTimer> pendingDeleteTimers;
    /**
     * Parsed timers from a progress update that held an untargeted timer; applyTimerSettings
     * removes them again from each reloaded list while VehicleDataCache still reports an
     * untargeted timer. Set back to null when the operation finishes.
     */
    private List<DepartureTimers.DepartureTimer> deletedTimers;
    /**
     * Parsed timers from a progress update with an OFF or non-new index timer; applyTimerSettings
     * adds them again after a reload while the departure-timer status is complete.
     */
    private List<DepartureTimers.DepartureTimer> updatingTimers;
    /**
     * Precondition operating statuses that make isPreconditionBlocked return true whatever the
     * range-preserving operation's state.
     */
    private String []preconditionBlockingStates = new String []{"CONTACTING", "STARTUP"};

    /**
     * Builds the two helpers that subscribeToServices registers, then loads the vehicle status
     * that canProceed and isErrorDisplayDue depend on.
     */
    public void onCreate(@Observes OnCreateEvent event) {
        departureController = new VehicleUpdatePresenter(getModel(), preferences);
        departureListener = new StatusPresenter(timerSelector, getActivity(), preferences);
        loadVehicleStatus();
    }

    @Override
    public void onResume(@Observes OnResumeEvent event) {
        super.onResume(event);
        // Subscribes before showing cached data so that progress events raised during the restore
        // below are not missed.
        subscribeToServices();
        DepartureTimers cachedTimerSettings = DataCache.findFirst(DatabaseHelper.create(getActivity(), DepartureTimers.class), "vin = ?",
                preferences.getSelectedVehicle().vin);
        // A missing cache row for the selected VIN leaves the view as it is; the service status
        // check below still runs.
        if (cachedTimerSettings != null) {
            applyTimerSettings(cachedTimerSettings.departureTimerSetting);
            getModel().refreshTimers();
        }
        // Reconciles a charge-profile status left in VehicleDataCache from before the pause; only
        // its first service parameter is examined.
        ServiceStatus chargeProfileOperationStatus = VehicleDataCache.getInstance().getServiceStatus(Operation.Type.CHARGE_PROFILE);
        if (chargeProfileOperationStatus != null) {
            // A complete status is replayed through onServiceProgressChanged with progress 1,
            // which that method processes because only 3 is skipped.
            if (VehicleDataCache.getInstance().isDepartureTimerStatusComplete()) {
                if (chargeProfileOperationStatus.serviceParameters != null && chargeProfileOperationStatus.serviceParameters.length > 0) {
                    if (ServiceParameterKey.DEPARTURETIMER_SETTINGS.name().equalsIgnoreCase(chargeProfileOperationStatus.serviceParameters[0].key)) {
                        onServiceProgressChanged(1, ServiceParameterKey.DEPARTURETIMER_SETTINGS, chargeProfileOperationStatus.serviceParameters[0].value);
                    }
                }
            } else {
                // An incomplete status is treated as stale: it is dropped from the cache, the
                // timeout flag is cleared and a fresh timer list is requested.
                if (chargeProfileOperationStatus.serviceParameters != null && chargeProfileOperationStatus.serviceParameters.length > 0) {
                    if (ServiceParameterKey.DEPARTURETIMER_SETTINGS.name().equalsIgnoreCase(chargeProfileOperationStatus.serviceParameters[0].key)) {
                        timeoutState = false;
                        VehicleDataCache.getInstance().removeServiceStatus(Operation.Type.CHARGE_PROFILE);
                        showVehicleDialogIfNeeded();
                    }
                }
            }
        }
    }

    @Override
    public void onPause(@Observes OnPauseEvent event) {
        super.onPause(event);
        // Balances subscribeToServices so no events reach the presenter while paused.
        unsubscribeFromServices();
    }

    @UiThread
    public void onEventMainThread(final ServiceStatusCache operationFinished) {
        if (operationFinished.getStatus().getOperationType().name().equals(Operation.Type.CHARGE_PROFILE.name())) {
            if (operationFinished.getStatus().serviceParameters != null) {
                for (ServiceParameters serviceParameters : operationFinished.getStatus().serviceParameters) {
                    if (ServiceParameterKey.DEPARTURETIMER_SETTINGS.name().equals(serviceParameters.key)) {
                        List<DepartureTimers.DepartureTimer> timers = VehicleDataCache.parseDepartureTimers(serviceParameters.value);
                        for (DepartureTimers.DepartureTimer timer : timers) {
                            if (timer.timerTarget == null) {
                                break;
                            }
                        }
                        // Clearing both marker lists stops applyTimerSettings from re-marking
                        // timers when the list requested by showVehicleDialogIfNeeded comes back.
                        timeoutState = false;
                        deletedTimers = null;
                        updatingTimers = null;
                        getModel().showEmpty3();
                        showVehicleDialogIfNeeded();
                    }
                }
            }
        }
    }

    /**
     * Handles charge-profile state changes that carry a departure-timer value; events without a
     * value are ignored entirely, including their final state.
     */
    @UiThread
    public void onEventMainThread(ServiceOperation operation) {
        if (Operation.Type.CHARGE_PROFILE == operation.getType()) {
            Timber.d("DT: ServiceStateChangedEvent " + operation);
            if (ServiceParameterKey.DEPARTURETIMER_SETTINGS == operation.getParameterKey() && operation.getParameterValue() != null) {
                List<DepartureTimers.DepartureTimer> timers = VehicleDataCache.parseDepartureTimers(operation.getParameterValue());
                for (DepartureTimers.DepartureTimer timer : timers) {
                    if (timer.timerTarget == null) {
                    }
                    // Each parsed timer is pushed to the view while the operation runs, unless a
                    // timeout has frozen the view.
                    if (operation.isInProgress() && !timeoutState) {
                        getModel().showTimer(timer);
                    }
                }
                // Failure and success end the operation the same way: flags cleared, empty state
                // shown and a fresh timer list requested.
                if (operation.isFailed() || operation.isSuccessful()) {
                    timeoutState = false;
                    deletedTimers = null;
                    updatingTimers = null;
                    getModel().showEmpty3();
                    showVehicleDialogIfNeeded();
                }
            }
        }
    }

    /**
     * Sets timeoutState directly; passing true freezes cached and in-progress timer updates until
     * something clears it.
     */
    public void switchToNextVehicle(boolean val) {
        timeoutState = val;
    }

    /**
     * Subscribes the observer to charge-profile services, then registers this presenter and both
     * helpers on the default EventBus, and finally lets departureListener register itself;
     * unsubscribeFromServices undoes each step.
     */
    private void subscribeToServices() {
        serviceSubscription = ServiceStorage.getInstance().subscribeToService(chargeProfileObserver, Operation.Type.CHARGE_PROFILE);
        EventBus eventBus = EventBus.getDefault();
        eventBus.register(this);
        eventBus.register(departureController);
        eventBus.register(departureListener);
        departureListener.register();
    }

    private void unsubscribeFromServices() {
        // serviceSubscription stays null if subscribeToServices never ran, so both checks guard
        // the unsubscribe.
        if (serviceSubscription != null && !serviceSubscription.isUnsubscribed()) {
            serviceSubscription.unsubscribe();
        }
        EventBus eventBus = EventBus.getDefault();
        eventBus.unregister(this);
        eventBus.unregister(departureController);
        eventBus.unregister(departureListener);
        departureListener.unregister();
    }

    @Override
    public void onNetworkLost() {
        super.onNetworkLost();
    }

    @Override
    public void onNetworkRestored() {
        super.onNetworkRestored();
        getModel().showSaved();
    }
    /**
     * Keeps vehicleStatus current for canProceed and isErrorDisplayDue; electricVehicle is rebuilt
     * only when the snapshot has a status, so a null status keeps the previous one.
     */
    @UiThread
    public void onEventMainThread(VehicleSnapshot snapshot) {
        vehicleStatus = snapshot.getStatus();
        if(vehicleStatus != null)
        {
            electricVehicle = new ElectricVehicle(vehicleStatus);
        }
    }

    /**
     * When logged in, asks the API for the selected vehicle's departure timers if the API service
     * is bound, and shows loading either way; when logged out it does nothing.
     */
    public void showVehicleDialogIfNeeded() {
        if (preferences.isLoggedIn()) {
            if(isApiBound()) {
                apiService.getDepartureTimers(preferences.getSelectedVehicle());
            }
            if(getModel() != null) {
                getModel().showLoading();
            }
        }
    }

    /**
     * Covers a resume that happened before the API bound, since showVehicleDialogIfNeeded skips
     * the request while unbound.
     */
    @Override
    protected void onApiConnected() {
        super.onApiConnected();
        if (preferences.isLoggedIn()) {
            showVehicleDialogIfNeeded();
            apiService.scheduleStatusRefresh();
        }
    }

    /**
     * Refreshes the timer list first, then handles network-type failures of GET_DEPARTURE_TIMERS
     * itself; every other operation or error, including CONNECTION_TIMEOUT_EXCEPTION, goes to the
     * base handler.
     */
    @Override
    public void submitWithCallback(Operation operation, ApiErrorType apiError) {
        getModel().refreshTimers();

        // Matches NETWORK_ERROR, COMMUNICATION_TIMED_OUT, UNKNOWN_ERROR and UNKNOWN_HOST_EXCEPTION
        // only; these show a connection-titled generic message and the saving state.
        if (operation.any(Operation.Type.GET_DEPARTURE_TIMERS) &&
                ((apiError == NETWORK_ERROR) || (apiError == COMMUNICATION_TIMED_OUT) || (apiError == UNKNOWN_ERROR) || (apiError == UNKNOWN_HOST_EXCEPTION))) {
            String getErrorTip = getActivity().getString(ev_departure_error_message_generic_error);
            String errorTitle = getActivity().getString(error_title_connection);
            getModel().showMessage(errorTitle, getErrorTip, true);
            getModel().showSaving();
        } else {
            super.submitWithCallback(operation, apiError);
        }

        if (apiError == UNAUTHORIZED) {
            if (operation.isTokenExpired()) {
            }
        }

    }

    /**
     * After base handling, a finished GET_DEPARTURE_TIMERS reloads the cached settings for the
     * selected VIN.
     */
    @Override
    public void submit(Operation operation) {
        super.submit(operation);

        if (operation.is(Operation.Type.GET_DEPARTURE_TIMERS)) {
            // While a charge-profile service runs and the timer control is enabled, the reload is
            // skipped so the in-progress marks are not overwritten by cached data.
            if(ServiceStorage.getInstance().isServiceInProgress(Operation.Type.CHARGE_PROFILE) && getModel().isTimerEnabled()){
                Timber.d("DT: Charge is still in progress dont reload timers!");
            }else {
                try {
                    DepartureTimers cachedTimerSettings = DataCache.findFirst(DatabaseHelper.create(getActivity(), DepartureTimers.class), "vin = ?",
                            preferences.getSelectedVehicle().vin);
                    if (cachedTimerSettings != null) {
                        applyTimerSettings(cachedTimerSettings.departureTimerSetting);
                        getModel().refreshTimers();
                    }
                }catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                }
            }
        }

    }

    /**
     * Shows the given settings and then reapplies the pending marks on top of them, so the marks
     * must come after showTimers. For example, with deletedTimers holding timer A and the cache
     * still listing A, showTimers lists A and removeTimers is applied to it again; in timeout
     * state only a log line is written.
     */
    private void applyTimerSettings(DepartureTimers.DepartureTimerSetting departureTimerSetting) {
        Timber.d("DT: onDepartureTimersUpdated " + departureTimerSetting.timers.size());
        if (timeoutState) {
            Timber.d("DT: Do not update timers, timeout state: " + timeoutState + " Del Timer in progress:" + VehicleDataCache.getInstance().hasUntargetedTimer());
        } else {
            getModel().showTimers(departureTimerSetting.timers);
            if (VehicleDataCache.getInstance().hasUntargetedTimer() && deletedTimers != null) {
                Timber.d("DT: markTimersAsDeleted " + deletedTimers.size());
                getModel().removeTimers(deletedTimers);
            }
            if (VehicleDataCache.getInstance().isDepartureTimerStatusComplete() && updatingTimers != null) {
                Timber.d("DT: markTimersAsUpdating " + updatingTimers.size());
                getModel().addTimers(updatingTimers);
            }
        }
    }

    @Override
    public void onServiceStarted(ServiceOperation status) {
        Timber.i("onServiceStarted event:" + status);
        getModel().showLoading();
    }

    @Override
    public void onServiceFinishedSuccessful(ServiceParameterKey key, String value) {
        Timber.i("DT: onServiceFinishedSuccessful");
        if (key != null && value != null) {
            if (ServiceParameterKey.DEPARTURETIMER_SETTINGS.toString().equals(key.name())) {
                getModel().showLoading();
                List<DepartureTimers.DepartureTimer> updatedTimers = VehicleDataCache.parseDepartureTimers(value);
                for (DepartureTimers.DepartureTimer timer : updatedTimers) {
                    timer.inProgress(true);
                    if (timer.timerTarget == null) {
                        timer.inProgress(true);
                    } else {
                        timer.timerType.value = !timer.timerType.key.equals(DepartureTimers.DepartureTimer.TimerType.TimerTypeEnum.OFF);
                    }
                }
                getModel().updateTimers(updatedTimers);
                getModel().hideLoading();
            }
        }
    }

    @Override
    public void onServiceFinishedWithError(@StringRes int statusErrorTitle, @StringRes int statusErrorDescription) {
        Timber.i("DT: onServiceFinishedWithError");
        showError(statusErrorTitle, statusErrorDescription);
    }

    @Override
    public void onServiceFinishedWithAuthError() {
        Timber.i("DT: onServiceFinishedWithAuthError");
        showError(ev_departure_label_title_timers, ev_departure_error_message_generic_error);
    }

    @Override
    public void onTimeoutNotification(@StringRes int statusTimeoutTitle, @StringRes int statusTimeoutDescription, ServiceParameterKey serviceParameterKey, String timersValue, boolean isAppFailed, boolean autoDismissMessage) {
        if (!autoDismissMessage) {
            Timber.i("DT: onTimeoutNotification key:" + serviceParameterKey + " value:" + timersValue);
            List<DepartureTimers.DepartureTimer> updatedTimers = VehicleDataCache.parseDepartureTimers(timersValue);
            if (updatedTimers.size() > 0 && isAppFailed) {

                // True when the first parsed timer has no departureTime.
                boolean hasDepartureTime = updatedTimers.get(0).departureTime == null;
                timeoutState = true;
                getModel().setTimersState(false, hasDepartureTime, updatedTimers, isAppFailed);
            } else {
                showError(ev_departure_label_title_timers, isAppFailed ? error_description_communication_problem : error_description_network_poor);
            }
        }
    }

    /**
     * Progress 3 is skipped; any other value with a departure-timer key parses the timers, flags
     * them in progress and sorts the update into a deletion or an update.
     */
    public void onServiceProgressChanged(int serviceProgressState, ServiceParameterKey key, String updatedTimersString) {
        Timber.i("DT: onServiceProgressChanged keyValue:" + updatedTimersString + " key:" + key + " progress:" + serviceProgressState);
        if (3 != serviceProgressState) {
            if (key != null && updatedTimersString != null) {
                if (ServiceParameterKey.DEPARTURETIMER_SETTINGS.toString().equals(key.name())) {
                    getModel().showLoading();
                    List<DepartureTimers.DepartureTimer> updatedTimers = VehicleDataCache.parseDepartureTimers(updatedTimersString);
                    boolean hasUntargetedTimer = false;

                    boolean hasOffMode = false;
                    boolean hasCustomIndex = false;
                    for (DepartureTimers.DepartureTimer timer : updatedTimers) {
                        timer.inProgress(true);
                        if (timer.timerTarget == null) {
                            timer.inProgress(true);
                            // A single untargeted timer makes the whole parsed list count as a
                            // deletion, targeted timers included.
                            hasUntargetedTimer = true;
                        } else {
                            if (timer.timerType.key.equals(DepartureTimers.DepartureTimer.TimerType.TimerTypeEnum.OFF)) {
                                hasOffMode = true;
                            }
                            if (timer.timerIndex != NEW_TIMER_INDEX) {
                                hasCustomIndex = true;
                            }
                            timer.timerType.value = !timer.timerType.key.equals(DepartureTimers.DepartureTimer.TimerType.TimerTypeEnum.OFF);
                        }
                    }
                    if (hasUntargetedTimer) {
                        deletedTimers = updatedTimers;
                        getModel().removeTimers(updatedTimers);
                    } else {
                        // For example, targeted timers with index 2 and a non-OFF key set
                        // hasCustomIndex, so the list is kept as updatingTimers; timers all at
                        // index 50 and not OFF leave updatingTimers unchanged.
                        if (hasOffMode || hasCustomIndex) {
                            updatingTimers = updatedTimers;
                            getModel().updateTimers(updatedTimers);
                        }
                        getModel().updateTimers(updatedTimers);
                    }
                }
            }
        }
    }
    /**
     * Resolves both string ids through the activity's resources and shows them with the third
     * argument set to true.
     */
    private void showError(@StringRes int titleId, @StringRes int messageId) {
        Resources resources = getActivity().getResources();
        String message = resources.getString(messageId);
        String title = resources.getString(titleId);
        getModel().showMessage(title, message, true);
    }

    /**
     * Delete path behind the confirm dialog. A running or conflicting charge-profile service shows
     * a conflict error; otherwise the timers are removed from the view before the API delete
     * request is sent.
     */
    private void saveTimers(List<DepartureTimers.DepartureTimer> timers) {
        ServiceStorage.StartResult result = ServiceStorage.getInstance().canStartService(Operation.Type.CHARGE_PROFILE,
                ServiceParameterKey.DEPARTURETIMER_SETTINGS, "");
        switch (result) {
            case SERVICE_ALREADY_RUNNING:
            case SERVICE_IN_CONFLICT_STAGE:
                showError(timerSelector.defaultTitleResId, ev_charge_error_message_conflicting_charge_request);
                break;
            default:
                getModel().showLoading();
                getModel().removeTimers(timers);
                apiService.deleteDepartureTimers(preferences.getSelectedVehicle(), timers);
                break;
        }
    }

    /**
     * Gate before a timer change, checked in order: timer control enabled, no conflicting
     * charge-profile service, precondition not blocked. The caller's title is used for the first
     * and last errors, while the conflict error always uses the timers title.
     */
    public boolean canProceed(int title) {
        if (!timerSelector.isEnabled()) {
            showError(title, timerSelector.getMessageResId());
            return false;
        }

        ServiceStorage.StartResult result = ServiceStorage.getInstance().canStartService(Operation.Type.CHARGE_PROFILE,
                ServiceParameterKey.DEPARTURETIMER_SETTINGS, "");
        switch (result) {
            case SERVICE_ALREADY_RUNNING:
            case SERVICE_IN_CONFLICT_STAGE:
                showError(ev_departure_label_title_timers, ev_charge_error_message_conflicting_charge_request);
                return false;
            default:
                String preconditionStatus = ElectricVehicle.getPreconditionOperatingStatus(vehicleStatus);
                if (isPreconditionBlocked(preconditionStatus)) {
                    int pcOperatingStatus = PreconditionOperatingStatus.Wrapper.getTitle(preconditionStatus);
                    // A zero title means the status has no mapped string, so the climate-starting
                    // message is shown instead; for example "STARTUP" with no mapping shows that
                    // message.
                    if (0 == pcOperatingStatus) {
                        pcOperatingStatus = ev_alert_message_climate_starting;
                    }
                    showError(title, pcOperatingStatus);
                    return false;
                }
                return true;
        }
    }

    /**
     * Blocked when a started range-preserving operation applies to the current vehicle status, or
     * when the status string is one of preconditionBlockingStates; a null status or null
     * vehicleStatus makes the matching part false.
     */
    private boolean isPreconditionBlocked(String preconditionStatus) {
        ServiceOperation serviceOperation = ServiceStorage.getInstance().getStatus(Operation.Type.PRESERVER_RANGE);
        return (serviceOperation != null
                && vehicleStatus != null
                && EvClimate.isOperationApplicable(vehicleStatus, serviceOperation) && serviceOperation.isStarted())
                || (preconditionStatus != null && Arrays.asList(preconditionBlockingStates).contains(preconditionStatus));
    }

    /**
     * Receives the sticky entry for a failed operation. For a charge-profile operation whose
     * parameter at position 3 is a timer, that timer is flagged failed and passed alone to
     * setTimersState.
     */
    public void onEvent(OperationEntry error) {

        Operation op = error.getOperation();
        Timber.d("ServiceAlredyStartedEvent " + op);
        if (op != null && op.getType().name().equals(Operation.Type.CHARGE_PROFILE.name())) {
            if (op.getParameters().valueAt(3) instanceof DepartureTimers.DepartureTimer) {
                // True when the charge-profile type at position 2 is anything other than
                // CREATE_DEPARTURE_TIMER.
                boolean isAdd = !Operation.ChargeProfileType.CREATE_DEPARTURE_TIMER.equals(op.getParameters().valueAt(2));
                DepartureTimers.DepartureTimer failedTimer = (DepartureTimers.DepartureTimer) op.getParameters().valueAt(3);
                failedTimer.isFailed = true;
                List<DepartureTimers.DepartureTimer> timers = new ArrayList<>();
                timers.add(failedTimer);
                getModel().setTimersState(true, isAdd, timers, false);
            }
        }
        // Removing the sticky event runs for every entry, so it is not delivered again when the
        // presenter registers on the next resume.
        EventBus.getDefault().removeStickyEvent(error);
    }

    /**
     * Shows a confirmation whose title is plural for more than one timer; the positive button
     * deletes the captured list through saveTimers and the negative button does nothing.
     */
    public void confirmDelete(final List<DepartureTimers.DepartureTimer> timers) {
        pendingDeleteTimers = timers;
        getModel().showConfirmDialog(ev_departure_label_text_deleting_timer, (timers.size() > 1) ?
                        ev_departure_error_title_delete_selected_timers : ev_departure_error_title_delete_selected_timer,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveTimers(timers);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }

    /**
     * Clearing timeoutState first lets progress and cached updates reach the view again for the
     * timer being saved.
     */
    public void updateTimer(final DepartureTimers.DepartureTimer timer) {
        timeoutState = false;
        saveTimer(timer);
    }

    /**
     * Mutates the caller's timer to key OFF with value true before sending it through the same
     * create request as an update.
     */
    public void disableTimer(final DepartureTimers.DepartureTimer timer) {
        timer.timerType.key = DepartureTimers.DepartureTimer.TimerType.TimerTypeEnum.OFF;
        timer.timerType.value = true;
        saveTimer(timer);
    }

    /**
     * Handles API failures by operation type on the main thread; types not listed below are
     * ignored.
     */
    public void onEventMainThread(OperationResult error) {
        Timber.e("DT: Error event: " + error.getApiError() + " " + error.getOperation().getType());
        Operation op = error.getOperation();
        switch (op.getType()) {
            case AUTHENTICATE:
                // Host or connection-timeout failures while authenticating fall back to the cached
                // timers, unless a timeout has frozen the view.
                if ((UNKNOWN_HOST_EXCEPTION == error.getApiError()) ||
                        (CONNECTION_TIMEOUT_EXCEPTION == error.getApiError())) {
                    DepartureTimers cachedTimerSettings1 = DataCache.findFirst(DatabaseHelper.create(getActivity(), DepartureTimers.class), "vin = ?",
                            preferences.getSelectedVehicle().vin);
                    if (cachedTimerSettings1 != null && !timeoutState) {
                        applyTimerSettings(cachedTimerSettings1.departureTimerSetting);
                        getModel().refreshTimers();
                    }
                }
                break;
            case GET_DEPARTURE_TIMERS:
                if ((UNKNOWN_HOST_EXCEPTION == error.getApiError()) ||
                        (CONNECTION_TIMEOUT_EXCEPTION == error.getApiError())) {

                    // Only acts while the timer control is enabled and the cached charge-profile
                    // status has timed out with departure-timer settings as its first parameter.
                    if (getModel().isTimerEnabled()) {
                        ServiceStatus departureTimerServiceStatus = VehicleDataCache.getInstance().getServiceStatus(Operation.Type.CHARGE_PROFILE);

                        if (departureTimerServiceStatus != null && departureTimerServiceStatus.serviceParameters != null && departureTimerServiceStatus.serviceParameters.length > 0) {

                            if (ServiceParameterKey.DEPARTURETIMER_SETTINGS.name().equalsIgnoreCase(departureTimerServiceStatus.serviceParameters[0].key) && departureTimerServiceStatus.isTimedOut()) {
                                Timber.d("DT: service timeouted, stop updating!");
                                // Abandons the timed-out operation: flag cleared, error shown,
                                // status dropped, empty state shown, then cached timers reapplied
                                // and the control resumed when a cache row exists.
                                timeoutState = false;
                                showError(ev_departure_label_title_timers, ev_departure_error_message_generic_error);
                                VehicleDataCache.getInstance().removeServiceStatus(Operation.Type.CHARGE_PROFILE);

                                DepartureTimers cachedTimerSettings = DataCache.findFirst(DatabaseHelper.create(getActivity(), DepartureTimers.class), "vin = ?",
                                        preferences.getSelectedVehicle().vin);
                                getModel().showEmpty3();
                                if (cachedTimerSettings != null) {

                                    applyTimerSettings(cachedTimerSettings.departureTimerSetting);
                                    timerSelector.resume();
                                    getModel().refreshTimers();
                                }
                            }
                        }
                    }
                }
                break;
            case CHARGE_PROFILE:
                // A charge-profile request refused because a service already started shows the
                // conflict error and requests a fresh list.
                if (SERVICE_ALREADY_STARTED == error.getApiError()) {
                    showError(timerSelector.defaultTitleResId, ev_charge_error_message_conflicting_charge_request);
                    getModel().showEmpty3();
                    showVehicleDialogIfNeeded();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Create and update path used by updateTimer and disableTimer. The same conflict check as
     * saveTimers runs first; otherwise the timer is shown before the API create request is sent.
     */
    private void saveTimer(DepartureTimers.DepartureTimer timer) {
        ServiceStorage.StartResult result = ServiceStorage.getInstance().canStartService(Operation.Type.CHARGE_PROFILE,
                ServiceParameterKey.DEPARTURETIMER_SETTINGS, "");
        switch (result) {
            case SERVICE_ALREADY_RUNNING:
            case SERVICE_IN_CONFLICT_STAGE:
                showError(timerSelector.defaultTitleResId, ev_charge_error_message_conflicting_charge_request);
                break;
            default:
                getModel().showTimer(timer);
                apiService.createDepartureTimer(preferences.getSelectedVehicle(), timer);
                break;
        }
    }

    /**
     * Returns a charging-mode string. It uses the charge-profile operation's value when the
     * vehicle status is older than the operation and the operation carries CHARGING_MODE_CHOICE;
     * otherwise it uses electricVehicle's mode, or "UNKNOWN" when no electricVehicle exists.
     */
    public String isErrorDisplayDue() {
        ServiceOperation serviceOperation = ServiceStorage.getInstance().getStatus(Operation.Type.CHARGE_PROFILE);
        boolean isInStartState = (serviceOperation != null) && (vehicleStatus != null) && (vehicleStatus.getLastUpdated().before(serviceOperation.getTimestamp()))
                && (serviceOperation.getParameterValue(ServiceParameterKey.CHARGING_MODE_CHOICE) != null);

        String tariffMode = "UNKNOWN";
        if (electricVehicle != null) {
            tariffMode = electricVehicle.getChargingMode();
        }

        return isInStartState ? serviceOperation.getParameterValue() : tariffMode;
    }

    /**
     * Returns the stored tariff time pair for the selected VIN, or null when no tariff settings
     * are stored.
     */
    public Pair<EventTime, EventTime> getTariffTimes() {
        TariffSettings tariffSettings = TariffSettings.get(getActivity(), preferences.getSelectedVehicleVin());
        return tariffSettings == null ? null : tariffSettings.getTime();
    }

    /**
     * Reads the status from the vehicle service; on null, electricVehicle keeps any earlier value
     * and only a log line is written.
     */
    public void loadVehicleStatus(){
        vehicleStatus = getCyvoVelService().getVehicleStatus(getActivity());
        if (vehicleStatus != null) {
            electricVehicle = new ElectricVehicle(vehicleStatus);
        }
        else
        {
            Timber.d("Vehicle status is unknown");
        }
    }
}
