/*
 * Runs the dialog for creating or editing an electric vehicle's departure timers and sends
 * accepted timers to the vehicle service. On creation it loads the vehicle's cached
 * DepartureTimers, finds the timer being edited by index, and reads the vehicle status and engine
 * type. saveTimer applies a chain of checks, and the timer is only sent once the applicable ones
 * pass. These cover section availability, preconditioning start-up, a cap of 50 timers, a selected
 * feature, a past-date confirmation, conflicts with other timers, a 14-day horizon and an
 * eco-charge tariff requirement. sendTimerSettings then runs the request as a CHARGE_PROFILE
 * command. Results flow back through ServiceListener callbacks and EventBus events, which are
 * registered on resume and unregistered on pause.
 */
package com.prireto.jaguar.app.presenters;

import com.storage.db.DatabaseHelper;
import android.content.Intent;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.UiThread;
import android.util.Pair;

import rx.Subscription;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.api.ApiErrorType;
import com.prireto.jaguar.app.models.DepartureTimers;
import com.prireto.jaguar.app.models.EngineType;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.ServiceParameterKey;
import com.prireto.jaguar.app.models.VehicleAttributes;
import com.prireto.jaguar.app.models.VehicleStatus;
import com.prireto.jaguar.app.models.ev.ElectricVehicle;
import com.prireto.jaguar.app.models.ev.PreconditionOperatingStatus;
import com.prireto.jaguar.app.models.service.ChargeProfileServiceObserver;
import com.prireto.jaguar.app.models.service.Command;
import com.prireto.jaguar.app.models.service.ExecuteAction;
import com.prireto.jaguar.app.models.service.RollbackAction;
import com.prireto.jaguar.app.models.service.ServiceListener;
import com.prireto.jaguar.app.models.tariff.EventTime;
import com.prireto.jaguar.app.models.tariff.TariffSettings;
import com.prireto.jaguar.app.services.ServiceStorage;
import com.prireto.jaguar.app.views.ChargePeriodActivity;
import com.prireto.jaguar.app.views.contracts.DepartureTimerDialogView;
import com.prireto.jaguar.app.views.custom.ChargeControlState;
import com.prireto.jaguar.util.DataCache;
import com.prireto.jaguar.widget.dialog.ConfirmDialog;
import com.cyvovel.service.VehicleDataCache;
import com.cyvovel.tf2.app.error.ServiceErrorPresenter;
import com.cyvovel.tf2.app.error.StatusPresenter;
import com.cyvovel.tf2.app.error.VehicleUpdatePresenter;
import com.cyvovel.tf2.app.vehicle.VehicleSnapshot;
import com.cyvovel.tf2.events.OperationRequest;
import com.cyvovel.tf2.events.OperationResult;
import com.cyvovel.tf2.events.ServiceOperation;
import com.cyvovel.tf2.events.ServiceStatusCache;
import timber.log.Timber;
import de.greenrobot.event.EventBus;

import org.joda.time.LocalDateTime;

import roboguice.activity.event.OnCreateEvent;
import roboguice.activity.event.OnPauseEvent;
import roboguice.activity.event.OnResumeEvent;
import roboguice.event.Observes;

public class DepartureTimersPresenter extends NavigationPresenter<DepartureTimerDialogView> implements ServiceListener {

    /**
     * Timers on an overlapping day conflict when their departure times are 30 minutes apart or
     * less. The comparison is strictly greater-than, so exactly 30 minutes still counts as a
     * conflict.
     */
    private static final int CONFLICT_WINDOW_MINUTES = 30;
    /**
     * Public 14-day horizon; validateTimer applies the same 14 days to the current time.
     */
    public static final int MAX_DAYS_IN_ADVANCE = 14;
    private DepartureTimers departureTimers;
    private ElectricVehicle electricVehicle;
    private VehicleStatus vehicleStatus;
    /**
     * -1 means no timer is selected, i.e. a new timer is being created. It is read from the
     * arguments or saved state on creation.
     */
    private int selectedTimerIndex = -1;
    private DepartureTimers.DepartureTimer currentTimer;
    @Nullable
    private Subscription serviceHandle;
    private VehicleUpdatePresenter vehicleStatusListener;
    private ServiceErrorPresenter chargeStatusListener;
    private StatusPresenter chargeProfileMonitor;
    /**
     * Non-null once sendTimerSettings has issued a save. It is cleared when an AUTHENTICATE
     * unknown-host or CHARGE_PROFILE already-started error arrives, and onNetworkLost uses it to
     * choose between showing success and resetting the controls.
     */
    private Command chargeProfileCommand;
    private boolean isElectricEngine;

