/*
 * Lets the user pick start and end times for a charging tariff window, shows them as hours and
 * minutes, and saves them to the vehicle as a charge profile command. Saving runs through a
 * pending command: onSaveClicked or onServiceStarted set it and mark the view busy, and service
 * callbacks, error events or the follow-up GET_TARIFFS result clear it. A tariff save completes
 * only after the tariffs are fetched again, when the settings are reloaded from storage. Editing
 * is locked while the error notice is suspended and unlocked when it resumes with no pending
 * command. Listeners are registered on resume and removed on pause.
 */
package com.prireto.jaguar.app.presenters;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.UiThread;
import android.util.Pair;

import rx.Subscription;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.api.ApiErrorType;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.ServiceParameterKey;
import com.prireto.jaguar.app.models.interfaces.OnTimeSetListener;
import com.prireto.jaguar.app.models.service.ChargeProfileServiceObserver;
import com.prireto.jaguar.app.models.service.Command;
import com.prireto.jaguar.app.models.service.ExecuteAction;
import com.prireto.jaguar.app.models.service.RollbackAction;
import com.prireto.jaguar.app.models.service.ServiceListener;
import com.prireto.jaguar.app.models.tariff.EventTime;
import com.prireto.jaguar.app.models.tariff.TariffSettings;
import com.prireto.jaguar.app.services.ServiceStorage;
import com.prireto.jaguar.app.views.contracts.SubscriptionView;
import com.prireto.jaguar.app.views.custom.BusyIndicator;
import com.prireto.jaguar.app.views.custom.ChargeControlState;
import com.cyvovel.tf2.app.error.ServiceErrorPresenter;
import com.cyvovel.tf2.app.error.StatusPresenter;
import com.cyvovel.tf2.app.error.VehicleUpdatePresenter;
import com.cyvovel.tf2.app.vehicle.VehicleSnapshot;
import com.cyvovel.tf2.events.OperationResult;
import com.cyvovel.tf2.events.ServiceOperation;

import timber.log.Timber;
import de.greenrobot.event.EventBus;

import java.util.Locale;

import roboguice.activity.event.OnCreateEvent;
import roboguice.activity.event.OnPauseEvent;
import roboguice.activity.event.OnResumeEvent;
import roboguice.event.Observes;

