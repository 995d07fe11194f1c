/*
 * Keeps the app-wide record of remote service operations and of the vehicle's core status. Each
 * operation type holds its latest ServiceOperation in a concurrent map; incoming operations and
 * error results are checked, stored and then published on a PublishSubject. subscribeToService
 * gives callers a per-type stream of that subject, replays the last stored status and adds a timer
 * that turns a started service into a Timeout status if it stays active too long. Successful or
 * failed updates also lock or unlock values in the shared CoreVehicleStatus. The single instance
 * exists only after initialize has been called.
 */
package com.prireto.jaguar.app.services;

import com.storage.db.DatabaseHelper;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.MainThread;
import android.support.annotation.UiThread;
import android.util.Log;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;

import com.prireto.jaguar.api.ApiErrorType;
import com.prireto.jaguar.app.JLRApplication;
import com.prireto.jaguar.app.models.CoreVehicleStatus;
import com.prireto.jaguar.app.models.LogoutEvent;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.ServiceParameterKey;
import com.prireto.jaguar.app.models.ServiceStatus;
import com.prireto.jaguar.app.models.VehicleStatus;
import com.prireto.jaguar.app.models.VehicleStatusSource;
import com.prireto.jaguar.app.models.ev.ElectricVehicle;
import com.cyvovel.service.strategy.PollStrategy;
import com.cyvovel.tf2.app.vehicle.VehicleSnapshot;
import com.cyvovel.tf2.climate.RemoteClimatePresenter2;
import com.cyvovel.tf2.events.BooleanHolder;
import com.cyvovel.tf2.events.OperationResult;
import com.cyvovel.tf2.events.ServiceOperation;
import com.cyvovel.tf2.events.ServiceStatusRemovedEvent;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

/**
 * Service that handles the storages with main statuses
 */
public class ServiceStorage {
    public static final String TAG = "ServiceStorage";
    /**
     * Latest status per operation type; each entry is replaced, updated in place or removed by the
     * methods below.
     */
    private final ConcurrentHashMap<Operation.Type, ServiceOperation> statusMap;
    /**
     * Emits each accepted status; it has no replay, so subscribeToService sends the stored status
     * to new observers through notifyLastProgress.
     */
    private final rx.subjects.PublishSubject<ServiceOperation> statusSubject;
    /**
     * Persisted ServiceStatus rows; an active, not timed-out, in-app row means a service is still
     * running for that type.
     */
    private final DatabaseHelper<ServiceStatus> statusStore;
    /**
     * Volatile so a reference written by initialize is seen by other threads; null until
     * initialize runs.
     */
    private volatile static ServiceStorage instance;
    /**
     * Can be null after resetVehicleStatus; each writer below recreates it first.
     */
    private CoreVehicleStatus coreVehicleStatus;

    private ServiceStorage(Context context) {
        statusStore = DatabaseHelper.create(context, ServiceStatus.class);
        statusMap = new ConcurrentHashMap<>();
        statusSubject = rx.subjects.PublishSubject.create();
        coreVehicleStatus = new CoreVehicleStatus();
    }

    /**
     * Initialize instance
     */
    public synchronized static void initialize(Context context) {
        // Each call replaces the instance, so observers of the old instance's subject get nothing
        // further.
        instance = new ServiceStorage(context);
    }

    /**
     * Get's current instance
     *
     * @return ServiceStorage which is initialized
     */
    public synchronized static ServiceStorage getInstance() {
        // Returns null if initialize has not run yet.
        return instance;
    }

    /**
     * Remove stored statuses
     */
    public static void clearStoredStatuses() {
        timber.log.Timber.w("Remove all stored statuses!");
        // Resets the in-memory vehicle status only when an instance exists.
        if (instance != null) {
            instance.resetVehicleStatus();
        }
        // Uses its own helper on the application context, so the stored rows are deleted even
        // before initialize.
        DatabaseHelper statusStore = DatabaseHelper.create(JLRApplication.getInstance(), ServiceStatus.class);
        if (statusStore != null) {
            statusStore.deleteAll();
        }
    }