    @NonNull
    private final ChargeProfileServiceObserver chargeProfileObserver = new ChargeProfileServiceObserver(this);

    /**
     * Section state handed to StatusPresenter. Its enabled flag and message resource id gate
     * checkPreconditions, and its two overrides intentionally do nothing.
     */
    private final ChargeControlState timersSection = new ChargeControlState(R.string.ev_departure_label_title_timers) {
        @Override
        public void onEnabled() {
        }

        @Override
        public void clearMessage() {
        }
    };

    /**
     * The listener objects built here are registered on the bus in onResume, so creation has to
     * happen before the first resume.
     */
    public void onScreenCreated(@Observes OnCreateEvent event) {
        vehicleStatusListener = new VehicleUpdatePresenter(getModel(), preferences);
        chargeStatusListener = ServiceErrorPresenter.create(getModel(), getActivity(), preferences);
        chargeProfileMonitor = new StatusPresenter(timersSection, getActivity(), preferences);
        // Takes the first cached DepartureTimers row whose vin matches the selected vehicle. The
        // result may be null, and the timer lookups and checks below guard for that.
        departureTimers = DataCache.findFirst(DatabaseHelper.create(getActivity(), DepartureTimers.class), "vin = ?",
                new String[]{preferences.getSelectedVehicle().vin});

        try {
            // A missing argument key falls back to -1, so the screen opens in create mode.
            selectedTimerIndex = getIntArgument("DepartureTimersCreateModifyActivity.SELECTED_DEPARTURE_TIMER_INDEX", event.getSavedInstanceState());
        } catch (KeyNotFoundException ignored) {
            selectedTimerIndex = -1;
        }

        currentTimer = findSelectedTimer();
        this.vehicleStatus = getCyvoVelService().getVehicleStatus(getActivity());
        this.electricVehicle = new ElectricVehicle(vehicleStatus);

        VehicleAttributes attributes = VehicleDataCache.getInstance().getVehicleAttributes(getActivity());
        // Missing vehicle attributes count as a non-electric engine.
        this.isElectricEngine = attributes != null && EngineType.ELECTRIC_ENGINE == attributes.getEngineType();
    }

    /**
     * Both handled errors end the pending save the same way. They drop the command, clear the
     * progress state and resume the timers section so the user can try again. Other operation
     * types are only logged.
     */
    public void onEventMainThread(OperationResult event) {
        Timber.e("DT: Error event: " + event.getApiError() + " " + event.getOperation().getType());
        switch (event.getOperation().getType()) {
            case AUTHENTICATE:
                if (ApiErrorType.UNKNOWN_HOST_EXCEPTION == event.getApiError()) {
                    chargeProfileCommand = null;
                    getModel().setInProgress(false);
                    timersSection.resume();
                }
                break;
            case CHARGE_PROFILE:
                if(ApiErrorType.SERVICE_ALREADY_STARTED == event.getApiError()) {
                    chargeProfileCommand = null;
                    getModel().setInProgress(false);
                    timersSection.resume();
                }
                break;
        }

    }

    /**
     * Returns true only when the timers section is enabled and preconditioning is not in a STARTUP
     * status that has a known title. On failure it shows an error under the given title. For
     * example, with status STARTUP and a positive title id, that id becomes the message text.
     */
    public boolean checkPreconditions(int titleResId) {
        boolean result = false;
        if (!timersSection.isEnabled()) {
            showError(titleResId, timersSection.getMessageResId());
        } else {
            String preconditionOperatingStatus = ElectricVehicle.getPreconditionOperatingStatus(vehicleStatus);
            int title = PreconditionOperatingStatus.Wrapper.getTitle(preconditionOperatingStatus);
            if ("STARTUP".equals(preconditionOperatingStatus) && title > 0) {
                showError(titleResId, title);
            } else {
                result = true;
            }
        }

        return result;
    }