public class ChargeTariffPresenter extends NavigationPresenter<SubscriptionView>
    implements OnTimeSetListener, ServiceListener {

    /**
     * Snapshot of the times last loaded, used to decide whether the current times differ enough to
     * be saved.
     */
    private TimeWindow timeWindow;
    /**
     * Current times shown in the view; changed by the time picker and by loadSettings.
     */
    private EventTime startTime;
    private EventTime endTime;

    /**
     * Guards the enable and disable calls so the view is told only when the state actually flips.
     */
    private boolean editable;

    /**
     * Set after a tariff save succeeds and a tariff fetch is requested; submit finishes the save
     * only while it is set.
     */
    private boolean awaitingTariffs;

    /**
     * Non-null while a charge profile command is in flight; null means the screen is idle.
     */
    private Command pendingCommand;

    @Nullable
    private Subscription subscription;

    @NonNull
    private final ChargeProfileServiceObserver chargeProfileObserver = new ChargeProfileServiceObserver(this);

    private final BusyIndicator chargeBar = new BusyIndicator(new BusyIndicator.BusyCallback() {
        @Override
        public void onStart() {
            disableEditing();
        }

        @Override
        public void onFinish() {
            // Editing returns only if the error notice is not suspended at the same time.
            if (errorNotice.isEnabled()) {
                enableEditing();
            }
        }
    });

    private final ChargeControlState errorNotice = new ChargeControlState(R.string.ev_eco_charge_notification_message_error_not_saved) {
        @Override
        public void clearMessage() {
            disableEditing();
        }

        @Override
        public void onEnabled() {
            // A notice that becomes enabled while a command is still pending leaves editing
            // locked.
            if (pendingCommand == null) {
                enableEditing();
            }
        }
    };

    private VehicleUpdatePresenter chargeObserver;

    private ServiceErrorPresenter tariffSync;

    private StatusPresenter tariffStatus;

    public void onCreate(@Observes OnCreateEvent onCreateEvent) {
        startTime = EventTime.defaultStart();
        endTime = EventTime.defaultEnd();
        // Marked as not saved, so the first refreshTimes on resume reads the stored settings.
        timeWindow = new TimeWindow(startTime, endTime, false);

        chargeObserver = new VehicleUpdatePresenter(getModel(), preferences);
        tariffSync = ServiceErrorPresenter.create(getModel(), getActivity(), preferences);
        tariffStatus = new StatusPresenter(errorNotice, getActivity(), preferences);
        editable = true;
        awaitingTariffs = false;
    }

    @Override
    public void onResume(@Observes OnResumeEvent onResumeEvent) {
        super.onResume(onResumeEvent);
        refreshTimes();
        // Registered on every resume and removed on every pause, so each registration is balanced.
        registerListeners();
    }

    @Override
    public void onPause(@Observes OnPauseEvent onPauseEvent) {
        super.onPause(onPauseEvent);
        unregisterListeners();
    }

    public void onEventMainThread(OperationResult operationResult) {
        Timber.e("Error event: " + operationResult.getApiError() + " " + operationResult.getOperation().getType());
        // Only two error cases unlock the screen: a charge profile the service reports as already
        // started, shown as a conflict, and an authentication that could not reach the host,
        // closed without a message; other results are only logged.
        switch (operationResult.getOperation().getType()) {

            case CHARGE_PROFILE:
                if (ApiErrorType.SERVICE_ALREADY_STARTED == operationResult.getApiError()) {
                    showConflictError(errorNotice.defaultTitleResId, R.string.ev_charge_error_message_conflicting_charge_request);
                    pendingCommand = null;
                    getModel().setBusy(false);
                    errorNotice.resume();
                }
                break;
            case AUTHENTICATE:
                if (ApiErrorType.UNKNOWN_HOST_EXCEPTION == operationResult.getApiError()) {
                    pendingCommand = null;
                    getModel().setBusy(false);
                    errorNotice.resume();
                }
                break;
            default:

                break;
        }
    }

    @Override
    public void onServiceStarted(ServiceOperation serviceOperation) {
        // The command is built from the started operation without rollback or execute actions, so
        // it only records the key for later callbacks.
        pendingCommand = Command.Builder.from(serviceOperation, null, null);
        getModel().setBusy(true);
        errorNotice.suspend();

        // Progress is shown only for tariff saves; other charge profile keys just mark the view
        // busy.
        if (pendingCommand.getKey() == ServiceParameterKey.TARIFF_SETTINGS) {
            getModel().showProgress();
        }
    }

    @Override
    public void onNetworkLost() {
        super.onNetworkLost();
        // Suspends the notice again when the network drops while a command is pending; with none
        // pending nothing changes.
        if (pendingCommand != null) {
            errorNotice.suspend();
            if (pendingCommand.getKey() == ServiceParameterKey.TARIFF_SETTINGS) {
                getModel().showProgress();
            }
        }
    }

    @Override
    public void onServiceFinishedSuccessful(ServiceParameterKey serviceParameterKey, String jobId) {
        if (pendingCommand != null) {
            // A tariff save is not finished here: tariffs are fetched again and submit completes
            // the save when GET_TARIFFS arrives, so the busy state stays on until then.
            if (ServiceParameterKey.TARIFF_SETTINGS.equals(pendingCommand.getKey())) {
                apiService.getTariffs();
                awaitingTariffs = true;

            } else {
                pendingCommand = null;
                getModel().setBusy(false);
                errorNotice.resume();
            }
        }
    }

    @Override
    public void onServiceFinishedWithError(@StringRes int titleResId, @StringRes int msgResId) {
        pendingCommand = null;
        showServiceError(titleResId, msgResId);
        errorNotice.resume();
        getModel().setBusy(false);
    }

    @Override
    public void onServiceFinishedWithAuthError() {
        pendingCommand = null;
        errorNotice.resume();
        getModel().setBusy(false);
    }

    @Override
    public void onTimeoutNotification(@StringRes int titleResId,
                                      @StringRes int msgResId,
                                      ServiceParameterKey serviceParameterKey,
                                      String jobId,
                                      boolean refreshOnly,
                                      boolean disableAfterNotification) {

        // A timeout only shows a message; the command stays pending and the view stays busy.
        if (pendingCommand != null) {
            showConflictError(titleResId, msgResId);
        }
    }

    @Override
    public void onServiceProgressChanged(int percent, ServiceParameterKey serviceParameterKey, String jobId) {

    }

    @UiThread
    public void onEventMainThread(VehicleSnapshot vehicleSnapshot) {
    }

    @Override
    public void submit(Operation operation) {
        super.submit(operation);
        // All three must hold; if the vehicle status is still null the save stays pending and
        // awaitingTariffs stays set for a later GET_TARIFFS.
        if (Operation.Type.GET_TARIFFS.equals(operation.getType()) && awaitingTariffs
                && getCyvoVelService().getVehicleStatus(getActivity()) != null) {
            pendingCommand = null;
            awaitingTariffs = false;
            errorNotice.resume();
            getModel().setBusy(false);
            // Reading the settings again marks the new window as saved, making it the baseline for
            // later changes.
            loadSettings();
            refreshTimes();
        }
    }

    private void registerListeners() {
        // Sticky registration hands over the last posted sticky events of the handled types at
        // once.
        EventBus.getDefault().registerSticky(this);
        EventBus.getDefault().registerSticky(chargeObserver);
        EventBus.getDefault().registerSticky(tariffSync);
        EventBus.getDefault().registerSticky(tariffStatus);
        tariffStatus.register();
        // Kept so unregisterListeners can end it; a new subscription replaces it on each resume.
        subscription = ServiceStorage.getInstance().subscribeToService(chargeProfileObserver, Operation.Type.CHARGE_PROFILE);
    }

    private void unregisterListeners() {
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(chargeObserver);
        EventBus.getDefault().unregister(tariffSync);
        EventBus.getDefault().unregister(tariffStatus);
        tariffStatus.unregister();

        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    private void refreshTimes() {
        // Storage is read only while no settings were found; once a saved window exists, the times
        // in memory are kept across refreshes.
        if (!timeWindow.hasSavedSettings) {
            loadSettings();
        }

        getModel().showResult("START_TIMER", formatTime(startTime));
        getModel().showResult("STOP_TIMER", formatTime(endTime));
        updateTimerState();
    }

    private void updateTimerState() {
        // matches compares start with end, not with the window: for example 22:00 to 22:00 gives
        // false here and the save button stays off, while 22:00 to 06:00 gives true.
        boolean hasTimeChanged = timeWindow == null || startTime == null || endTime == null || !timeWindow.matches(startTime, endTime);
        // Save needs a changed time window; with no saved settings any non-null pair counts as
        // changed.
        boolean busy = hasTimeChanged && timeWindow.isChanged(startTime, endTime);
        getModel().setSaveEnabled(busy);
    }

    private void loadSettings() {
        // Settings are stored per vehicle, looked up by the selected vin.
        TariffSettings settings = TariffSettings.get(getActivity(), preferences.getSelectedVehicleVin());

        if (settings == null) {
            startTime = EventTime.defaultStart();
            endTime = EventTime.defaultEnd();
        } else {
            Pair<EventTime, EventTime> timePair = settings.getTime();
            startTime = timePair.first;
            endTime = timePair.second;
        }
        // The window records whether the times came from storage; default times count as unsaved.
        timeWindow = new TimeWindow(startTime, endTime, settings != null);
    }

    private void disableEditing() {
        if (editable) {
            editable = false;
            getModel().showCancel();
        }
    }

    private void enableEditing() {
        if (!editable) {
            editable = true;
            getModel().showSuccess();
        }
    }

    private String formatTime(EventTime time) {
        return formatTime(time.getHour(), time.getMinute());
    }

    private String formatTime(int hour, int minute) {
        // Two-digit hour and minute, for example 7 and 5 become 07:05.
        return String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
    }

    @Override
    public boolean onTimeSet(int hour, int minute, String tag) {
        boolean updated = true;
        // The tag names the picker; an unknown tag changes nothing and returns false so the caller
        // can tell.
        switch (tag) {
            case "START_TIMER":
                startTime = new EventTime(hour, minute);
                break;
            case "STOP_TIMER":
                endTime = new EventTime(hour, minute);
                break;
            default:
                updated = false;
                break;
        }

        if (updated) {
            getModel().showResult(tag, formatTime(hour, minute));
            updateTimerState();
        }
        return updated;
    }

    /**
     * Opens the start-time picker when editing is allowed; otherwise explains why it is locked.
     */
    public void showVehicleDialogIfNeeded() {
        if (editable) {
            getModel().showEventTime("START_TIMER", startTime);
        } else {
            showPendingError();
        }
    }

    /**
     * Opens the end-time picker under the same rule as the start picker.
     */
    public void isErrorDisplayDue() {
        if (editable) {
            getModel().showEventTime("STOP_TIMER", endTime);
        } else {
            showPendingError();
        }
    }

    private void showPendingError() {
        // The error notice takes precedence over the busy indicator; if neither reports a problem
        // nothing is shown.
        if (!errorNotice.isEnabled()) {
            showServiceError(errorNotice.getTitleResId(), errorNotice.getMessageResId());
        } else if (!chargeBar.isIdle()) {
            showServiceError(chargeBar.getPrimaryResId(), chargeBar.getSecondaryResId());
        }
    }

    public void onSaveClicked() {
        if (!editable) {
            showPendingError();
        } else {
            // Asks the shared service storage whether a tariff charge profile may start now; a
            // command already running is left alone without a message.
            ServiceStorage.StartResult result = ServiceStorage.getInstance().canStartService(Operation.Type.CHARGE_PROFILE,
                ServiceParameterKey.TARIFF_SETTINGS, "");

            switch (result) {
                case SERVICE_ALREADY_RUNNING:
                    break;
                case SERVICE_IN_CONFLICT_STAGE:
                    showConflictError(errorNotice.defaultTitleResId, R.string.ev_charge_error_message_conflicting_charge_request);
                    break;
                default:
                    // The rollback only clears the busy state; the execute step sends the current
                    // times, suspends the notice and marks the view busy.
                    RollbackAction rollback = new RollbackAction() {
                        @Override
                        public void rollback() {
                            getModel().setBusy(false);
                        }
                    };

                    ExecuteAction execute = new ExecuteAction() {
                        @Override
                        public void execute() {

                            apiService.setTariffSettings(preferences.getSelectedVehicle(), TariffSettings.create(startTime, endTime));
                            errorNotice.suspend();
                            getModel().setBusy(true);
                        }
                    };

                    // Stored as the pending command so later service callbacks, error events and
                    // timeouts can see that a save is in flight.
                    pendingCommand = Command.Builder.from(Operation.Type.CHARGE_PROFILE, ServiceParameterKey.TARIFF_SETTINGS, "", rollback, execute);
                    pendingCommand.execute();
                    break;
            }
        }
    }

    /**
     * Shown as an error panel, unlike showConflictError which shows a message dialog.
     */
    private void showServiceError(@StringRes int titleResId, @StringRes int msgResId) {
        Resources appResources = getActivity().getResources();
        getModel().postErrorPanel(appResources.getString(titleResId), appResources.getString(msgResId));
    }

    private void showConflictError(@StringRes int titleResId, @StringRes int msgResId) {
        Resources appResources = getActivity().getResources();
        getModel().showMessage(appResources.getString(titleResId), appResources.getString(msgResId), true);
    }

    /**
     * Before onCreate there is no window and any times count as valid; afterwards both times must
     * be set and either differ from the saved window or have no saved settings behind them.
     */
    public boolean isWindowValid() {
        if (timeWindow == null)
            return true;
        else
            return valid(startTime, endTime);
    }

    private boolean valid(EventTime t1, EventTime t2) {
        if (t1 == null || t2 == null) {
            return false;
        }

        return timeWindow.isChanged(t1, t2);
    }

    /**
     * Record of the last loaded times and whether they came from stored settings; its fields never
     * change after construction.
     */
    private static class TimeWindow {
        private final EventTime start;

        private final EventTime end;

        private final boolean hasSavedSettings;

        private TimeWindow(EventTime t1, EventTime t2, boolean saved) {
            start = t1;
            end = t2;
            hasSavedSettings = saved;
        }

        boolean isChanged(EventTime t1, EventTime t2) {
            // With saved settings of 22:00 to 06:00, the same pair gives false and moving the
            // start to 23:00 gives true; without saved settings any two non-null times give true.
            return t1 != null && t2 != null && ((!hasSavedSettings || !start.equals(t1) || !end.equals(t2)));
        }

        boolean matches(EventTime t1, EventTime t2) {
            // Compares the two arguments with each other; the window's own times are not used.
            return t1 != null && t2 != null && t1.equals(t2);
        }
    }
}