    /**
     * Drop the current CoreVehicleStatus
     */
    public void resetVehicleStatus() {
        // Later readers must cope with null here; onEvent, updateVehicleStatus, applyLocks and
        // unlockValues recreate the object on demand.
        coreVehicleStatus = null;
    }

    /**
     * Listen to VehicleSnapshot events and update the CoreVehicleStatus object
     */
    @UiThread
    public void onEvent(VehicleSnapshot vehicleSnapshot) {
        // Snapshots without a status are ignored and nothing is posted.
        VehicleStatus status = vehicleSnapshot.getStatus();
        if (status != null) {
            if (coreVehicleStatus == null) {
                coreVehicleStatus = new CoreVehicleStatus();
            }
            //Forward to CoreVehicleStatus
            coreVehicleStatus.onEvent(status);
            // Posts the same CoreVehicleStatus object each time, so receivers see later changes to
            // it.
            EventBus.getDefault().post(coreVehicleStatus);
        }
    }

    public void onEvent(LogoutEvent logoutEvent) {
        // Only the in-memory statuses are dropped; database rows and the vehicle status stay.
        statusMap.clear();
    }

    /**
     * Listen to ServiceOperation events and put them into the correct status map storage
     */
    public void onEvent(ServiceOperation statusOperation) {
        // Stored under the operation's own type, so statuses for different types never overwrite
        // each other.
        updateServiceState(statusOperation.getType(), statusOperation);
    }

    /**
     * Initiate CoreVehicleStatus with the given status if it is not created yet
     */
    public VehicleStatusSource updateVehicleStatus(VehicleStatus vehicleStatus) {
        if (coreVehicleStatus == null) {
            coreVehicleStatus = new CoreVehicleStatus();
        }
        // Only the first status seeds the object; once isCreated reports true, the given status is
        // not applied and the existing object is returned.
        if (!coreVehicleStatus.isCreated()) {
            coreVehicleStatus.onEvent(vehicleStatus);
        }
        return coreVehicleStatus;
    }

    /**
     * Listen to OperationResult events then fix ServiceOperation type if AUTHENTICATE
     * In case of errors generate a status and put into status map storage
     */
    public void onEvent(OperationResult operationResult) {
        Operation operation = operationResult.getOperation();
        // An AUTHENTICATE operation carries the real operation in its OPERATION parameter, so the
        // error is recorded for that wrapped service; the unwrapped value may be null, which the
        // next check handles.
        if (operation.is(Operation.Type.AUTHENTICATE)) {
            operation = (Operation) operation.getParameter(Operation.Parameter.OPERATION);
        }
        if (operation == null || operation.getType() == null || !operation.isService()){
            // only service operations are of interest
            return;
        }
        ApiErrorType errorType = operationResult.getApiError();
        String status = null;
        String message = "";
        // Results without an API error change nothing here.
        if (errorType != null) {
            Operation.Type type = operation.getType();
            if (type == null) {
                return;
            }
            // UNAUTHORIZED becomes AuthError with an empty message, FORBIDDEN and
            // SERVICE_UNAVAILABLE become Failed with genericError, SERVICE_ALREADY_STARTED becomes
            // Started; any other error type is ignored.
            switch (errorType) {
                case UNAUTHORIZED:
                    status = "AuthError";
                    break;
                case FORBIDDEN:
                case SERVICE_UNAVAILABLE:
                    status = "Failed";
                    message = "genericError";
                    break;
                case SERVICE_ALREADY_STARTED:
                    status = "Started";
                    ServiceOperation currentStatus = statusMap.get(type);
                    if (currentStatus != null && "Timeout".equals(currentStatus.getStatus())) {
                        statusMap.remove(type);
                    }
                    break;
                default:
                    return;
            }
            ServiceOperation statusOperation = new ServiceOperation.Builder()
                    .withMessage(message)
                    .withType(operation.getType())
                    .withTimestamp(DateTime.now().toDate())
                    .withStatus(status)
                    .build();
            // Written straight into the map and subject, without the stale check or the locking
            // done in updateServiceState.
            statusMap.put(type, statusOperation);
            statusSubject.onNext(statusOperation);
        }
    }

