/*
 * Turns vehicle-service failures into user-facing messages, and shows a communication-problem
 * message when an operation runs too long. EventBus delivers ServiceStatusCache, OperationResult,
 * OperationRequest and OperationEntry events to the handlers. Request and entry events arm or
 * disarm per-type 45-second TimeoutTask callbacks on a Handler, and a failed status cancels the
 * pending callback before its own message is shown. The static title and message builders map
 * operation types and failure descriptions to localized strings, and they work without an
 * instance. The view, context and preferences are held weakly, so handlers that need them return
 * early once they have been collected.
 */
package com.cyvovel.tf2.app.error;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.ServiceStatus;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.app.services.ServiceStorage;
import com.cyvovel.tf2.errors.ServiceError;
import com.cyvovel.tf2.events.OperationEntry;
import com.cyvovel.tf2.events.OperationRequest;
import com.cyvovel.tf2.events.OperationResult;
import com.cyvovel.tf2.events.ServiceStatusCache;
import com.cyvovel.tf2.app.notify.NotificationListener;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceErrorPresenter {


    private static final String TAG = ServiceErrorPresenter.class.getSimpleName();

    /**
     * Holds at most one pending timeout per operation type; an entry is removed when its task runs
     * or is cancelled.
     */
    private ConcurrentHashMap<Operation.Type, TimeoutTask> timeoutTasks = new ConcurrentHashMap<>();

    /**
     * Created without an explicit Looper, so it binds to the constructing thread's Looper. Both
     * posted timeout tasks and removeCallbacks act on that thread's queue, and constructing on a
     * thread without a Looper throws.
     */
    private Handler handler = new Handler();
    private final WeakViewRefs viewRefs;

    /**
     * Goes through the private constructor, which does not register with EventBus, so this code
     * never calls the returned instance's event handlers through the default bus.
     */
    public static ServiceErrorPresenter create(NotificationListener view, Context context, IPreferences preferences) {
        return new ServiceErrorPresenter(context, view, preferences);
    }

    private ServiceErrorPresenter(Context context, NotificationListener view, IPreferences preferences) {
        this.viewRefs = new WeakViewRefs(view, context, preferences);
    }

    /**
     * Registers with the default EventBus at once, so events can arrive before the caller's next
     * line. unregister must be called to stop delivery and to drop the bus's strong reference to
     * this presenter.
     */
    public ServiceErrorPresenter(NotificationListener view, Context context, IPreferences preferences) {
        this.viewRefs = new WeakViewRefs(view, context, preferences);

        EventBus.getDefault().register(this);
    }

    @NonNull
    public static String getErrorTitle(ServiceStatus service, @NonNull Context context) {
        // Delegates on the operation type alone. A null type makes the switch below throw
        // NullPointerException.
        return getErrorTitle(service.getOperationType(), context);
    }

    @NonNull
    public static String getErrorTitle(Operation.Type type, @NonNull Context context) {
        // Stays empty for types without a dedicated title, such as AUTHENTICATE, so callers get an
        // empty string rather than null.
        String title = "";

        switch (type) {

            case REMOTE_DOOR_LOCK:
                title = context.getString(R.string.error_title_remote_door_lock);
                break;
            case REMOTE_DOOR_UNLOCK:
                title = context.getString(R.string.error_title_remote_door_unlock);
                break;
            case BEEP_AND_FLASH:
                title = context.getString(R.string.error_title_hblf);
                break;
            case REMOTE_SEAT_FOLD:
                title = context.getString(R.string.error_title_remote_seat_fold);
                break;
            // All climate-related operations share one failure title.
            case ENGINE_ON:
            case ENGINE_OFF:
            case HEATER_OFF:
            case HEATER_ON:
            case PRESERVER_RANGE:
                title = context.getString(R.string.error_title_remote_climate_failure);
                break;
            case SERVICE_MODE:
                title = context.getString(R.string.error_title_service_mode);
                break;
            case TRANSPORT_MODE:
                title = context.getString(R.string.error_title_transport_mode);
                break;
            case SET_WAKE_UP_TIME:
                title = context.getString(R.string.error_title_wake_up);
                break;
            default:
                break;
        }

        return title;
    }

    @NonNull
    public static String getErrorMessage(ServiceStatus service, @NonNull Context context) {

        // Each matching failure check below appends its localized line in this fixed order, with a
        // newline only before lines after the first. For example, a status with FUEL_LEVEL_TOO_LOW
        // and DOOR_OPEN yields the fuel text, a newline, then the door text.
        String description = "";

        String separator;

        // The power-mode, brake, motion and gear descriptions are passed as one group to a single
        // check, so this step adds at most one vehicle-in-use line whichever of them is present.
        if (service.hasFailureDescription(ServiceStatus.FailureDescription.VEHICLE_POWER_MODE_NOT_CORRECT, ServiceStatus.FailureDescription.BREAK_PEDAL_PRESSED, ServiceStatus.FailureDescription.VEHICLE_NOT_STATIONARY, ServiceStatus.FailureDescription.TRANSMISSION_NOT_IN_PARK)) {
            if (description.equals("")) {
                separator = "";
            } else {
                separator = "\n";
            }
            description = description + separator + context.getString(R.string.error_description_precondition_vehicle_used);
        }
        if (service.hasFailureDescription(ServiceStatus.FailureDescription.FUEL_LEVEL_TOO_LOW)) {
            if (description.equals("")) {
                separator = "";
            } else {
                separator = "\n";
            }
            description = description + separator + context.getString(R.string.error_description_precondition_fuel_level_too_low);
        }
        if (service.hasFailureDescription(ServiceStatus.FailureDescription.BATTARY_LEVEL_TOO_LOW)) {
            if (description.equals("")) {
                separator = "";
            } else {
                separator = "\n";
            }
            description = description + separator + context.getString(R.string.error_description_precondition_battery_level_too_low);
        }
        if (service.hasFailureDescription(ServiceStatus.FailureDescription.RUN_TIME_EXPIRY)) {
            if (description.equals("")) {
                separator = "";
            } else {
                separator = "\n";
            }
            description = description + separator + context.getString(R.string.error_description_precondition_runtime_expiry);
        }
        // Crash and theft are grouped the same way and add at most one line between them.
        if (service.hasFailureDescription(ServiceStatus.FailureDescription.CRASH_EVENT, ServiceStatus.FailureDescription.THEFT_EVENT)) {
            if (description.equals("")) {
                separator = "";
            } else {
                separator = "\n";
            }
            description = description + separator + context.getString(R.string.error_description_precondition_theft_or_crash_event);
        }
        if (service.hasFailureDescription(ServiceStatus.FailureDescription.HAZARD_WARNING_ON)) {
            if (description.equals("")) {
                separator = "";
            } else {
                separator = "\n";
            }
            description = description + separator + context.getString(R.string.error_description_precondition_hazard);
        }
        if (service.hasFailureDescription(ServiceStatus.FailureDescription.VEHICLE_NOT_LOCKED)) {
            if (description.equals("")) {
                separator = "";
            } else {
                separator = "\n";
            }
            description = description + separator + context.getString(R.string.error_description_precondition_vehicle_not_locked);
        }
        if (service.hasFailureDescription(ServiceStatus.FailureDescription.ALARM_ACTIVE)) {
            if (description.equals("")) {
                separator = "";
            } else {
                separator = "\n";
            }
            description = description + separator + context.getString(R.string.error_description_precondition_alarm_active);
        }
        if (service.hasFailureDescription(ServiceStatus.FailureDescription.WINDOW_NOT_CLOSED)) {
            if (description.equals("")) {
                separator = "";
            } else {
                separator = "\n";
            }
            description = description + separator + context.getString(R.string.error_description_precondition_window_open);
        }
        if (service.hasFailureDescription(ServiceStatus.FailureDescription.ALARM_NOT_SET)) {
            if (description.equals("")) {
                separator = "";
            } else {
                separator = "\n";
            }
            description = description + separator + context.getString(R.string.error_description_precondition_alarm_not_set);
        }
        if (service.hasFailureDescription(ServiceStatus.FailureDescription.ALARM_STATE_UNKNOWN)) {
            if (description.equals("")) {
                separator = "";
            } else {
                separator = "\n";
            }
            description = description + separator + context.getString(R.string.error_description_precondition_alarm_unknown);
        }
        if (service.hasFailureDescription(ServiceStatus.FailureDescription.DOOR_OPEN)) {
            if (description.equals("")) {
                separator = "";
            } else {
                separator = "\n";
            }
            description = description + separator + context.getString(R.string.error_description_precondition_door_open);
        }
        if (service.hasFailureDescription(ServiceStatus.FailureDescription.BOOT_OPEN)) {
            if (description.equals("")) {
                separator = "";
            } else {
                separator = "\n";
            }
            description = description + separator + context.getString(R.string.error_description_precondition_boot_open);
        }
        if (service.hasFailureDescription(ServiceStatus.FailureDescription.BONNET_OPEN)) {
            if (description.equals("")) {
                separator = "";
            } else {
                separator = "\n";
            }
            description = description + separator + context.getString(R.string.error_description_precondition_bonnet_open);
        }
        if (service.hasFailureDescription(ServiceStatus.FailureDescription.TIMEOUT)) {
            if (description.equals("")) {
                separator = "";
            } else {
                separator = "\n";
            }
            description = description + separator + context.getString(R.string.error_description_timeout);
        }
        if (service.hasFailureDescription(ServiceStatus.FailureDescription.COULD_NOT_REACH_FINAL_POSITION)) {
            if (description.equals("")) {
                separator = "";
            } else {
                separator = "\n";
            }
            description = description + separator + context.getString(R.string.error_description_seats_could_not_reach_final_position);
        }

        // If no recognised failure matched, the text is still empty and the generic
        // unknown-precondition message is used. onEventMainThread compares against this exact
        // string to detect the generic case.
        if (description.equals("")) {
            description = context.getString(R.string.error_description_precondition_unknown);
        }


        // Logged at warning level on every call, including calls that only produce the generic
        // text.
        timber.log.Timber.w(description + " getErrorMessage for " + service);
        return description;
    }

    /**
     * Runs on the main thread for each cached failed status. It first cancels that type's pending
     * timeout callback so the communication-problem message does not follow the real error, then
     * shows the title and message unless the status is filtered or suppressed below.
     */
    public void onEventMainThread(ServiceStatusCache event) {

        if (event.getStatus().getOperationType() != null) {
            TimeoutTask task = timeoutTasks.get(event.getStatus().getOperationType());
            if (task != null) {
                // Only the Handler callback is removed here; the map entry stays until
                // cancelTimeout or the task's own run removes it.
                handler.removeCallbacks(task);
            }
        }

        ServiceStatus status = event.getStatus();

        if (status == null) {
            timber.log.Timber.e("Unable to show FailedServiceStatusEvent, service is null!");
            return;
        }

        Context context = viewRefs.getContext();

        // Do we have a context?
        if (context == null)
            return;

        timber.log.Timber.d("service:" + status);
        // Computed before the view check because the generic-error filter below compares against
        // this text.
        String serviceErrorMessage = getErrorMessage(status, context);

        // Generic errors for ECC, CP and VHS are not shown
        if (("CP".equals(status.serviceType) || "ECC".equals(status.serviceType) || "VHS".contains(status.serviceType))
                && context.getString(R.string.error_description_precondition_unknown).equals(serviceErrorMessage)) {
            timber.log.Timber.e("Ignore generic error for ECC, CP and VHS: " + serviceErrorMessage);
            return;
        }

        // Looked up only after the filter, so filtered statuses return without touching the view.
        NotificationListener view = viewRefs.getView();

        if (view == null)
            return; // Doesn't have a attached view.

        // A not-locked failure is logged but never shown, even when the same status also carries
        // other failures.
        if (status.hasFailureDescription(ServiceStatus.FailureDescription.VEHICLE_NOT_LOCKED)) {
            timber.log.Timber.w("Don't show Vehicle Not locked error!");
        }
        else {
            view.showMessage(getErrorTitle(status.getOperationType(), context), serviceErrorMessage, true);
        }
    }

    /**
     * Returns null when the context is gone or the label is not one of the four handled here.
     * onEvent(OperationResult) shows nothing in either case.
     */
    public static String getTspErrorDescription(@Nullable Context context, ServiceError.ServiceErrorLabel errorDescription) {
        String errorDescriptionMessage = null;

        if (context == null)
            return null;

        switch (errorDescription) {
            case INVALID_SUBSCRIPTION:
                errorDescriptionMessage = context.getString(R.string.error_tsp_precondition_desc_scubscription);
                break;
            case RATE_LIMIT_EXCEDEED:
                errorDescriptionMessage = context.getString(R.string.error_tsp_precondition_desc_rateLimit);
                break;
            case SERVICE_UNABLE_TO_START:
                errorDescriptionMessage = context.getString(R.string.error_tsp_precondition_desc_unableToStart);
                break;
            case INVALID_USERNAME:
                errorDescriptionMessage = context.getString(R.string.error_tsp_precondition_desc_invalidUsername);
                break;
        }
        return errorDescriptionMessage;
    }


    /**
     * A plain onEvent method, so EventBus delivers it on the posting thread rather than the main
     * thread. It handles PIN failures for AUTHENTICATE results, then resolves the operation that
     * needed authentication and shows a precondition message for it.
     */
    public void onEvent(OperationResult result) {

        NotificationListener view = viewRefs.getView();
        Context context = viewRefs.getContext();

        if (view == null)
            return; // Doesn't have a attached view.

        if (context == null)
            return;

        // Logs every result at error level before checking whether it carries an error, and
        // dereferences getOperation, so each result must carry an operation.
        timber.log.Timber.e("ERROR EVENT TRIGGERED " + result.getApiError() + " " + result.getOperation().getType());

        ServiceError error = result.getServiceError();
        Operation operation = result.getOperation();


        // After authentication, continue with the operation stored in its OPERATION parameter

        switch (operation.getType()) {
            case AUTHENTICATE:
                if (error == null)
                    return; // No error to handle.
                // Only invalid-credential and invalid-input errors get a PIN message. Other
                // authentication errors skip straight to the operation swap and the generic
                // handling below.
                if (error.matchesType(ServiceError.ServiceErrorLabel.INVALID_CREDENTIALS) || error.matchesType(ServiceError.ServiceErrorLabel.INVALID_INPUT)) {
                    // A description ending in "blocked" means the PIN is locked out, and no try
                    // count is parsed.
                    if (error.getDescription().endsWith("blocked")) {
                        view.showMessage(context.getString(R.string.error_pin_title), context.getString(R.string.error_pin_locked_out), true);
                    } else {
                        view.showMessage(context.getString(R.string.error_pin_title), context.getString(R.string.error_pin), true);

                        // The remaining-try count comes from the last two characters, trimmed:
                        // "... 3" gives " 3" and then 3, while "... 12" gives 12. A description
                        // shorter than two characters, or one not ending in digits, throws here.
                        int numberOfTries = Integer.parseInt(error.getDescription().substring(error.getDescription().length() - 2).trim());
                        IPreferences preferences = viewRefs.getPreferences();

                        if (preferences != null) {
                            // Saved only while the preferences object is still reachable.
                            preferences.setNumberOfPinTries(numberOfTries);
                        }
                    }
                }
                // Swaps in the operation carried as the OPERATION parameter, so the title below
                // names the action that needed authentication. This happens for every AUTHENTICATE
                // result with an error, whether or not a PIN message was shown.
                operation = (Operation) operation.getParameter(Operation.Parameter.OPERATION);
                break;
            default:
                break;
        }

        if (error != null) {
            String serviceTitle = null;

            switch (operation.getType()) {
                case REMOTE_DOOR_LOCK:
                    serviceTitle = context.getString(R.string.error_tsp_precondition_title_RDL);
                    break;
                case REMOTE_DOOR_UNLOCK:
                    serviceTitle = context.getString(R.string.error_tsp_precondition_title_RDU);
                    break;
                case BEEP_AND_FLASH:
                    serviceTitle = context.getString(R.string.error_tsp_precondition_title_HBLF);
                    break;
                case ENGINE_ON:
                case ENGINE_OFF:
                case HEATER_OFF:
                case HEATER_ON:
                    serviceTitle = context.getString(R.string.error_tsp_precondition_title_REON);
                    break;
                case PRESERVER_RANGE:
                    serviceTitle = context.getString(R.string.ev_climate_error_title_preserve_range_cannot_be_changed);
                    break;
                case SERVICE_MODE:
                    serviceTitle = context.getString(R.string.error_tsp_precondition_title_SERVICE_MODE);
                    break;
                case TRANSPORT_MODE:
                    serviceTitle = context.getString(R.string.error_tsp_precondition_title_TRANSPORT_MODE);
                    break;
                case SET_WAKE_UP_TIME:
                    serviceTitle = context.getString(R.string.error_tsp_precondition_title_SWU);
                    break;
                default:
                    break;
            }


            // Uses the error's own label, independent of the matchesType checks made in the
            // authentication branch.
            String serviceErrorMessage = ServiceErrorPresenter.getTspErrorDescription(context, error.getErrorType());

            // Both parts must resolve, so an unmapped operation type or error label produces no
            // message at all.
            if (serviceTitle != null && serviceErrorMessage != null)

                view.showMessage(serviceTitle, serviceErrorMessage, true);
        }
    }

    /**
     * A starting request arms the timeout for the type returned by getLastSyncTime; any other
     * request disarms it.
     */
    public void onEvent(OperationRequest event) {
        if (event.start()) {
            scheduleTimeout(event.getLastSyncTime());
        } else {
            cancelTimeout(event.getLastSyncTime());
        }
    }

    /**
     * An operation that is already running still gets a timeout. scheduleTimeout ignores the call
     * if one is already pending for that type.
     */
    public void onEvent(OperationEntry event) {
        timber.log.Timber.d("ServiceAlredyStartedEvent " + event);
        scheduleTimeout(event.getType());

    }

    /**
     * Synchronized so that two schedules for the same type cannot both pass the map check and post
     * two callbacks. Nothing is scheduled while a task for the type is pending, when the
     * preferences are no longer reachable, or while demo mode is active.
     */
    private synchronized void scheduleTimeout(Operation.Type type) {

        if (timeoutTasks.get(type) == null && !(viewRefs.getPreferences() == null || viewRefs.getPreferences().isDemoModeActive())) {
            timber.log.Timber.d(String.format("Schedule timeout message: service %s", type));
            TimeoutTask task = new TimeoutTask(type);
            timeoutTasks.put(type, task);
            // 45 * 1000 = 45000 ms, so the message fires 45 seconds after scheduling unless
            // cancelled first.
            handler.postDelayed(task, 45 * 1000);
        }
    }

    /**
     * One task exists per operation type. run executes on the Handler's thread and decides whether
     * the timeout is still worth reporting.
     */
    private class TimeoutTask implements Runnable {
        private final Operation.Type operationType;

        public TimeoutTask(Operation.Type operationType) {
            this.operationType = operationType;
        }

        @Override
        public void run() {
            // Removed first so that a later schedule for the same type is accepted, even when this
            // run returns early below.
            timeoutTasks.remove(operationType);

            switch (operationType) { // Check if service is finished or not.
                // Engine start and stop report a timeout only if ServiceStorage still lists that
                // service as ongoing.
                case ENGINE_ON:
                    if (!ServiceStorage.getInstance().isServiceOngoing(Operation.Type.ENGINE_ON)) {
                        timber.log.Timber.d("ENGINE_ON is finished do not show timeout trigger!");
                        return; // No need to show the trigger.
                    }
                    break;
                case ENGINE_OFF:
                    if (!ServiceStorage.getInstance().isServiceOngoing(Operation.Type.ENGINE_OFF)) {
                        timber.log.Timber.d("ENGINE_OFF is finished do not show timeout trigger!");
                        return; // No need to show the trigger.
                    }
                    break;
                // These types never show a timeout message.
                case PRESERVER_RANGE:
                case CHARGE_PROFILE:
                    timber.log.Timber.d("Skip PHEV message:" + operationType);
                    return;
                case VEHICLE_HEALTH_STATUS:
                    timber.log.Timber.d("Skip message:" + operationType);
                    return;
                default:
                    break;
            }

            NotificationListener view = viewRefs.getView();

            if (view != null) {

                Context context = viewRefs.getContext();

                if (context != null) {
                    timber.log.Timber.d("Show timeout message:" + operationType);
                    String errorMessage = context.getString(R.string.error_description_communication_problem);
                    // Shown with an empty title and false as the third argument, where the failure
                    // messages above pass true.
                    view.showMessage("", errorMessage, false);
                }
            }
        }
    }


    /**
     * Clears only this type's pending callback and removes its map entry.
     */
    private void cancelTimeout(Operation.Type type) {
        timber.log.Timber.d(String.format("Remove timeout message: service %s", type));
        TimeoutTask task = timeoutTasks.remove(type);
        if (task != null) {
            handler.removeCallbacks(task);
        }
    }

    /**
     * Stops EventBus delivery, which matters only for instances built with the public constructor.
     * Timeout tasks already posted to the Handler can still run afterwards.
     */
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }


    /**
     * Weak references let the view, context and preferences be collected while this presenter is
     * still held by EventBus or by pending Handler tasks. Each getter can therefore return null,
     * and callers check before use.
     */
    private static class WeakViewRefs {
        private final WeakReference<NotificationListener> viewRef;
        private final WeakReference<Context> contextRef;
        private final WeakReference<IPreferences> preferencesRef;

        private WeakViewRefs(NotificationListener view, Context context, IPreferences preferences) {
            this.viewRef = new WeakReference<>(view);
            this.contextRef = new WeakReference<Context>(context);
            this.preferencesRef = new WeakReference<IPreferences>(preferences);
        }

        @Nullable
        private NotificationListener getView() {
            return viewRef.get();
        }

        @Nullable
        private Context getContext() {
            return contextRef.get();
        }

        @Nullable
        private IPreferences getPreferences() {
            return preferencesRef.get();
        }
    }
}