    @Override
    public void onResume(@Observes OnResumeEvent event) {
        super.onResume(event);
        registerListeners();
    }

    @Override
    public void onPause(@Observes OnPauseEvent event) {
        super.onPause(event);
        unregisterListeners();
    }

    /**
     * EventBus registerSticky delivers the most recent sticky event of each subscribed type
     * straight away, so a vehicle snapshot posted before the resume reaches this presenter at
     * once. chargeProfileMonitor is both put on the bus and given its own register call, and
     * unregisterListeners undoes both.
     */
    private void registerListeners() {
        serviceHandle = ServiceStorage.getInstance().subscribeToService(chargeProfileObserver, Operation.Type.CHARGE_PROFILE);

        EventBus eventBus = EventBus.getDefault();
        eventBus.registerSticky(this);
        eventBus.registerSticky(vehicleStatusListener);
        eventBus.registerSticky(chargeStatusListener);
        eventBus.registerSticky(chargeProfileMonitor);

        chargeProfileMonitor.register();
    }

    private void unregisterListeners() {
        // The handle is null before the first subscription and may already be unsubscribed, so it
        // is checked before unsubscribing.
        if(serviceHandle != null && !serviceHandle.isUnsubscribed()) {
            serviceHandle.unsubscribe();
        }
        EventBus eventBus = EventBus.getDefault();
        eventBus.unregister(this);
        eventBus.unregister(vehicleStatusListener);
        eventBus.unregister(chargeStatusListener);
        eventBus.unregister(chargeProfileMonitor);

        chargeProfileMonitor.unregister();
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(OperationRequest event) {
        Timber.w("DT: ServiceStartedEvent:" + event);
        // Success is shown only when the cache reports the departure timer status complete. The
        // failure handler below requires the opposite cache state, so the two never fire for the
        // same state.
        if(event.getLastSyncTime() == Operation.Type.CHARGE_PROFILE && VehicleDataCache.getInstance().isDepartureTimerStatusComplete()){
            getModel().showResult(Result.SUCCESS);
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(ServiceStatusCache event) {
        Timber.w("DT: FailedServiceStatusEvent:" + event);
        if(event.getStatus().getOperationType() == Operation.Type.CHARGE_PROFILE &&
                !VehicleDataCache.getInstance().isDepartureTimerStatusComplete()){
            getModel().showResult(Result.FAILED);
        }
    }


    @UiThread
    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(VehicleSnapshot vehicleSnapshot) {
        // The status and the ElectricVehicle derived from it are replaced together, so
        // checkPreconditions and getChargingMode work from the latest snapshot.
        this.vehicleStatus = vehicleSnapshot.getStatus();
        electricVehicle = new ElectricVehicle(vehicleStatus);
    }

    /**
     * Linear scan matching selectedTimerIndex. It returns null when no timer matches, or when the
     * timers or their settings were not loaded.
     */
    public DepartureTimers.DepartureTimer findSelectedTimer() {
        if (departureTimers != null && departureTimers.departureTimerSetting != null) {
            for (DepartureTimers.DepartureTimer timers : departureTimers.departureTimerSetting.timers) {
                if (timers.timerIndex == selectedTimerIndex) {
                    return timers;
                }
            }
        }
        return null;
    }

    /**
     * The title argument is only used for the precondition error. Every later error is shown under
     * the add-timer title.
     */
    public void saveTimer(final DepartureTimers.DepartureTimer timer, int title) {
        if (checkPreconditions(title)) {
            // Once 50 timers are stored, any save is refused, whether the timer is new or edited.
            if (departureTimers != null && departureTimers.departureTimerSetting != null
                    && departureTimers.departureTimerSetting.timers != null
                    && departureTimers.departureTimerSetting.timers.size() >= 50) {
                showError(R.string.ev_departure_label_title_add_timer, R.string.ev_departure_label_text_max_limit_reached);
                return;
            }
            // A timer whose type is OFF has no feature selected, so it is refused before any date
            // checks run.
            if (timer.timerType.key == DepartureTimers.DepartureTimer.TimerType.TimerTypeEnum.OFF) {
                showError(R.string.ev_departure_label_title_add_timer, R.string.ev_departure_alert_message_no_feature_selected);
                return;
            }
            // Only single-day timers can be in the past; getPastTimeError returns 0 for repeating
            // timers.
            int messageId = getPastTimeError(timer);
            if (messageId > 0) {
                if (messageId == R.string.ev_departure_error_message_timer_set_in_past_add_timer) {
                    // The user may keep a past date. On confirm the timer still goes through the
                    // conflict and horizon checks before being sent, while cancel keeps the dialog
                    // open for editing.
                    getModel().showTimePickerDialog(
                            R.string.ev_departure_error_title_timer_set_in_past,
                            messageId,
                            R.string.ev_departure_error_button_yes_im_sure,
                            R.string.ev_departure_error_button_continue_editing,
                            new ConfirmDialog.ConfirmListener() {
                                @Override public void onConfirm() {
                                    int messageId = validateTimer(timer);
                                    if (messageId > 0) {
                                        showError(R.string.ev_departure_label_title_add_timer, messageId);
                                    } else {
                                        sendTimerSettings(timer);
                                    }
                                }

                                @Override public void onCancel() {
                                    // Empty
                                }
                            });
                } else {
                    getModel().showConfirm(R.string.ev_departure_label_title_add_timer, messageId, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            int messageId = validateTimer(timer);
                            if (messageId > 0) {
                                showError(R.string.ev_departure_label_title_add_timer, messageId);
                            } else {
                                sendTimerSettings(timer);
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
            } else {
                messageId = validateTimer(timer);
                if (messageId > 0) {
                    showError(R.string.ev_departure_label_title_add_timer, messageId);

                } else {
                    DepartureTimers.DepartureTimer.TimerType.TimerTypeEnum timerType =
                            timer.timerType.key;
                    // Charge-only and charge-plus-precondition timers need either stored tariff
                    // times or an electric engine. Otherwise the user is offered the charge-period
                    // setup screen and the timer is not sent.
                    if ((timerType == DepartureTimers.DepartureTimer.TimerType.TimerTypeEnum.CHARGEONLY
                            || timerType ==
                            DepartureTimers.DepartureTimer.TimerType.TimerTypeEnum.
                                    BOTHCHARGEANDPRECONDITION)
                            && !canStartWithoutEcoCharge()) {
                        showEcoChargeSetupRequired(new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                Intent intent = ChargePeriodActivity.createIntent(getActivity());
                                getActivity().startActivity(intent);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });

                    } else {
                        sendTimerSettings(timer);
                    }
                }
            }
        }
    }

    /**
     * ServiceStorage is asked whether a CHARGE_PROFILE run with departure timer settings may
     * start. A running or conflicting service shows a conflict error. Any other result builds a
     * command whose execute step locks the Save button, shows progress and calls the API, and
     * whose rollback restores both.
     */
    private void sendTimerSettings(final DepartureTimers.DepartureTimer timer) {
        ServiceStorage.StartResult canStartResult = ServiceStorage.getInstance().canStartService(Operation.Type.CHARGE_PROFILE,
                ServiceParameterKey.DEPARTURETIMER_SETTINGS, "");
        switch (canStartResult) {
            case SERVICE_ALREADY_RUNNING:
            case SERVICE_IN_CONFLICT_STAGE:
                showError(timersSection.defaultTitleResId, R.string.ev_charge_error_message_conflicting_charge_request);
                break;
            default:
                chargeProfileCommand = Command.Builder.from(Operation.Type.CHARGE_PROFILE,
                        ServiceParameterKey.DEPARTURETIMER_SETTINGS, null, new RollbackAction() {
                            @Override
                            public void rollback() {
                                getModel().setInProgress(false);
                                getModel().setSaveEnabled(true);
                            }
                        }, new ExecuteAction() {

                            @Override
                            public void execute() {
                                getModel().setInProgress(true);
                                getModel().setSaveEnabled(false);
                                apiService.createDepartureTimer(preferences.getSelectedVehicle(), timer);
                            }
                        });
                // The command is executed at once; the field keeps it so later callbacks know a
                // save was issued.
                chargeProfileCommand.execute();
                break;
        }
    }

    @SuppressWarnings("RedundantIfStatement")
    private int validateTimer(DepartureTimers.DepartureTimer timer) {
        boolean isValid = true;
        if (departureTimers != null && departureTimers.departureTimerSetting != null && departureTimers.departureTimerSetting.timers != null) {
            for (DepartureTimers.DepartureTimer timers : departureTimers.departureTimerSetting.timers) {
                boolean isValidOneTime = true;
                if (timer.timerTarget.singleDay != null) {
                    isValidOneTime = isNoSingleDayConflict(timer, timers, timer.timerTarget.singleDay);
                }
                // When a target has both a single day and a repeat schedule, the repeat check
                // overwrites the single-day result.
                if (timer.timerTarget.repeatSchedule != null) {
                    isValidOneTime = isNoRepeatConflict(timer, timers, timer.timerTarget.repeatSchedule);
                }



                if (!isValidOneTime) {
                    isValid = false;
                    break;
                }
            }
        }
        if (!isValid) {
            return R.string.ev_departure_error_message_timer_conflict;
        } else {

            if (timer.timerTarget.singleDay != null) {
                // The horizon runs from now to the exact departure minute. For example, at 10:00
                // on day 0 the limit is 10:00 on day 14, so a departure at 10:01 that day returns
                // the far-in-future message.
                LocalDateTime latestDate = new LocalDateTime().plusDays(14);
                LocalDateTime selectedDate =
                        new LocalDateTime(timer.timerTarget.singleDay.year,
                                timer.timerTarget.singleDay.month,
                                timer.timerTarget.singleDay.day,
                                timer.departureTime.hour,
                                timer.departureTime.minute);


                if (selectedDate.isAfter(latestDate)) {
                    return R.string.ev_departure_error_message_timer_far_in_future;
                }
            }

            return 0;
        }
    }

    /**
     * True when tariff times are stored for the selected vehicle or the engine is electric.
     */
    private boolean canStartWithoutEcoCharge() {
        return getTariffTimes() != null || hasElectricEngine();
    }

    private boolean hasElectricEngine() {
        return isElectricEngine;
    }

    private void showEcoChargeSetupRequired(@NonNull ConfirmDialog.ConfirmListener listener) {
        getModel().showTimePickerDialog(
                R.string.ev_departure_error_title_eco_charge_set_up_required,
                R.string.ev_departure_error_message_timer_eco_charge_set_up_required,
                R.string.ev_departure_error_button_yes_set_up_eco_charge,
                R.string.ev_departure_error_button_cancel,
                listener);
    }

    private int getPastTimeError(DepartureTimers.DepartureTimer timer) {
        if (timer.timerTarget.singleDay != null) {
            return getPastDateError(timer.timerTarget.singleDay.year,
                    timer.timerTarget.singleDay.month,
                    timer.timerTarget.singleDay.day,
                    timer.departureTime.hour,
                    timer.departureTime.minute);
        }
        return 0;
    }

    /**
     * Returns the past-time message id when the chosen minute is earlier than the current local
     * time, otherwise 0. Seconds are dropped from the chosen time, so at 10:00:30 a choice of
     * 10:00 becomes 10:00:00 and counts as past.
     */
    public int getPastDateError(int year, int month, int day, int hour, int minute) {
        LocalDateTime selectedDate =
                new LocalDateTime(year, month, day, hour, minute);
        LocalDateTime today = new LocalDateTime();
        return selectedDate.isBefore(today) ?
                R.string.ev_departure_error_message_timer_set_in_past_add_timer : 0;
    }

    /**
     * Checks a repeating new timer against one stored timer; a shared index means the timer is
     * being edited and cannot conflict with itself. For a stored single-day timer, its weekday is
     * looked up in the new schedule. For a stored repeating timer, any shared weekday overlaps.
     * Overlapping days then compare minutes of the day: 07:00 (420) against 07:30 (450) differ by
     * 30, which conflicts, while 07:31 (451) does not.
     */
    private boolean isNoRepeatConflict(DepartureTimers.DepartureTimer repeatTimer,
            DepartureTimers.DepartureTimer departureTimer,
            DepartureTimers.DepartureTimer.DayOfWeekSchedule dayOfWeek) {
        if (departureTimer.timerIndex == repeatTimer.timerIndex) {
            // Editing a timer in place
            return true;
        }

        boolean overLappingCurrentTimers = false;

        if (departureTimer.timerTarget.singleDay != null) {
            LocalDateTime localDateTime =
                    new LocalDateTime(departureTimer.timerTarget.singleDay.year,
                            departureTimer.timerTarget.singleDay.month,
                            departureTimer.timerTarget.singleDay.day,
                            departureTimer.departureTime.hour,
                            departureTimer.departureTime.minute);
            // Joda getDayOfWeek runs from 1 for Monday to 7 for Sunday, so subtracting 1 gives the
            // 0-6 array index with Monday first.
            overLappingCurrentTimers = dayOfWeek.getDaysOfWeek()[localDateTime.getDayOfWeek() - 1];
        } else if (departureTimer.timerTarget.repeatSchedule != null) {
            for (int i = 0; i < 7; i++) {
                overLappingCurrentTimers =
                        departureTimer.timerTarget.repeatSchedule.getDaysOfWeek()[i] &&
                        repeatTimer.timerTarget.repeatSchedule.getDaysOfWeek()[i];

                if (overLappingCurrentTimers) {
                    break;
                }
            }

        }
        if (overLappingCurrentTimers) {
            int currentTimerDepartureTime =
                    repeatTimer.departureTime.minute + repeatTimer.departureTime.hour * 60;
            int selectedRepeatDepartureTimer =
                    departureTimer.departureTime.minute + departureTimer.departureTime.hour * 60;

            return Math.abs(currentTimerDepartureTime - selectedRepeatDepartureTimer) >
                   CONFLICT_WINDOW_MINUTES;
        }

        // Reached only without overlap, so the result here is always true.
        return !overLappingCurrentTimers;
    }

    /**
     * Checks a single-day new timer against one stored timer; a shared index again means an
     * in-place edit. For a stored single-day timer, the dates are compared with equals. For a
     * stored repeating timer, the new date's weekday is looked up in its schedule. An overlap then
     * uses the same 30-minute rule as isNoRepeatConflict.
     */
    private boolean isNoSingleDayConflict(DepartureTimers.DepartureTimer timer,
            DepartureTimers.DepartureTimer departureTimer,
            DepartureTimers.DepartureTimer.TimeDate singleDay) {
        if (departureTimer.timerIndex == timer.timerIndex) {
            // Editing a timer
            return true;
        }

        boolean overLappingCurrentTimers = false;

        if (departureTimer.timerTarget.singleDay != null) {
            overLappingCurrentTimers= departureTimer.timerTarget.singleDay.equals(singleDay);
        } else if (departureTimer.timerTarget.repeatSchedule != null) {
            LocalDateTime localDateTime =
                    new LocalDateTime(timer.timerTarget.singleDay.year,
                            timer.timerTarget.singleDay.month,
                            timer.timerTarget.singleDay.day,
                            timer.departureTime.hour,
                            timer.departureTime.minute);
            overLappingCurrentTimers =
                    departureTimer.timerTarget.repeatSchedule.getDaysOfWeek()[localDateTime.getDayOfWeek() - 1];
        }

        if (overLappingCurrentTimers) {
            int currentTimerDepartureTime =
                    timer.departureTime.minute + timer.departureTime.hour * 60;
            int selectedRepeatDepartureTimer =
                    departureTimer.departureTime.minute + departureTimer.departureTime.hour * 60;

            return Math.abs(currentTimerDepartureTime - selectedRepeatDepartureTimer) >
                   CONFLICT_WINDOW_MINUTES;
        }

        return !overLappingCurrentTimers;
    }

    /**
     * A started service already counts as a result for the dialog. Saving stays locked while it
     * runs.
     */
    @Override
    public void onServiceStarted(ServiceOperation serviceOperation) {
        Timber.d("DT: ServiceStateChangedEvent " + serviceOperation);
        getModel().setInProgress(true);
        getModel().setSaveEnabled(false);
        getModel().showResult(Result.SUCCESS);
    }

    @Override
    public void onServiceFinishedSuccessful(ServiceParameterKey serviceParameterKey, String apiVersion) {
        Timber.d("DT: onServiceFinishedSuccessful");
        getModel().showResult(Result.SUCCESS);
    }

    @Override
    public void onServiceFinishedWithError(@StringRes int titleResource, @StringRes int textResource) {
        Timber.d("DT: onServiceFinishedWithError");
        showError(titleResource, textResource);
    }

    @Override
    public void onServiceFinishedWithAuthError() {
        Timber.d("DT: onServiceFinishedWithAuthError");
        showError(R.string.ev_departure_label_title_timers,
                R.string.ev_departure_error_message_generic_error);
    }


    @Override
    public void onTimeoutNotification(@StringRes int title, @StringRes int details, ServiceParameterKey key, String apiVersion, boolean recoveryAvailable, boolean timeoutHandledExternally) {
        // When the timeout is handled elsewhere, nothing is shown here, which avoids a second
        // dialog.
        if(!timeoutHandledExternally) {
            showError(title, details);
        }
    }


    @Override
    public void onServiceProgressChanged(int progress, ServiceParameterKey serviceParameterKey, String apiVersion) {
        Timber.d("DT: onServiceProgressChanged");
        // Only departure timer progress is handled. Code 1 shows progress, codes 0, 2 and 3 clear
        // it, and any other value leaves the view unchanged.
        if (serviceParameterKey == ServiceParameterKey.DEPARTURETIMER_SETTINGS) {
            switch (progress) {
                case 0:
                    getModel().setInProgress(false);
                    break;
                case 1:
                    getModel().setInProgress(true);
                    break;
                case 2:
                    getModel().setInProgress(false);
                    break;
                case 3:
                    getModel().setInProgress(false);
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onNetworkLost() {
        super.onNetworkLost();
        // If a save was already issued, losing the network is reported as a success result.
        // Otherwise progress is cleared and Save stays disabled until onNetworkRestored enables it
        // again.
        if(chargeProfileCommand != null) {
            getModel().showResult(Result.SUCCESS);
        } else {
            getModel().setInProgress(false);
            getModel().setSaveEnabled(false);
        }
    }

    @Override
    public void onNetworkRestored() {
        super.onNetworkRestored();
        getModel().setSaveEnabled(true);
    }

    public enum Result {SUCCESS, FAILED}

    /**
     * Both resource ids are resolved to text before being shown through the view.
     */
    private void showError(@StringRes int titleResourceId, @StringRes int textResourceId) {
        Resources resources = getActivity().getResources();
        getModel().showMessage(resources.getString(titleResourceId), resources.getString(textResourceId), true);
    }

    /**
     * The charging mode choice in the latest CHARGE_PROFILE operation is used when the vehicle
     * status was last updated before that operation's timestamp and the choice is present.
     * Otherwise the mode comes from the ElectricVehicle built from the status.
     */
    public String getChargingMode() {
        ServiceOperation operation = ServiceStorage.getInstance().getStatus(Operation.Type.CHARGE_PROFILE);

        boolean isStatusOutdated = operation != null &&
                                   vehicleStatus.getLastUpdated().before(operation.getTimestamp()) &&
                                   operation.getParameterValue(ServiceParameterKey.CHARGING_MODE_CHOICE) != null;

        return isStatusOutdated
                ? operation.getParameterValue(ServiceParameterKey.CHARGING_MODE_CHOICE)
                : electricVehicle.getChargingMode();
    }



    /**
     * Returns null when no tariff settings are stored for the selected vehicle's VIN, and
     * canStartWithoutEcoCharge relies on that.
     */
    public Pair<EventTime,EventTime> getTariffTimes(){
        TariffSettings settings = TariffSettings.get(getActivity(), preferences.getSelectedVehicleVin());
        return settings == null ? null : settings.getTime();
    }
    private boolean isTariffConflict(DepartureTimers.DepartureTimer timer, Pair<EventTime, EventTime> time){
        return true;
    }

    /**
     * Missing vehicle attributes count as timed climate being unavailable.
     */
    public boolean isTimedClimateAvailable() {
        VehicleAttributes carAttributes = VehicleDataCache.getInstance().getVehicleAttributes(getActivity());
        return carAttributes != null && carAttributes.isTimedClimate();
    }
}