    /**
     * Retrieve information about is current operation started or not.
     */
    public boolean isServiceOngoing(Operation.Type operationType) {
        // True when either a stored row is active or the in-memory status counts as started.
        if (hasActiveStoredStatus(operationType)) {
            return true;
        }
        ServiceOperation status = statusMap.get(operationType);
        return status != null && status.isStarted();
    }

    private boolean hasActiveStoredStatus(Operation.Type operationType) {
        for (ServiceStatus storedStatus : statusStore.findAll()) {
            // A row matches only if it has the same type, is not timed out, is not an out-of-app
            // service and has its active flag set.
            if (operationType.equals(storedStatus.getOperationType()) && !storedStatus.isTimedOut() && !storedStatus.getOutOfAppServiceStatus() && storedStatus.active) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if the service is in progress.
     */
    public boolean isServiceInProgress(Operation.Type operationType) {
        ServiceOperation status = statusMap.get(operationType);
        // Unknown types count as not in progress.
        if (status == null) {
            return false;
        }
        timber.log.Timber.d("isServiceInProgress: type = " + operationType + ", status = " + status.getStatus());
        return status.isInProgress();
    }

    /**
     * Check if the service is started AND is not a tariff setting
     */
    public boolean isServiceActive(Operation.Type operationType) {
        ServiceOperation status = statusMap.get(operationType);
        if (status == null) {
            return false;
        }
        // Tariff-setting entries never count as active, even when started; the timeout operator
        // relies on this check.
        if (ServiceParameterKey.TARIFF_SETTINGS.equals(status.getParameterKey())) {
            return false;
        }
        timber.log.Timber.d("isServiceActive: type = " + operationType + ", status = " + status.getStatus());
        return status.isStarted();
    }

    private boolean isStale(Operation.Type operationType, ServiceOperation status) {
        ServiceOperation currentStatus = statusMap.get(operationType);
        // An incoming status is stale only when the stored one is strictly newer, e.g. stored
        // 10:00:05 and incoming 10:00:03 is dropped, while equal times pass.
        return currentStatus != null && currentStatus.getTimestamp().after(status.getTimestamp());
    }

    public VehicleStatusSource getVehicleStatus() {
        // May return null after resetVehicleStatus until a snapshot or update recreates it.
        return coreVehicleStatus;
    }

    private void updateServiceState(@NonNull Operation.Type operationType, @NonNull ServiceOperation status) {
        timber.log.Timber.w("SS: updateServiceState " + status);
        if (isStale(operationType, status)) {
            timber.log.Timber.w("SS: isOldStatus!");
            return;
        }
        // Must be computed before copyFrom below, since that call updates the stored object and a
        // later check would compare it with itself.
        boolean shouldPost = status.isStatusChanged(statusMap.get(operationType));
        final ServiceOperation currentStatus = statusMap.get(operationType);
        if (currentStatus != null) {
            String previousStatus = currentStatus.getStatus();
            // The stored object takes the incoming fields in place even when the update is later
            // not posted.
            currentStatus.copyFrom(status);
            // After a Timeout only a terminal status or another Timeout is published; e.g. Timeout
            // followed by Running is copied in but neither stored as a new entry nor emitted.
            if ("Timeout".equals(previousStatus)) {
                switch (status.getStatus()) {
                    case "AuthError":
                    case "Failed":
                    case "Successful":
                    case "Unknown":
                    case "Timeout":
                        shouldPost = true;
                        break;
                    default:
                        shouldPost = false;
                        break;
                }
            }
        }
        if (!shouldPost) {
            timber.log.Timber.w("SS: is not changed ignore " + status);
            return;
        }
        // The map now holds the incoming object itself, replacing the one just updated.
        statusMap.put(operationType, status);
        statusSubject.onNext(status);
        //Lock values for some of services
        if ("Successful".equals(status.getStatus())) {
            applyLocks(status);
        } else if ("Failed".equals(status.getStatus())) {
            unlockValues(status);
        }
    }

    /**
     * Lock values for some of Vehicle Status values which where changed by service action
     */
    private void applyLocks(ServiceOperation statusOperation) {
        Operation.Type operationType = statusOperation.getType();
        // Engine services never lock values.
        if (Operation.Type.ENGINE_ON.equals(operationType) || Operation.Type.ENGINE_OFF.equals(operationType)) {
            return;
        }
        if (coreVehicleStatus == null) {
            coreVehicleStatus = new CoreVehicleStatus();
        }
        // Parameter keys not listed here lock nothing.
        switch (statusOperation.getParameterKey()) {
            case CHARGING_MODE_CHOICE:
                String chargeMode = ElectricVehicle.toChargingModeChoice(statusOperation.getParameterValue());
                // UNKNOWN means the value had no matching charging mode, so no lock is set.
                if (!"UNKNOWN".equals(chargeMode)){
                    coreVehicleStatus.lockValue("EV_CHARGING_MODE_CHOICE", chargeMode, statusOperation.getTimestamp());

                }
                break;
            case CHARGE_NOW_SETTING:
                String param = statusOperation.getParameterValue();
                if (param != null) {
                    // FORCE_ON locks the charging status to CHARGING and FORCE_OFF to PAUSED; any
                    // other value locks nothing.
                    switch (param) {
                        case "FORCE_ON":
                            coreVehicleStatus.lockValue("EV_CHARGING_STATUS", "CHARGING", statusOperation.getTimestamp());
                            break;
                        case "FORCE_OFF":
                            coreVehicleStatus.lockValue("EV_CHARGING_STATUS", "PAUSED", statusOperation.getTimestamp());
                            break;
                    }
                }
                break;
            case PRECONDITIONING:
                // The preconditioning value comes from the climate presenter's reading of the
                // operation, not from the raw parameter value.
                param = RemoteClimatePresenter2.getPreconditioningParam(statusOperation);
                if (param != null) {
                    switch (param) {
                        case "START":
                            coreVehicleStatus.lockValue("EV_PRECONDITION_OPERATING_STATUS", "PRECLIM", statusOperation.getTimestamp());
                            break;
                        case "STOP":
                            coreVehicleStatus.lockValue("EV_PRECONDITION_OPERATING_STATUS", "OFF", statusOperation.getTimestamp());
                            break;
                    }
                }
                break;
            case SET_ONE_OFF_MAX_SOC:
                String maxSoc = statusOperation.getParameterValue();
                // Only numeric limits are locked, e.g. "80" is locked and "abc" is skipped; the
                // lock uses the operation's timestamp.
                if (isNumeric(maxSoc)) {
                    coreVehicleStatus.lockValue("EV_ONE_OFF_MAX_VALUE", maxSoc, statusOperation.getTimestamp());
                }
                break;
            case SET_PERMANENT_MAX_SOC:
                String permaMaxSoc = statusOperation.getParameterValue();
                if (isNumeric(permaMaxSoc)) {
                    coreVehicleStatus.lockValue("EV_PERMANENT_MAX_SOC_VALUE", permaMaxSoc, statusOperation.getTimestamp());
                }
                break;
        }
    }

    /**
     * Unlock the precondition operating status when an engine service failed
     */
    private void unlockValues(ServiceOperation status) {
        // Only failed ENGINE_ON or ENGINE_OFF services release the precondition lock; other types
        // leave locks as they are.
        switch (status.getType()) {
            case ENGINE_ON:
            case ENGINE_OFF:
                if (coreVehicleStatus == null) {
                    coreVehicleStatus = new CoreVehicleStatus();
                }
                coreVehicleStatus.unlockValue("EV_PRECONDITION_OPERATING_STATUS");
                break;
            default:
                break;
        }
    }

    public void unsubscribeService(Operation.Type operationType) {
        timber.log.Timber.w("SS: unsubscribeService " + operationType);
        // Only the first matching active row is deleted, and the loop stops there even if the
        // delete throws; the in-memory status is left untouched.
        for (ServiceStatus storedStatus : statusStore.findAll()) {
            if (operationType.equals(storedStatus.getOperationType()) && !storedStatus.isTimedOut() && !storedStatus.getOutOfAppServiceStatus() && storedStatus.active) {
                try {
                    storedStatus.delete();
                } catch (RuntimeException e) {
                    // ignore
                }
                return;
            }
        }
    }

    /**
     * Check whether a service can be started
     *
     * @param operationType operation type
     * @param paramKey      parameterKey of the service which will be started when no conflict
     * @param paramValue    parameter value used for service setting
     */
    public StartResult canStartService(Operation.Type operationType, @NonNull ServiceParameterKey paramKey, String paramValue) {
        // Checks run in order: no entry or a terminal status means ready; otherwise the database
        // decides whether the entry is still real, and the parameter key separates a repeat of the
        // same service from a conflict.
        ServiceOperation status = statusMap.get(operationType);
        if (status == null) {
            return StartResult.READY_TO_START;
        }
        if (status.getStatus() == null) {
            return StartResult.READY_TO_START;
        }
        switch (status.getStatus()) {
            case "Successful":
            case "Failed":
            case "Unknown":
            case "AuthError":
                return StartResult.READY_TO_START;
        }
        // A non-terminal entry with no active stored row is out of date, so it is dropped and a
        // start is allowed.
        if (!hasActiveStoredStatus(operationType)) {
            statusMap.remove(operationType);
            return StartResult.READY_TO_START;
        }
        // Example: CHARGE_PROFILE stored as Timeout with the same key and an active row is revived
        // as Running and reported as already running; a different key gives
        // SERVICE_IN_CONFLICT_STAGE.
        if (paramKey.equals(status.getParameterKey())) {
            if ("Timeout".equals(status.getStatus())) {
                // Removing the entry first means updateServiceState finds no current entry, so the
                // after-Timeout rule that would hold back Running does not apply and the object is
                // not copied into itself.
                statusMap.remove(operationType);
                status.setMessage("");
                status.setStatus("Running");
                updateServiceState(operationType, status);
            }
            return StartResult.SERVICE_ALREADY_RUNNING;
        }
        return StartResult.SERVICE_IN_CONFLICT_STAGE;
    }

    /**
     * Check if the specified value is numeric
     *
     * @param value - checked number
     */
    private boolean isNumeric(@Nullable String value) {
        try {
            if (value != null) {
                // Any value Double accepts counts, e.g. "80.5" is true; null is false.
                Double.valueOf(value);
                return true;
            }
        } catch (NumberFormatException e) {
            timber.log.Timber.w("Can't cast value to int:" + value);
        }
        return false;
    }

    /**
     * Remove status for given operation type
     */
    public void removeStatus(Operation.Type operationType) {
        statusMap.remove(operationType);
    }

    private void cleanupStatus(Operation.Type operationType) {
        ServiceOperation lastProgress = statusMap.get(operationType);
        // Started entries are kept as they are.
        if (lastProgress == null || lastProgress.isStarted()) {
            return;
        }

        // Other non-terminal and failed entries are removed, while Successful and Timeout entries
        // stay but are marked finished so notifyLastProgress handles them differently later.
        if (!"Successful".equals(lastProgress.getStatus())
                && !"Timeout".equals(lastProgress.getStatus())) {
            timber.log.Timber.w("SS: removed " + operationType);
            statusMap.remove(operationType);
        } else {
            lastProgress.markFinished();
        }
    }

    private void notifyLastProgress(Operation.Type operationType, Observer<ServiceOperation> observer) {
        ServiceOperation lastProgress = statusMap.get(operationType);
        if (lastProgress == null) {
            return;
        }
        timber.log.Timber.d("notifyLastServiceProgress: type = " + operationType + ", status = " + lastProgress.getStatus() + ", time = " + lastProgress.getTimestamp().toLocaleString());

        // A finished success is not replayed again.
        if ("Successful".equals(lastProgress.getStatus()) && lastProgress.isFinished()) {
            return;
        }
        if ("Timeout".equals(lastProgress.getStatus()) && lastProgress.isFinished()) {
            // A finished timeout is replayed with the status TimeoutOnSubscribe instead of a plain
            // Timeout.
            observer.onNext(lastProgress.withStatus("TimeoutOnSubscribe"));
            return;
        }
        Log.d(TAG, "notifyLastServiceProgress: type = " + operationType + ", status = " + lastProgress.getStatus() + ", time = " + lastProgress.getTimestamp().toLocaleString());
        observer.onNext(lastProgress);
    }

    @MainThread
    @UiThread
    public Subscription subscribeToService(Observer<ServiceOperation> observer, final Operation.Type type) {
        // A new timeout operator is made for each call, so every subscriber has its own timer;
        // filtering, cleanup and the timer all start on the main thread, and the caller must
        // unsubscribe the returned handle.
        Subscription handle = statusSubject.observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<ServiceOperation, Boolean>() {
                    @Override
                    public Boolean call(ServiceOperation serviceOp) {
                        return serviceOp.getType().equals(type);
                    }
                })
                .doOnNext(new Action1<ServiceOperation>() {
                    @Override
                    public void call(ServiceOperation serviceOp) {
                        // Runs before the timeout operator and the observer see the item.
                        cleanupStatus(type);
                    }
                })
                .lift(createTimeoutOperator(type))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        // The replay comes after subscribing and before cleanup; e.g. an unfinished Successful
        // entry is sent to this observer, then marked finished, so a later subscriber does not get
        // it.
        notifyLastProgress(type, observer);
        cleanupStatus(type);
        return handle;
    }

    public ServiceOperation getStatus(Operation.Type operationType) {
        ServiceOperation serviceOperation = statusMap.get(operationType);
        if (serviceOperation == null) {
            return null;
        }
        // An entry whose request is no longer pending in the poll strategy is dropped here,
        // ServiceStatusRemovedEvent is posted and null is returned, so reading can change the map.
        if (!PollStrategy.hasPendingService(serviceOperation.getRequestId())) {
            timber.log.Timber.w("SS: Remove from map " + operationType);
            statusMap.remove(operationType);
            EventBus.getDefault().post(new ServiceStatusRemovedEvent());
            return null;
        }
        return serviceOperation;
    }

    /**
     * Operator that emits a timeout status when a started service is still active after the timeout
     */
    private TimeoutOperator<ServiceOperation> createTimeoutOperator(@NonNull final Operation.Type type) {
        TimeoutSpec timeout;
        // CHARGE_PROFILE waits 110 seconds and every other type 45 seconds.
        switch (type) {
            case CHARGE_PROFILE:
                timeout = new TimeoutSpec(110L, TimeUnit.SECONDS);
                break;
            default:
                timeout = new TimeoutSpec(45L, TimeUnit.SECONDS);
                break;
        }
        return new TimeoutOperator<>(timeout, new Func1<ServiceOperation, Boolean>() {
            @Override
            public Boolean call(ServiceOperation serviceOp) {
                // A Timeout status never starts a new timer, so the Timeout that comes back
                // through the subject does not schedule another one.
                return serviceOp.isStarted() && !"Timeout".equals(serviceOp.getStatus());
            }
        }, new Func0<Boolean>() {
            @Override
            public Boolean call() {
                // At expiry the timeout is sent only if the service still counts as active.
                return isServiceActive(type);
            }
        }, new Func1<ServiceOperation, ServiceOperation>() {
            @Override
            public ServiceOperation call(ServiceOperation serviceOp) {
                timber.log.Timber.w("SS: onNext timeout");
                // The built Timeout keeps the request id, timestamp, parameters and values of the
                // item that started the timer, and is marked as expecting a response.
                return new ServiceOperation.Builder()
                        .withResponseExpected(true)
                        .withRequestId(serviceOp.getRequestId())
                        .withMessage("Timeout")
                        .withStatus("Timeout")
                        .withTimestamp(serviceOp.getTimestamp())
                        .withType(serviceOp.getType())
                        .withParameterMap(serviceOp.getParameterMap())
                        .withValues(serviceOp.getValues())
                        .build();
            }
        });
    }

    /**
     * Outcome of canStartService.
     */
    public enum StartResult {
        /** The same service is already running, decline the new service operation. */
        SERVICE_ALREADY_RUNNING,
        /** Current stage conflicts with the new service, decline the new service operation. */
        SERVICE_IN_CONFLICT_STAGE,
        /** No ongoing service, ok to start a new operation. */
        READY_TO_START
    }

    /**
     * Passes every item downstream unchanged and, for items matching the predicate, starts one
     * timer that may emit a mapped timeout item later.
     */
    private static class TimeoutOperator<T> implements Observable.Operator<T, T> {
        private final TimeoutSpec timeout;
        private final Func1<T, Boolean> predicate;
        private final Func0<Boolean> condition;
        private final Func1<T, T> timeoutMapper;
        /**
         * The single pending timer of this operator; a newer matching item cancels and replaces
         * it.
         */
        private Subscription subscription;

        private TimeoutOperator(TimeoutSpec timeout, Func1<T, Boolean> predicate, Func0<Boolean> condition, Func1<T, T> timeoutMapper) {
            this.timeout = timeout;
            this.predicate = predicate;
            this.condition = condition;
            this.timeoutMapper = timeoutMapper;
        }

        @Override
        public Subscriber<? super T> call(Subscriber<? super T> subscriber) {
            return createSubscriber(subscriber);
        }

        public Subscriber<? super T> createSubscriber(final Subscriber<? super T> subscriber) {
            return new Subscriber<T>() {
                @Override
                public void onCompleted() {
                    // Completion and errors are forwarded only while the downstream is still
                    // subscribed.
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onCompleted();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(e);
                    }
                }

                @Override
                public void onNext(final T t) {
                    // Items arriving after the downstream unsubscribed are dropped and start no
                    // timer.
                    if (subscriber.isUnsubscribed()) {
                        timber.log.Timber.w("SS: ignore isUnsubscribed " + String.valueOf(subscriber));
                        return;
                    }
                    if (predicate.call(t)) {
                        // Restarting means only the latest matching item's timer can fire.
                        if (subscription != null && !subscription.isUnsubscribed()) {
                            subscription.unsubscribe();
                        }
                        // The timer emits once and completes; the work runs on completion, after
                        // the full duration.
                        subscription = Observable.timer(timeout.duration, timeout.unit)
                                .doOnCompleted(new rx.functions.Action0() {
                                    @Override
                                    public void call() {
                                        // if subscription removed or unsubscribed
                                        if (subscription == null || subscription.isUnsubscribed()) {
                                            return;
                                        }
                                        if (condition.call()) {
                                            T timeoutValue = timeoutMapper.call(t);
                                            // purpose - to handle operationstatus inside of ServiceStorage
                                            if (timeoutValue instanceof ServiceOperation) {
                                                ServiceOperation serviceOperation = (ServiceOperation) timeoutValue;
                                                // getStatus may drop an entry whose request is no
                                                // longer pending and return null; in that case the
                                                // mapped values are used as built.
                                                ServiceOperation previousStatus = ServiceStorage.getInstance().getStatus(serviceOperation.getType());
                                                if (previousStatus != null) {
                                                    // The stored status overwrites the fields of the
                                                    // timeout value, so request id and parameters follow
                                                    // the current entry; the Timeout status and message
                                                    // are then set again.
                                                    serviceOperation.copyFrom(previousStatus);
                                                    serviceOperation.setStatus("Timeout");
                                                    serviceOperation.setMessage("Timeout");
                                                }
                                                // Sent through updateServiceState so the map, the
                                                // subject and value locking all see the Timeout like
                                                // any other update.
                                                ServiceStorage.getInstance().updateServiceState(serviceOperation.getType(), serviceOperation);
                                                // Only when a response is expected is BooleanHolder
                                                // posted and the value sent straight to this
                                                // subscriber.
                                                if (serviceOperation.isResponseExpected()) {
                                                    EventBus.getDefault().post(new BooleanHolder(true));

                                                    subscriber.onNext(timeoutValue);
                                                }
                                            } else {
                                                subscriber.onNext(timeoutValue);
                                            }
                                        }
                                        // Clears the field so a later item starts with no pending
                                        // timer.
                                        subscription.unsubscribe();
                                        subscription = null;
                                    }
                                }).subscribe();
                    }
                    // The original item is always passed on, after any timer is started.
                    subscriber.onNext(t);
                }
            };
        }
    }

    /**
     * Pairs a timeout length with its unit for Observable.timer.
     */
    private static class TimeoutSpec {
        private final long duration;
        private final TimeUnit unit;

        private TimeoutSpec(long duration, TimeUnit unit) {
            this.duration = duration;
            this.unit = unit;
        }
    }
}
