/*
 * Bound Android service that turns each app request into an Operation, a parameter bag, and runs
 * it through execute. execute asks an injected factory for the Transaction class named by the
 * caller and hands it to a TransactionTask, whose results come back to the inner
 * OperationListener. That listener chains follow-up steps before passing each result on to the
 * callbacks registered on the service, all under one shared lock. The follow-ups include running a
 * PIN-protected command once its AUTHENTICATE wrapper succeeds, re-running an operation after a
 * token refresh, and registering the device after login. Vehicle status and weather requests go
 * through RxJava subjects subscribed in onCreate, on the io scheduler, with status delayed by two
 * seconds. Nothing is dispatched before onCreate builds the listener, and after onDestroy execute
 * reports false without any callback.
 */
package com.prireto.jaguar.app.services;

import com.storage.db.DatabaseHelper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.NonNull;

import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

import com.google.inject.Inject;
import com.prireto.jaguar.api.ApiErrorType;
import com.prireto.jaguar.api.RefreshStatusObserver;
import com.prireto.jaguar.api.TransactionTask;
import com.prireto.jaguar.api.contracts.OperationCallback;
import com.prireto.jaguar.api.contracts.ServiceFactory;
import com.prireto.jaguar.api.request.AccuWeatherRequest;
import com.prireto.jaguar.api.request.AvailableMarketsRequest;
import com.prireto.jaguar.api.request.AuthenticateTransaction;
import com.prireto.jaguar.api.request.ChangePasswordRequest;
import com.prireto.jaguar.api.request.ChangePinRequest;
import com.prireto.jaguar.api.request.ChargeNowRequest;
import com.prireto.jaguar.api.request.ChargeProfileTransaction;
import com.prireto.jaguar.api.request.ChargingModeRequest;
import com.prireto.jaguar.api.request.ClimateTempTransaction;
import com.prireto.jaguar.api.request.ContactInfoRequest;
import com.prireto.jaguar.api.request.CreateTokensRequest;
import com.prireto.jaguar.api.request.DepartureTimersRequest;
import com.prireto.jaguar.api.request.DoorLockRequest;
import com.prireto.jaguar.api.request.DoorUnlockRequest;
import com.prireto.jaguar.api.request.EngineOffRequest;
import com.prireto.jaguar.api.request.EngineOnRequest;
import com.prireto.jaguar.api.request.ExportTripsRequest;
import com.prireto.jaguar.api.request.GetJourneyLogExportRequest;
import com.prireto.jaguar.api.request.GetUserIdRequest;
import com.prireto.jaguar.api.request.HealthStatusTransaction;
import com.prireto.jaguar.api.request.HeaterOffRequest;
import com.prireto.jaguar.api.request.HeaterOnRequest;
import com.prireto.jaguar.api.request.HonkBlinkRequest;
import com.prireto.jaguar.api.request.JourneyLogExportRequest;
import com.prireto.jaguar.api.request.LostPasswordRequest;
import com.prireto.jaguar.api.request.MaxSocRequest;
import com.prireto.jaguar.api.request.MoveSeatsRequest;
import com.prireto.jaguar.api.request.NotificationSettingsRequest;
import com.prireto.jaguar.api.request.NotificationSettingsTransaction;
import com.prireto.jaguar.api.request.PreconditioningRequest;
import com.prireto.jaguar.api.request.PreconditioningStartRequest;
import com.prireto.jaguar.api.request.PreconditioningStopRequest;
import com.prireto.jaguar.api.request.PreserveRangeRequest;
import com.prireto.jaguar.api.request.PrivacyPolicyRequest;
import com.prireto.jaguar.api.request.PrivacyPolicyRequest2;
import com.prireto.jaguar.api.request.PrivacySwitchRequest;
import com.prireto.jaguar.api.request.RefreshTokenRequest;
import com.prireto.jaguar.api.request.RegisterMobileRequest;
import com.prireto.jaguar.api.request.RemoteVehicleStatusOperation;
import com.prireto.jaguar.api.request.ResetAlarmRequest;
import com.prireto.jaguar.api.request.ReverseGeocodeRequest;
import com.prireto.jaguar.api.request.RevokeTokensRequest;
import com.prireto.jaguar.api.request.SecurityAlertsRequest;
import com.prireto.jaguar.api.request.SecurityAnswersTransaction;
import com.prireto.jaguar.api.request.ServiceConfigurationRequest;
import com.prireto.jaguar.api.request.ServiceHistoryRequest;
import com.prireto.jaguar.api.request.ServiceModeRequest;
import com.prireto.jaguar.api.request.ServiceStatusRequest;
import com.prireto.jaguar.api.request.SetDepartureTimersGsonRequest;
import com.prireto.jaguar.api.request.SetDepartureTimersRequest;
import com.prireto.jaguar.api.request.SoftwareUpdateTransaction;
import com.prireto.jaguar.api.request.SubscriptionPackagesRequest;
import com.prireto.jaguar.api.request.TariffsRequest;
import com.prireto.jaguar.api.request.Transaction;
import com.prireto.jaguar.api.request.TransportModeTransaction;
import com.prireto.jaguar.api.request.TripDetailRequest;
import com.prireto.jaguar.api.request.TripListRequest;
import com.prireto.jaguar.api.request.TripRequest;
import com.prireto.jaguar.api.request.TripRouteRequest;
import com.prireto.jaguar.api.request.UpdateUserTransaction;
import com.prireto.jaguar.api.request.UserUpdateRequest;
import com.prireto.jaguar.api.request.UserVehiclesRequest;
import com.prireto.jaguar.api.request.VehicleAttributesRequest;
import com.prireto.jaguar.api.request.VehicleAttributesTransaction;
import com.prireto.jaguar.api.request.VehiclePositionRequest;
import com.prireto.jaguar.api.request.VersionCheckTransaction;
import com.prireto.jaguar.api.request.WakeupTimeTransaction;
import com.prireto.jaguar.api.request.WeatherLocationKeyRequest;
import com.prireto.jaguar.api.transaction.PreconditioningTransaction;
import com.prireto.jaguar.api.transaction.SubscriptionTransaction;
import com.prireto.jaguar.app.models.DepartureTimers;
import com.prireto.jaguar.app.models.NotificationPrefs;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.ServiceStatus;
import com.prireto.jaguar.app.models.Trip;
import com.prireto.jaguar.app.models.UserData;
import com.prireto.jaguar.app.models.Vehicle;
import com.prireto.jaguar.app.models.VehicleAttributes;
import com.prireto.jaguar.app.models.VehicleStatus;
import com.prireto.jaguar.app.models.ev.MaxSocValue;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.app.models.tariff.TariffSettings;
import com.prireto.jaguar.app.services.operations.OperationService;
import com.prireto.jaguar.util.CountryUtils;
import com.prireto.jaguar.util.DataCache;
import com.prireto.jaguar.util.DeviceInfo;
import com.cyvovel.service.VehicleDataCache;
import com.cyvovel.tf2.errors.ServiceError;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

import roboguice.RoboGuice;
import roboguice.service.RoboService;

/**
 * Each public request method builds an Operation and starts it in one of three ways: directly,
 * through an AUTHENTICATE wrapper, or through an Rx subject. It then returns that same Operation
 * at once, as a handle for matching later callbacks, so a returned Operation says nothing about
 * success.
 */
public class ApiService extends RoboService implements OperationService {

    /**
     * Returned by onBind so a client in the same process can call getService and use this instance
     * directly; the binder holds no state of its own.
     */
    public class LocalBinder extends Binder {
        public ApiService getService() {
            return ApiService.this;
        }
    }

    /**
     * Created once in the constructor, so every bind hands out the same binder object.
     */
    Binder binder;

    /**
     * Null before onCreate and again after onDestroy; execute checks it and returns false without
     * any callback while it is null.
     */
    OperationCallback operationListener; // listener to the operation service which distributes results to all the interested listeners

    @Inject
    ServiceFactory requestFactory;

    /**
     * Holds the selected vehicle, demo-mode flag, tokens, PIN and temperature settings read
     * throughout this class; execute also uses it to fill a missing VEHICLE parameter.
     */
    @Inject
    IPreferences preferences;

    /* List to hold Listeners for callback */
    final List<OperationCallback> operationListeners = new ArrayList<OperationCallback>();

    /**
     * Guards operationListeners: registration, unregistration and every fan-out loop in
     * OperationListener synchronize on it, so the list is never changed by one thread while
     * another walks it.
     */
    final Object lock = new Object();

    /**
     * Tracks trips and departure-timer refreshes: each starts only when its request was really
     * dispatched and finishes on success or on any failure other than UNAUTHORIZED. Logout resets
     * it.
     */
    RefreshStatusObserver refreshStatusObserver;

    /**
     * Handles for the three subject subscriptions made in onCreate; onDestroy unsubscribes each
     * one that is still active and clears the field.
     */
    Subscription vinSubscription;
    Subscription delayedOperationSubscription;
    Subscription weatherSubscription;
    /**
     * Whatever value is pushed here only acts as a trigger: the subscriber ignores it and asks for
     * the status of whichever vehicle is selected at that moment.
     */
    final PublishSubject<Object> vinSubject = PublishSubject.create();

    /**
     * As PublishSubjects, both drop anything pushed before onCreate subscribes or after onDestroy
     * unsubscribes, so the matching Operation then gets no callback at all.
     */
    PublishSubject<Operation> operationSubject = PublishSubject.create();
    PublishSubject<Operation> weatherSubject = PublishSubject.create();

    private static final int PIN_LENGTH = 4;

    public ApiService() {
        binder = new LocalBinder();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Timber.d("Binding API service");
        return binder;
    }

    /**
     * operationListener is built before the subscriptions because every subscriber ends in
     * execute, which refuses to run without it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Timber.d("Creating API service");

        operationListener = new OperationListener();
        refreshStatusObserver = RefreshStatusObserver.create(this);
        // A scheduleStatusRefresh call arrives here, goes on through getSelectedVehicleStatus into
        // operationSubject, and so reaches the network about two seconds later.
        vinSubscription = vinSubject.subscribe(new Action1<Object>() {
            @Override
            public void call(Object object) {
                ApiService.this.getSelectedVehicleStatus();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Timber.e(throwable);
            }
        });

        // The delay shifts each item on its own, so every status operation is executed on an io
        // thread about two seconds after getVehicleStatus pushed it. Its handle has long been
        // returned to the caller by then. Errors are only logged.
        delayedOperationSubscription = operationSubject.subscribeOn(Schedulers.io())
                .delay(2L, TimeUnit.SECONDS)
                .observeOn(Schedulers.io())
                .subscribe(new Action1<Operation>() {
                    @Override
                    public void call(Operation operation) {
                        ApiService.this.execute(RemoteVehicleStatusOperation.class, operation);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Timber.e(throwable);
                    }
                });

        // Same io threading as the status stream but with no delay, so getWeatherStatus returns
        // before its weather request has started.
        weatherSubscription = weatherSubject.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Action1<Operation>() {
                    @Override
                    public void call(Operation operation) {
                        ApiService.this.execute(AccuWeatherRequest.class, operation);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Timber.e(throwable);
                    }
                });
    }

    /**
     * Clearing operationListener first means a subject item still in flight reaches execute after
     * this point and is refused instead of dispatched.
     */
    @Override
    public void onDestroy() {
        Timber.d("Destroying API service");
        operationListener = null;
        if (vinSubscription != null && !vinSubscription.isUnsubscribed()) {
            vinSubscription.unsubscribe();
            vinSubscription = null;
        }
        if (delayedOperationSubscription != null && !delayedOperationSubscription.isUnsubscribed()) {
            delayedOperationSubscription.unsubscribe();
            delayedOperationSubscription = null;
        }
        if (weatherSubscription != null && !weatherSubscription.isUnsubscribed()) {
            weatherSubscription.unsubscribe();
            weatherSubscription = null;
        }
        super.onDestroy();
    }

    /**
     * contains compares with equals, so registering the same callback twice still yields one
     * delivery per result; the size log runs on both paths.
     */
    @Override
    public void registerListener(OperationCallback listener) {
        synchronized (lock) {
            if (!operationListeners.contains(listener)) {
                operationListeners.add(listener); // Register the listener
            }
            Timber.d("RegisteredListener reg mOperationListeners.size = " + operationListeners.size());
        }
    }

    /**
     * Removing a callback that was never registered leaves the list unchanged.
     */
    @Override
    public void unregisterListener(OperationCallback listener) {
        synchronized (lock) {
            operationListeners.remove(listener); // Unregister the listener
            Timber.d("RegisteredListener unreg mOperationListeners.size = " + operationListeners.size());
        }
    }

    // Uses the last four characters of the VIN as the PIN
    private boolean authenticateWithVin(Operation parentOperation, @NonNull Vehicle vehicle) {
        String vin = vehicle.vin;
        // A VIN ending in "7654" gives the PIN "7654". A null VIN, or one shorter than four
        // characters, falls back to the empty string, which authenticate passes on unchanged.
        if (vin != null && vin.length() >= 4) {
            vin = vin.substring(vin.length() - 4, vin.length());
        } else {
            vin = "";
        }
        return authenticate(parentOperation, vin);
    }

    /**
     * The real command travels as the OPERATION parameter of a new AUTHENTICATE operation that
     * shares its VEHICLE. When AuthenticateTransaction succeeds, OperationListener.submit unwraps
     * it and passes it to dispatchOperation. Callers keep the inner operation as their handle,
     * while results for the PIN check itself arrive under the AUTHENTICATE type.
     */
    private boolean authenticate(Operation parentOperation, String pin) {
        Operation authenticateOperation = new Operation(Operation.Type.AUTHENTICATE);
        authenticateOperation.setParameter(Operation.Parameter.VEHICLE, parentOperation.getParameter(Operation.Parameter.VEHICLE));
        authenticateOperation.setParameter(Operation.Parameter.OPERATION, parentOperation);
        authenticateOperation.setParameter(Operation.Parameter.PIN_CODE, pin);
        return execute(AuthenticateTransaction.class, authenticateOperation);
    }

    /**
     * Returns true only when a task, or for an unauthenticated health check the AUTHENTICATE
     * wrapper, was started. False has two causes: the service is not created or is destroyed, with
     * no callback at all, or there is no network outside demo mode, and then listeners receive
     * NETWORK_ERROR for this operation. True never means the request succeeded.
     */
    private boolean execute(Class<? extends Transaction> transactionType, Operation operation) {
        boolean result;
        if (operationListener != null) {
            // Check if network is present
            if (DeviceInfo.isNetworkConnected() || preferences.isDemoModeActive() ) {
                // The vehicle is resolved when the operation is dispatched, not when it was built.
                // A delayed status operation, or one built before selectVehicle, therefore takes
                // whichever vehicle is selected at this point.
                if (!operation.hasParameter(Operation.Parameter.VEHICLE)) {
                    operation.setParameter(Operation.Parameter.VEHICLE, preferences.getSelectedVehicle());
                }

                // A health check without TOKEN first goes through authenticate with an empty PIN.
                // After success, dispatchOperation sends the same operation back here and this
                // test runs again, so HealthStatusTransaction is reached only once TOKEN has been
                // set on the operation.
                if (operation.getType() == Operation.Type.VEHICLE_HEALTH_STATUS &&
                        operation.getParameter(Operation.Parameter.TOKEN) == null) {
                    result = authenticate(operation, "");
                } else {
                    // Every call gets a fresh transaction and a fresh TransactionTask from the
                    // RoboGuice injector. The transaction chooses the executor the task runs on,
                    // and all results come back through operationListener.
                    Transaction transaction = requestFactory.createService(transactionType);
                    transaction.setOperation(operation);

                    TransactionTask task = RoboGuice.getInjector(this).getInstance(TransactionTask.class);

                    task.setCallback(operationListener);
                    task.executeOnExecutor(transaction.getExecutor(), transaction);
                    result = true;
                }
            } else {
                operationListener.submitWithCallback(operation, ApiErrorType.NETWORK_ERROR);
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Its result is handled in submit under GET_VEHICLE_ATTRIBUTES, and after an auth failure
     * handleAuthFailure re-runs it with the same request class.
     */
    @Override
    public Operation getVehicleAttributes(Vehicle vehicle) {
        Operation operation = new Operation(Operation.Type.GET_VEHICLE_ATTRIBUTES);
        operation.setParameter(Operation.Parameter.VEHICLE, vehicle);
        execute(VehicleAttributesRequest.class, operation);

        return operation;
    }

    /**
     * Goes through the delayed status stream rather than execute, so the request starts about two
     * seconds later on an io thread.
     */
    @Override
    public Operation getSelectedVehicleStatus() {
        return getVehicleStatus(preferences.getSelectedVehicle());
    }

    /**
     * The operation carries no TOKEN, so execute sends it first through an AUTHENTICATE wrapper
     * with an empty PIN and runs HealthStatusTransaction only after that succeeds.
     */
    @Override
    public Operation getHealthStatus() {
        Operation operation = new Operation(Operation.Type.VEHICLE_HEALTH_STATUS);
        operation.setParameter(Operation.Parameter.VEHICLE, preferences.getSelectedVehicle());
        execute(HealthStatusTransaction.class, operation);

        return operation;
    }

    /**
     * handleAuthFailure picks the same TripDetailRequest when a DELETE_TRIP operation has to be
     * re-run after a token refresh.
     */
    @Override
    public Operation deleteTrip(Trip trip) {
        Operation operation = new Operation(Operation.Type.DELETE_TRIP);
        operation.setParameter(Operation.Parameter.TRIP, trip);
        execute(TripDetailRequest.class, operation);

        return operation;
    }

    /** The interface's name for the export of the trips, as the first commit met it with sendTrips. */
    @Override
    public Operation deleteTrips(long[] tripIds) {
        // The operation built is of type SEND_TRIPS, so results for this call arrive under that
        // type.
        return sendTrips(tripIds);
    }

    /**
     * The country code is read from preferences at call time. With no vehicle argument, execute
     * attaches the selected vehicle.
     */
    @Override
    public Operation getContactInfo() {
        Operation operation = new Operation(Operation.Type.GET_CONTACT_INFO);
        operation.setParameter(Operation.Parameter.COUNTRY_CODE, preferences.getCurrentCountryCode());
        execute(ContactInfoRequest.class, operation);

        return operation;
    }

    @Override
    public Operation getContactInfo(Vehicle vehicle) {
        Operation operation = new Operation(Operation.Type.GET_CONTACT_INFO);
        operation.setParameter(Operation.Parameter.VEHICLE, vehicle);
        operation.setParameter(Operation.Parameter.COUNTRY_CODE, preferences.getCurrentCountryCode());
        execute(ContactInfoRequest.class, operation);

        return operation;
    }

    /**
     * Leaves VEHICLE unset so that execute fills in the selected vehicle; the overload below names
     * the vehicle explicitly.
     */
    @Override
    public Operation getJourneyLogExport() {
        Operation operation = new Operation(Operation.Type.GET_JOURNEY_LOG_EXPORT);
        execute(GetJourneyLogExportRequest.class, operation);

        return operation;
    }

    @Override
    public Operation getJourneyLogExport(Vehicle vehicle) {
        Operation operation = new Operation(Operation.Type.GET_JOURNEY_LOG_EXPORT);
        operation.setParameter(Operation.Parameter.VEHICLE, vehicle);
        execute(GetJourneyLogExportRequest.class, operation);

        return operation;
    }

    /**
     * pointSize becomes PAGE_SIZE and page becomes PAGE for paging the route points of the given
     * trip; neither value is checked here.
     */
    @Override
    public Operation getRoute(Trip trip, int pointSize, int page) {
        Operation operation = new Operation(Operation.Type.GET_ROUTE);
        operation.setParameter(Operation.Parameter.TRIP, trip);
        operation.setParameter(Operation.Parameter.PAGE_SIZE, pointSize);
        operation.setParameter(Operation.Parameter.PAGE, page);
        execute(TripRouteRequest.class, operation);

        return operation;
    }

    /**
     * Alert settings are read through ServiceConfigurationRequest, while setSecurityAlerts writes
     * them with SecurityAlertsRequest.
     */
    @Override
    public Operation getSecurityAlerts() {
        Operation operation = new Operation(Operation.Type.GET_SECURITY_ALERTS);
        execute(ServiceConfigurationRequest.class, operation);

        return operation;
    }

    @Override
    public Operation getSecurityAlerts(Vehicle vehicle) {
        Operation operation = new Operation(Operation.Type.GET_SECURITY_ALERTS);
        operation.setParameter(Operation.Parameter.VEHICLE, vehicle);
        execute(ServiceConfigurationRequest.class, operation);

        return operation;
    }

    @Override
    public Operation getTrip(Trip trip) {
        Operation operation = new Operation(Operation.Type.GET_TRIP);
        operation.setParameter(Operation.Parameter.TRIP, trip);
        execute(TripRequest.class, operation);

        return operation;
    }

    /**
     * Every getTrips variant goes through sendWithStatusRefresh, so each one opens a trips refresh
     * when it is dispatched.
     */
    @Override
    public Operation getTrips() {
        return sendWithStatusRefresh(new Operation(Operation.Type.GET_TRIPS));
    }

    /**
     * Opens the trips refresh only when execute really started a task, so a missing network or a
     * destroyed service never leaves one open. OperationListener closes it on success or on any
     * failure other than UNAUTHORIZED. It always runs TripListRequest and so fits only GET_TRIPS
     * operations.
     */
    private Operation sendWithStatusRefresh(Operation operation) {
        if (execute(TripListRequest.class, operation)) {
            refreshStatusObserver.startTripsRefresh(operation);
        }

        return operation;
    }

    @Override
    public Operation getTrips(Vehicle vehicle) {
        Operation operation = new Operation(Operation.Type.GET_TRIPS);
        operation.setParameter(Operation.Parameter.VEHICLE, vehicle);

        return sendWithStatusRefresh(operation);
    }

    /**
     * from, to and countLimit are passed through unchecked, and the vehicle falls back to the
     * selected one in execute.
     */
    @Override
    public Operation getTrips(Date from, Date to, int countLimit) {
        Operation operation = new Operation(Operation.Type.GET_TRIPS);
        operation.setParameter(Operation.Parameter.DATE_FROM, from);
        operation.setParameter(Operation.Parameter.DATE_TO, to);
        operation.setParameter(Operation.Parameter.COUNT, countLimit);

        return sendWithStatusRefresh(operation);
    }

    @Override
    public Operation getTrips(Vehicle vehicle, Date from, Date to, int countLimit) {
        Operation operation = new Operation(Operation.Type.GET_TRIPS);
        operation.setParameter(Operation.Parameter.DATE_FROM, from);
        operation.setParameter(Operation.Parameter.DATE_TO, to);
        operation.setParameter(Operation.Parameter.COUNT, countLimit);
        operation.setParameter(Operation.Parameter.VEHICLE, vehicle);

        return sendWithStatusRefresh(operation);
    }

    /**
     * Sent directly without a PIN. setJourneyLog reaches the same PrivacySwitchRequest only
     * through authenticate, with its ACTIVE flag inverted.
     */
    @Override
    public Operation setPrivacySwitch(Vehicle vehicle, boolean active, Date start, Date end) {
        Operation operation = new Operation(Operation.Type.PRIVACY_SWITCH);
        operation.setParameter(Operation.Parameter.VEHICLE, vehicle);
        operation.setParameter(Operation.Parameter.ACTIVE, active);
        operation.setParameter(Operation.Parameter.START_TIME, start);
        operation.setParameter(Operation.Parameter.END_TIME, end);
        execute(PrivacySwitchRequest.class, operation);

        return operation;
    }

    /**
     * The active flag travels as MAIL_ACTIVE, the same key setSecurityAlerts uses for its email
     * switch.
     */
    @Override
    public Operation setJourneyLogExport(Vehicle vehicle, boolean active) {
        Operation operation = new Operation(Operation.Type.SET_JOURNEY_LOG_EXPORT);
        operation.setParameter(Operation.Parameter.VEHICLE, vehicle);
        operation.setParameter(Operation.Parameter.MAIL_ACTIVE, active);
        execute(JourneyLogExportRequest.class, operation);

        return operation;
    }

    @Override
    public Operation setSecurityAlerts(boolean emailActive, boolean smsActive) {
        Operation operation = new Operation(Operation.Type.SET_SECURITY_ALERTS);
        operation.setParameter(Operation.Parameter.MAIL_ACTIVE, emailActive);
        operation.setParameter(Operation.Parameter.SMS_ACTIVE, smsActive);
        execute(SecurityAlertsRequest.class, operation);

        return operation;
    }

    /**
     * The selection is cleared first, so execute's VEHICLE fallback reads the cleared value
     * instead of a vehicle from the previous session. On success submit runs registerMobile, whose
     * own success runs requestUserId.
     */
    @Override
    public Operation login(String username, String password) {
        preferences.setSelectedVehicle(null);

        Operation operation = new Operation(Operation.Type.LOGIN);
        operation.setParameter(Operation.Parameter.USERNAME, username);
        operation.setParameter(Operation.Parameter.PASSWORD, password);
        execute(CreateTokensRequest.class, operation);

        return operation;
    }

    /**
     * Runs synchronously on the caller's thread. It reads every stored vehicle and attribute row,
     * unregisters notification targets for each pair whose VINs match, then clears local state. It
     * returns null, so unlike the other requests there is no Operation to track.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Operation logout() {
        Timber.d("logout");
        // unregister all PUSH notifications for user
        VehicleDataCache cache = VehicleDataCache.initialize(preferences);

        TransactionTask task = RoboGuice.getInjector(this).getInstance(TransactionTask.class);
        task.cancel(true);

        DatabaseHelper helper = DatabaseHelper.create(this, Vehicle.class);
        List<Vehicle> vehicles = helper.findAll();

        try {
            // Attribute rows are loaded again for every vehicle and matched by VIN, so each row
            // whose vin equals the vehicle's gets its targets unregistered. A row with a null vin
            // throws here and ends the loop through the catch.
            for (Vehicle vehicle : vehicles) {
                DatabaseHelper attrsHelper = DatabaseHelper.create(this, VehicleAttributes.class);
                List<VehicleAttributes> attributesList = attrsHelper.findAll();

                for (VehicleAttributes attr : attributesList) {
                    // only attributes matching the vehicle's VIN
                    if (attr.vin.equals(vehicle.vin)) {
                        unregisterNotificationTargets(vehicle, attr);
                    }
                }
            }
        } catch (Exception e) {
            // A failure while unregistering is only logged; the finally block below still runs
            // before null is returned.
            Timber.e("Unexpected exception, unable to unregister PUSH:" + e);
            return null;
        } finally {
            // Runs on both paths, so the local database, the vehicle cache, the stored PIN, the
            // session, the refresh tracking and the access token are cleared even when
            // unregistering threw. The access token is cleared last.
            DataCache.emptyDatabase(this);
            cache.clearAll();
            preferences.setPin(null);
            preferences.logout();
            refreshStatusObserver.reset();
            preferences.setAccessToken(null);
        }

        return null;
    }

    /**
     * Also re-run by handleAuthFailure after a token refresh; performFullRefresh starts it
     * together with trips and position.
     */
    @Override
    public Operation getUserVehicles() {
        Operation operation = new Operation(Operation.Type.GET_USER_VEHICLES);
        execute(UserVehiclesRequest.class, operation);

        return operation;
    }

    /**
     * Does nothing when no vehicle is selected or its VIN is null. Otherwise the vinSubject
     * subscriber requests the selected vehicle's status again, so the VIN pushed here is only a
     * trigger.
     */
    @Override
    public void scheduleStatusRefresh() {
        Vehicle vehicle = preferences.getSelectedVehicle();

        if (vehicle != null) {
            String vin = vehicle.vin;
            if (vin != null) {
                vinSubject.onNext(vin);
            }
        }
    }

    /**
     * Starts three independent requests back to back without waiting on any of them; only the
     * trips request opens a refresh in refreshStatusObserver.
     */
    @Override
    public void performFullRefresh() {
        getUserVehicles();
        getTrips();
        getVehiclePosition();
    }

    /**
     * The operation is returned before it runs: operationSubject holds it for two seconds, then
     * RemoteVehicleStatusOperation runs on an io thread. If the service has no live subscription,
     * the push is dropped and no callback follows.
     */
    @Override
    public Operation getVehicleStatus(Vehicle vehicle) {
        Operation operation = new Operation(Operation.Type.REMOTE_VEHICLE_STATUS);
        operation.setParameter(Operation.Parameter.VEHICLE, vehicle);

        operationSubject.onNext(operation);

        return operation;
    }

    /**
     * The language is taken from the device's default locale at call time, for example "de" for a
     * German locale.
     */
    @Override
    public Operation reverseGeocode(Location location) {
        Operation operation = new Operation(Operation.Type.REVERSE_GEOCODE);
        operation.setParameter(Operation.Parameter.LOCATION, location);
        operation.setParameter(Operation.Parameter.LANGUAGE, Locale.getDefault().getLanguage());
        execute(ReverseGeocodeRequest.class, operation);

        return operation;
    }

    /**
     * Defaults to isDealers false and dealerCount 0.
     */
    @Override
    public Operation getExistingServices(Operation.Type services) {
        return getExistingServices(services, false, 0);
    }

    /**
     * The requested type travels as SERVICE_NAME, isDealers under the HISTORY key, and dealerCount
     * under COUNT.
     */
    @Override
    public Operation getExistingServices(Operation.Type services, boolean isDealers, int dealerCount) {
        Operation operation = new Operation(Operation.Type.GET_EXISTING_SERVICES);
        operation.setParameter(Operation.Parameter.SERVICE_NAME, services);
        operation.setParameter(Operation.Parameter.HISTORY, isDealers);
        operation.setParameter(Operation.Parameter.COUNT, dealerCount);
        execute(ServiceHistoryRequest.class, operation);

        return operation;
    }

    /**
     * Passes the selected vehicle explicitly instead of relying on the fallback in execute; the
     * result is the same unless the selection changes.
     */
    @Override
    public Operation getTariffs() {
        Operation operation = new Operation(Operation.Type.GET_TARIFFS);
        operation.setParameter(Operation.Parameter.VEHICLE, preferences.getSelectedVehicle());
        execute(TariffsRequest.class, operation);

        return operation;
    }

    /**
     * Sends the given ServiceStatus as the SERVICE parameter through ServiceStatusRequest.
     */
    private Operation getServiceStatus(ServiceStatus status) {
        Operation operation = new Operation(Operation.Type.GET_SERVICE_STATUS);
        operation.setParameter(Operation.Parameter.SERVICE, status);
        execute(ServiceStatusRequest.class, operation);

        return operation;
    }

    /**
     * Second stage of PIN-protected commands. OperationListener.submit calls it with the operation
     * that authenticate wrapped, once AUTHENTICATE has succeeded. The operation type, and for two
     * types its parameters, picks the transaction that does the work. A type with no case here is
     * dropped without any callback.
     */
    void dispatchOperation(Operation operation) {
        switch (operation.getType()) {
            case VEHICLE_HEALTH_STATUS:
                execute(HealthStatusTransaction.class, operation);
                break;
            case SERVICE_MODE:
                execute(ServiceModeRequest.class, operation);
                break;
            case TRANSPORT_MODE:
                execute(TransportModeTransaction.class, operation);
                break;
            case JOURNEY_LOG:
                // setJourneyLog has already inverted ACTIVE before authentication, so the privacy
                // switch request receives the inverted flag.
                execute(PrivacySwitchRequest.class, operation);
                break;
            case RESET_ALARM:
                execute(ResetAlarmRequest.class, operation);
                break;
            case ENGINE_OFF:
                execute(EngineOffRequest.class, operation);
                break;
            case REMOTE_SEAT_FOLD:
                execute(MoveSeatsRequest.class, operation);
                break;
            case HEATER_ON:
                execute(HeaterOnRequest.class, operation);
                break;
            case HEATER_OFF:
                execute(HeaterOffRequest.class, operation);
                break;
            case REMOTE_DOOR_LOCK:
                execute(DoorLockRequest.class, operation);
                break;
            case REMOTE_DOOR_UNLOCK:
                execute(DoorUnlockRequest.class, operation);
                break;
            case BEEP_AND_FLASH:
                execute(HonkBlinkRequest.class, operation);
                break;
            case SET_WAKE_UP_TIME:
                // The wake-up time is set through SoftwareUpdateTransaction.
                execute(SoftwareUpdateTransaction.class, operation);
                break;
            case PRESERVER_RANGE:
                // Four commands share this type and are told apart by parameters, checked in
                // order. PRECONDITIONING START or STOP comes first, then
                // FUEL_FIRED_HEATER_SETTING, and anything else is a preserve-range priority
                // change. A PRECONDITIONING value that is neither START nor STOP runs nothing.
                if (operation.hasParameter(Operation.Parameter.PRECONDITIONING)) {
                    if (operation.getParameter(Operation.Parameter.PRECONDITIONING) == VehicleStatus.PreconditioningState.START)        {
                        execute(PreconditioningStartRequest.class, operation);
                    } else if (operation.getParameter(Operation.Parameter.PRECONDITIONING) == VehicleStatus.PreconditioningState.STOP)   {
                        execute(PreconditioningStopRequest.class, operation);
                    }
                } else if (operation.hasParameter(Operation.Parameter.FUEL_FIRED_HEATER_SETTING)) {
                    execute(PreconditioningRequest.class, operation);
                } else {
                    execute(PreserveRangeRequest.class, operation);
                }
                break;
            case CHARGE_PROFILE:
                // The sub-type set by each charge setter picks the transaction, and a missing
                // CHARGE_PROFILE_TYPE runs nothing. For example, setMaxSoc sets MAX_SOC_METHOD,
                // which runs MaxSocRequest.
                Operation.ChargeProfileType chargeProfileType = (Operation.ChargeProfileType) operation.getParameter(Operation.Parameter.CHARGE_PROFILE_TYPE);
                if (chargeProfileType != null) {
                    switch (chargeProfileType) {
                        case CHARGE_NOW_SETTING:
                            execute(ChargeNowRequest.class, operation);
                            break;
                        case CHARGING_MODE_CHOICE:
                            execute(ChargingModeRequest.class, operation);
                            break;
                        case TARIFF_SETTINGS:
                            execute(ChargeProfileTransaction.class, operation);
                            break;
                        case CREATE_DEPARTURE_TIMER:
                            execute(SetDepartureTimersGsonRequest.class, operation);
                            break;
                        case DELETE_DEPARTURE_TIMER:
                            execute(SetDepartureTimersRequest.class, operation);
                            break;
                        case MAX_SOC_METHOD:
                            execute(MaxSocRequest.class, operation);
                            break;
                    }
                }
                break;
            case ENGINE_ON:
                execute(EngineOnRequest.class, operation);
                break;
        }
    }

    /**
     * Follow-up steps that submit starts when an ANSWERS operation succeeds: the PIN change, the
     * token revocation and, through startLoginRefresh, the password change itself.
     */
    void startPinChange(Operation operation) {
        execute(ChangePinRequest.class, operation);
    }

    void startRevokeTokens(Operation operation) {
        execute(RevokeTokensRequest.class, operation);
    }

    /**
     * submit calls this with the NEW_PASSWORD operation after copying the TOKEN onto it, and it
     * runs ChangePasswordRequest.
     */
    void startLoginRefresh(Operation operation) {
        execute(ChangePasswordRequest.class, operation);
    }

    /**
     * Nickname and registration number are sent without PIN authentication.
     */
    @Override
    public Operation setVehicleAttributes(Vehicle vehicle, String nickname, String registrationNumber) {
        Operation operation = new Operation(Operation.Type.SET_VEHICLE_ATTRIBUTES);
        operation.setParameter(Operation.Parameter.VEHICLE, vehicle);
        operation.setParameter(Operation.Parameter.NICKNAME, nickname);
        operation.setParameter(Operation.Parameter.REGISTRATION_NUMBER, registrationNumber);
        execute(VehicleAttributesTransaction.class, operation);

        return operation;
    }

    /**
     * Not sent directly: authenticate checks the PIN first, and dispatchOperation runs
     * ServiceModeRequest only after that succeeds. The returned handle is the inner SERVICE_MODE
     * operation.
     */
    @Override
    public Operation setServiceMode(Vehicle vehicle, String pin, boolean active) {
        Operation operation = new Operation(Operation.Type.SERVICE_MODE);
        operation.setParameter(Operation.Parameter.VEHICLE, vehicle);
        operation.setParameter(Operation.Parameter.ACTIVE, active);
        authenticate(operation, pin);

        return operation;
    }

    /**
     * Follows the same PIN-first path as setServiceMode, ending in TransportModeTransaction.
     */
    @Override
    public Operation setTransportMode(Vehicle vehicle, String pin, boolean active) {
        Operation operation = new Operation(Operation.Type.TRANSPORT_MODE);
        operation.setParameter(Operation.Parameter.VEHICLE, vehicle);
        operation.setParameter(Operation.Parameter.ACTIVE, active);
        authenticate(operation, pin);

        return operation;
    }

    /**
     * Uses the PIN derived from the VIN instead of a user PIN. With neither PRECONDITIONING nor
     * FUEL_FIRED_HEATER_SETTING set, dispatchOperation sends it as PreserveRangeRequest.
     */
    @Override
    public Operation setPrioritySetting(Vehicle vehicle, String prioritySetting) {
        Operation operation = new Operation(Operation.Type.PRESERVER_RANGE);
        operation.setParameter(Operation.Parameter.VEHICLE, vehicle);
        operation.setParameter(Operation.Parameter.PRIORITY_SETTING, prioritySetting);
        authenticateWithVin(operation, vehicle);

        return operation;
    }

    @Override
    public Operation setFuelFiredHeater(Vehicle vehicle, String ffhSetting) {
        // ffhSetting must exactly match the name of a FFHSettingState constant. Otherwise
        // Enum.valueOf throws IllegalArgumentException, or NullPointerException for null, before
        // any operation is built.
        VehicleStatus.FFHSettingState ffhSettingState = VehicleStatus.FFHSettingState.valueOf(ffhSetting);
        Operation operation = new Operation(Operation.Type.PRESERVER_RANGE);
        operation.setParameter(Operation.Parameter.VEHICLE, vehicle);
        operation.setParameter(Operation.Parameter.FUEL_FIRED_HEATER_SETTING, ffhSettingState);
        authenticateWithVin(operation, vehicle);

        return operation;
    }

    /**
     * PRECONDITIONING START routes this to PreconditioningStartRequest after authentication with
     * the VIN-derived PIN.
     */
    @Override
    public Operation startPreconditioning(Vehicle vehicle) {
        Operation operation = new Operation(Operation.Type.PRESERVER_RANGE);
        operation.setParameter(Operation.Parameter.VEHICLE, vehicle);
        operation.setParameter(Operation.Parameter.PRECONDITIONING, VehicleStatus.PreconditioningState.START);

        if(VehicleDataCache.getInstance().isElectricVehicle()){
            // For an electric vehicle the target is sent in tenths of a degree, truncated by the
            // int cast: 21.5 becomes 215, and 21.57 also becomes 215.
            int targetTemperature = (int) (preferences.getSelectedTargetTemperatureCelsiusValue() * 10);
            operation.setParameter(Operation.Parameter.TARGET_TEMPERATURE_CELSIUS, targetTemperature);
            Timber.i("This is BEV, start preconditioning with multiplied Target Temperature: " + targetTemperature);
        }
        authenticateWithVin(operation, vehicle);

        return operation;
    }

    /**
     * STOP routes this to PreconditioningStopRequest, and no temperature is attached.
     */
    @Override
    public Operation stopPreconditioning(Vehicle vehicle) {
        Operation operation = new Operation(Operation.Type.PRESERVER_RANGE);
        operation.setParameter(Operation.Parameter.VEHICLE, vehicle);
        operation.setParameter(Operation.Parameter.PRECONDITIONING, VehicleStatus.PreconditioningState.STOP);
        authenticateWithVin(operation, vehicle);

        return operation;
    }

    /**
     * tokens is the JSON array of token strings to invalidate for the given user; the operation
     * runs directly, without any PIN step.
     */
    @Override
    public Operation revokeTokens(UserData user, JSONArray tokens) {
        Operation operation = new Operation(Operation.Type.REVOKE_TOKENS);
        operation.setParameter(Operation.Parameter.USER_DATA, user);
        operation.setParameter(Operation.Parameter.INVALIDATE_TOKENS, tokens);
        execute(RevokeTokensRequest.class, operation);

        return operation;
    }

    @Override
    public Operation updateUserData(UserData user) {
        Operation operation = new Operation(Operation.Type.UPDATE_USER_DATA);
        operation.setParameter(Operation.Parameter.USER_DATA, user);
        execute(UpdateUserTransaction.class, operation);

        return operation;
    }

    /**
     * Two-step flow. ANSWERS checks the password through SecurityAnswersTransaction and carries
     * the NEW_PIN operation as OPERATION. On success submit starts ChangePinRequest with that
     * inner operation, which is returned so the caller can wait for the PIN change itself.
     */
    @Override
    public Operation changePin(String password, String newPin) {
        // Nesting
        Operation operation = new Operation(Operation.Type.ANSWERS);

        operation.setParameter(Operation.Parameter.PASSWORD, password);
        Operation innerOperation = new Operation(Operation.Type.NEW_PIN);
        innerOperation.setParameter(Operation.Parameter.PIN_CODE, newPin);
        operation.setParameter(Operation.Parameter.OPERATION, innerOperation);
        execute(SecurityAnswersTransaction.class, operation);

        return innerOperation;
    }

    /**
     * Builds a three-level chain: ANSWERS holds REVOKE_TOKENS_NEW as OPERATION, which in turn
     * holds NEW_PASSWORD. When ANSWERS succeeds, submit runs RevokeTokensRequest with
     * REVOKE_TOKENS_NEW. It then copies that operation's TOKEN onto NEW_PASSWORD and runs
     * ChangePasswordRequest, whose operation is returned here.
     */
    @Override
    public Operation changePassword(UserData user, String password, String newPassword) {
        // Nesting
        Operation operation = new Operation(Operation.Type.ANSWERS);

        operation.setParameter(Operation.Parameter.PASSWORD, password);

        Operation innerOperation = new Operation(Operation.Type.NEW_PASSWORD);
        innerOperation.setParameter(Operation.Parameter.PASSWORD, newPassword);

        JSONArray tokensToChange = new JSONArray();
        // The current access token goes first in the array to invalidate, and the refresh token
        // second.
        tokensToChange.put(preferences.getAccessToken());
        tokensToChange.put(preferences.getRefreshToken());

        Operation innestedOperation = new Operation(Operation.Type.REVOKE_TOKENS_NEW);

        operation.setParameter(Operation.Parameter.USER_DATA, user);
        operation.setParameter(Operation.Parameter.INVALIDATE_TOKENS, tokensToChange);
        // The same ANSWERS object is passed to both execute calls, and its OPERATION parameter is
        // set only between them.
        execute(RevokeTokensRequest.class, operation);

        innestedOperation.setParameter(Operation.Parameter.OPERATION, innerOperation);
        operation.setParameter(Operation.Parameter.OPERATION, innestedOperation);
        execute(SecurityAnswersTransaction.class, operation);

        return innerOperation;
    }

    @Override
    public Operation findUserByLoginName() {
        return requestUserId();
    }

    /**
     * Builds one operation per vehicle stored in the local database, in the order findAll returns
     * them; an empty table yields an empty list and no requests. Demo mode switches both the
     * operation type and the request class.
     */
    @Override
    public List<Operation> getSubscriptions() {
        DatabaseHelper helper = DatabaseHelper.create(this, Vehicle.class);
        List<Vehicle> vehicles = helper.findAll();

        List<Operation> operations = new ArrayList<>();

        for (Vehicle vehicle : vehicles) {
            Operation operation = new Operation(preferences.isDemoModeActive() ?
                    Operation.Type.GET_VEHICLE_SUBSCRIPTIONS :
                    Operation.Type.GET_VEHICLE_SUBSCRIBED_PACKAGES);
            operation.setParameter(Operation.Parameter.VEHICLE, vehicle);
            execute(preferences.isDemoModeActive() ? SubscriptionPackagesRequest.class : SubscriptionTransaction.class, operation);

            operations.add(operation);
        }

        return operations;
    }

    /**
     * Called from submit after LOGIN or REFRESH_TOKEN succeeds; its own success then triggers
     * requestUserId.
     */
    private void registerMobile() {
        execute(RegisterMobileRequest.class, new Operation(Operation.Type.REGISTER_MOBILE));
    }

    /**
     * Last step of the login chain; submit has no case for FIND_USER_BY_LOGIN_NAME, so its result
     * is only forwarded to listeners.
     */
    private Operation requestUserId() {
        Operation operation = new Operation(Operation.Type.FIND_USER_BY_LOGIN_NAME);
        execute(GetUserIdRequest.class, operation);
        return operation;
    }

    @Override
    public Operation getUserData(UserData user) {
        Operation operation = new Operation(Operation.Type.GET_USER_DATA);
        operation.setParameter(Operation.Parameter.USER_DATA, user);
        execute(UserUpdateRequest.class, operation);
        return operation;
    }

    /**
     * Builds the same SET_NOTIFICATION_TARGETS operation as unregisterNotificationTargets and
     * differs only in the revoke flag passed to sendNotificationTargets.
     */
    @Override
    public void registerNotificationTargets(Vehicle vehicle, VehicleAttributes attributes) {
        Timber.d("registerFCM notification target for vehicle: " + vehicle);

        Operation operation = new Operation(Operation.Type.SET_NOTIFICATION_TARGETS);
        operation.setParameter(Operation.Parameter.VEHICLE_ATTRIBUTES, attributes);
        operation.setParameter(Operation.Parameter.VEHICLE, vehicle);
        sendNotificationTargets(operation, false);
    }

    private void sendNotificationTargets(Operation operation, boolean revoke) {
        // No-op
    }

    /**
     * logout calls this once for each stored vehicle and attribute row whose VINs match.
     */
    public void unregisterNotificationTargets(Vehicle vehicle, VehicleAttributes attributes) {
        Timber.d("unregisterFcm notification targets for vehicle:" + vehicle);

        Operation operation = new Operation(Operation.Type.SET_NOTIFICATION_TARGETS);
        operation.setParameter(Operation.Parameter.VEHICLE_ATTRIBUTES, attributes);
        operation.setParameter(Operation.Parameter.VEHICLE, vehicle);
        sendNotificationTargets(operation, true);
    }

    /**
     * The email is sent as given, and no session or vehicle is needed for this request.
     */
    @Override
    public Operation requestLostPassword(String email) {
        Operation operation = new Operation(Operation.Type.LOST_PASSWORD);
        operation.setParameter(Operation.Parameter.EMAIL, email);
        execute(LostPasswordRequest.class, operation);

        return operation;
    }

    /**
     * All ids are sent as one TRIPS array. After an auth failure, handleAuthFailure re-runs the
     * operation with ExportTripsRequest.
     */
    @Override
    public Operation sendTrips(long[] tripIds) {
        Operation operation = new Operation(Operation.Type.SEND_TRIPS);
        operation.setParameter(Operation.Parameter.TRIPS, tripIds);
        execute(ExportTripsRequest.class, operation);

        return operation;
    }

    @Override
    public Operation setJourneyLog(Vehicle vehicle, String pin, boolean active) {
        Operation operation = new Operation(Operation.Type.JOURNEY_LOG);
        operation.setParameter(Operation.Parameter.VEHICLE, vehicle);
        // ACTIVE is stored inverted: active true sends ACTIVE false, and the reverse. After the
        // PIN check, dispatchOperation sends it with PrivacySwitchRequest, which setPrivacySwitch
        // uses directly with its flag not inverted.
        operation.setParameter(Operation.Parameter.ACTIVE, !active);
        authenticate(operation, pin);

        return operation;
    }

    /**
     * Sent directly through execute, unlike getWeatherStatus, which goes through weatherSubject.
     */
    @Override
    public Operation getWeatherLocationKey(Location location) {
        Operation operation = new Operation(Operation.Type.GET_WEATHER_LOCATION_KEY);
        operation.setParameter(Operation.Parameter.LOCATION, location);

        execute(WeatherLocationKeyRequest.class, operation);
        return operation;
    }

    /**
     * Pushed to weatherSubject, so the weather request runs on an io thread after this returns;
     * the push is dropped when the service has no live subscription.
     */
    @Override
    public Operation getWeatherStatus(String locationKey) {
        Operation operation = new Operation(Operation.Type.GET_WEATHER_STATUS);
        operation.setParameter(Operation.Parameter.LOCATION_ID, locationKey);

        weatherSubject.onNext(operation);

        return operation;
    }

    /**
     * No vehicle is set here, so execute attaches the selected one; handleAuthFailure re-runs this
     * type after a token refresh.
     */
    @Override
    public Operation getVehiclePosition() {
        Operation operation = new Operation(Operation.Type.GET_VEHICLE_POSITION);
        execute(VehiclePositionRequest.class, operation);

        return operation;
    }

    /**
     * Carries the operation that failed on expired auth, if one is given. When the refresh
     * succeeds, submit passes that operation to handleAuthFailure to be re-run. It then falls
     * through to the LOGIN case and runs registerMobile as well.
     */
    @Override
    @Deprecated
    public Operation refreshToken(Operation operation) {
        Operation refreshOperation = new Operation(Operation.Type.REFRESH_TOKEN);
        refreshOperation.setParameter(Operation.Parameter.USERNAME, preferences.getUserLoginName());
        refreshOperation.setParameter(Operation.Parameter.REFRESH_TOKEN, preferences.getRefreshToken());
        if (operation != null) {
            refreshOperation.setParameter(Operation.Parameter.OPERATION_FAILED_ON_AUTH_EXPIRED, operation);
        }
        execute(RefreshTokenRequest.class, refreshOperation);
        return refreshOperation;
    }

    /**
     * Unlike authenticate, no command is wrapped: this AUTHENTICATE operation itself carries
     * PIN_CODE and TARGET_TEMP and runs PreconditioningTransaction. handleAuthFailure recognises
     * it by TARGET_TEMP and resends it to the same transaction.
     */
    @Override
    public Operation authenticateWithTargetTemperature(Vehicle vehicle, String pin) {
        Operation operation = new Operation(Operation.Type.AUTHENTICATE);

        operation.setParameter(Operation.Parameter.VEHICLE, vehicle);
        operation.setParameter(Operation.Parameter.PIN_CODE, pin);
        float targetTemperature = preferences.getSelectedTargetTemperatureValue();
        // TARGET_TEMP is twice the selected value: a selected 21.5 is sent as 43.0.
        operation.setParameter(Operation.Parameter.TARGET_TEMP, targetTemperature * 2.0f);
        execute(PreconditioningTransaction.class, operation);

        return operation;
    }

    /**
     * ENGINE_ON reaches EngineOnRequest only after the PIN is accepted. stopEngine, the door,
     * horn, heater and alarm methods below follow the same authenticate-first pattern.
     */
    @Override
    public Operation startEngine(Vehicle vehicle, String pin) {
        Operation operation = new Operation(Operation.Type.ENGINE_ON);
        operation.setParameter(Operation.Parameter.VEHICLE, vehicle);
        authenticate(operation, pin);

        return operation;
    }

    @Override
    public Operation stopEngine(Vehicle vehicle, String pin) {
        Operation operation = new Operation(Operation.Type.ENGINE_OFF);
        operation.setParameter(Operation.Parameter.VEHICLE, vehicle);
        authenticate(operation, pin);

        return operation;
    }

    /**
     * seatStatus travels unchanged as SEAT_STATUS, and after the PIN check dispatchOperation sends
     * it with MoveSeatsRequest.
     */
    @Override
    public Operation foldSeats(Vehicle vehicle, String pin, JSONArray seatStatus) {
        Operation operation = new Operation(Operation.Type.REMOTE_SEAT_FOLD);
        operation.setParameter(Operation.Parameter.VEHICLE, vehicle);
        operation.setParameter(Operation.Parameter.SEAT_STATUS, seatStatus);
        authenticate(operation, pin);

        return operation;
    }

    @Override
    public Operation setChargeNow(Vehicle vehicle, String chargeNow) {
        Operation operation = new Operation(Operation.Type.CHARGE_PROFILE);
        operation.setParameter(Operation.Parameter.VEHICLE, vehicle);
        operation.setParameter(Operation.Parameter.CHARGE_PROFILE_TYPE, Operation.ChargeProfileType.CHARGE_NOW_SETTING);
        operation.setParameter(Operation.Parameter.CHARGE_PROFILE_VALUE, chargeNow);
        authenticateWithVin(operation, vehicle);
        // Every charge setter drops the cached CHARGE_PROFILE service status right after starting
        // authentication, whether or not authenticate managed to dispatch anything.
        VehicleDataCache.getInstance().removeServiceStatus(Operation.Type.CHARGE_PROFILE);

        return operation;
    }

    @Override
    public Operation setChargingMode(Vehicle vehicle, String chargingMode) {
        Operation operation = new Operation(Operation.Type.CHARGE_PROFILE);
        operation.setParameter(Operation.Parameter.VEHICLE, vehicle);
        operation.setParameter(Operation.Parameter.CHARGE_PROFILE_TYPE, Operation.ChargeProfileType.CHARGING_MODE_CHOICE);
        operation.setParameter(Operation.Parameter.CHARGE_PROFILE_VALUE, chargingMode);
        authenticateWithVin(operation, vehicle);
        VehicleDataCache.getInstance().removeServiceStatus(Operation.Type.CHARGE_PROFILE);

        return operation;
    }

    @Override
    public Operation setMaxSoc(Vehicle vehicle, MaxSocValue socSetting) {
        Operation operation = new Operation(Operation.Type.CHARGE_PROFILE);
        operation.setParameter(Operation.Parameter.VEHICLE, vehicle);
        operation.setParameter(Operation.Parameter.CHARGE_PROFILE_TYPE, Operation.ChargeProfileType.MAX_SOC_METHOD);
        operation.setParameter(Operation.Parameter.CHARGE_PROFILE_VALUE, socSetting);
        authenticateWithVin(operation, vehicle);
        VehicleDataCache.getInstance().removeServiceStatus(Operation.Type.CHARGE_PROFILE);

        return operation;
    }

    /**
     * Sends the single timer through SetDepartureTimersGsonRequest, while deleteDepartureTimers
     * sends a list through SetDepartureTimersRequest.
     */
    @Override
    public Operation createDepartureTimer(Vehicle vehicle, DepartureTimers.DepartureTimer departureTimer) {
        Operation operation = new Operation(Operation.Type.CHARGE_PROFILE);
        operation.setParameter(Operation.Parameter.VEHICLE, vehicle);
        operation.setParameter(Operation.Parameter.CHARGE_PROFILE_TYPE, Operation.ChargeProfileType.CREATE_DEPARTURE_TIMER);
        operation.setParameter(Operation.Parameter.CHARGE_PROFILE_VALUE, departureTimer);
        authenticateWithVin(operation, vehicle);
        VehicleDataCache.getInstance().removeServiceStatus(Operation.Type.CHARGE_PROFILE);

        return operation;
    }

    @Override
    public Operation deleteDepartureTimers(Vehicle vehicle, List<DepartureTimers.DepartureTimer> departureTimers) {
        Operation operation = new Operation(Operation.Type.CHARGE_PROFILE);
        operation.setParameter(Operation.Parameter.VEHICLE, vehicle);
        operation.setParameter(Operation.Parameter.CHARGE_PROFILE_TYPE, Operation.ChargeProfileType.DELETE_DEPARTURE_TIMER);
        operation.setParameter(Operation.Parameter.CHARGE_PROFILE_VALUE, departureTimers);
        authenticateWithVin(operation, vehicle);
        VehicleDataCache.getInstance().removeServiceStatus(Operation.Type.CHARGE_PROFILE);

        return operation;
    }

    @Override
    public Operation setTariffSettings(Vehicle vehicle, TariffSettings tariff) {
        Operation operation = new Operation(Operation.Type.CHARGE_PROFILE);
        operation.setParameter(Operation.Parameter.VEHICLE, vehicle);
        operation.setParameter(Operation.Parameter.CHARGE_PROFILE_TYPE, Operation.ChargeProfileType.TARIFF_SETTINGS);
        operation.setParameter(Operation.Parameter.CHARGE_PROFILE_VALUE, tariff);
        authenticateWithVin(operation, vehicle);
        VehicleDataCache.getInstance().removeServiceStatus(Operation.Type.CHARGE_PROFILE);

        return operation;
    }

    @Override
    public Operation lockDoors(Vehicle vehicle, String pin) {
        Operation operation = new Operation(Operation.Type.REMOTE_DOOR_LOCK);
        operation.setParameter(Operation.Parameter.VEHICLE, vehicle);
        authenticate(operation, pin);

        return operation;
    }

    @Override
    public Operation unlockDoors(Vehicle vehicle, String pin) {
        Operation operation = new Operation(Operation.Type.REMOTE_DOOR_UNLOCK);
        operation.setParameter(Operation.Parameter.VEHICLE, vehicle);
        authenticate(operation, pin);

        return operation;
    }

    @Override
    public Operation beepAndFlash(Vehicle vehicle, String pin) {
        Operation operation = new Operation(Operation.Type.BEEP_AND_FLASH);
        operation.setParameter(Operation.Parameter.VEHICLE, vehicle);
        authenticate(operation, pin);

        return operation;
    }

    @Override
    public Operation setTargetTemperature(Vehicle vehicle, String targetTemperature) {
        Operation operation = new Operation(Operation.Type.SET_TARGET_TEMPERATURE);
        operation.setParameter(Operation.Parameter.VEHICLE, vehicle);
        // Float.valueOf turns "21.5" into 21.5f and throws NumberFormatException for a non-numeric
        // string before anything is sent. The value is not scaled, unlike in
        // authenticateWithTargetTemperature.
        operation.setParameter(Operation.Parameter.TARGET_TEMP, Float.valueOf(targetTemperature));
        execute(ClimateTempTransaction.class, operation);

        return operation;
    }

    @Override
    public Operation startHeater(Vehicle vehicle, String pin) {
        Operation operation = new Operation(Operation.Type.HEATER_ON);
        operation.setParameter(Operation.Parameter.VEHICLE, vehicle);
        authenticate(operation, pin);

        return operation;
    }

    @Override
    public Operation stopHeater(Vehicle vehicle, String pin) {
        Operation operation = new Operation(Operation.Type.HEATER_OFF);
        operation.setParameter(Operation.Parameter.VEHICLE, vehicle);
        authenticate(operation, pin);

        return operation;
    }

    @Override
    public Operation resetAlarm(Vehicle vehicle, String pin) {
        Operation operation = new Operation(Operation.Type.RESET_ALARM);
        operation.setParameter(Operation.Parameter.VEHICLE, vehicle);
        authenticate(operation, pin);

        return operation;
    }

    @Override
    public Operation getWakeUpTime(Vehicle vehicle) {
        Operation operation = new Operation(Operation.Type.WAKE_UP_TIME);
        operation.setParameter(Operation.Parameter.VEHICLE, vehicle);
        // Read directly without a PIN; handleAuthFailure re-runs it with the same
        // WakeupTimeTransaction after a token refresh.
        execute(WakeupTimeTransaction.class, operation);

        return operation;
    }

    @Override
    public Operation setWakeUpTime(Vehicle vehicle, Long start, String command) {
        Operation operation = new Operation(Operation.Type.SET_WAKE_UP_TIME);
        operation.setParameter(Operation.Parameter.VEHICLE, vehicle);
        operation.setParameter(Operation.Parameter.START_TIME, start);
        operation.setParameter(Operation.Parameter.SERVICE_COMMAND, command);
        // Authenticated with an empty PIN; dispatchOperation then runs SoftwareUpdateTransaction
        // for SET_WAKE_UP_TIME.
        authenticate(operation, "");

        if (preferences.isDemoModeActive()) {
            // In demo mode the time is also stored right away in WakeupTimeTransaction's static
            // wakeupTime field: start milliseconds become a Date, and a null start stores null.
            WakeupTimeTransaction.wakeupTime = start == null ? null : new Date(start);
        }

        return operation;
    }

    /**
     * Sends the platform name and the trimmed version string from getVersionString; nothing is
     * returned, so the outcome reaches only registered listeners.
     */
    @Override
    public void checkVersionValidity() {
        Operation operation = new Operation(Operation.Type.VERSION_VALIDITY);
        operation.setParameter(Operation.Parameter.VERSION_VALIDITY, Boolean.TRUE);
        operation.setParameter(Operation.Parameter.TYPE, "ANDROID");
        operation.setParameter(Operation.Parameter.VERSION, getVersionString());

        execute(VersionCheckTransaction.class, operation);
    }

    @Override
    public Operation getMarkets() {
        Operation operation = new Operation(Operation.Type.GET_MARKETS_LIST);
        execute(AvailableMarketsRequest.class, operation);

        return operation;
    }

    @Override
    public Operation getPrivacyPolicy() {
        Operation operation = new Operation(Operation.Type.GET_PRIVACY_POLICY);
        execute(PrivacyPolicyRequest.class, operation);

        return operation;
    }

    /**
     * Uses a separate request class from getPrivacyPolicy, and neither call needs a vehicle or
     * PIN.
     */
    @Override
    public Operation checkPrivacyPolicy() {
        Operation operation = new Operation(Operation.Type.CHECK_PRIVACY_POLICY);
        execute(PrivacyPolicyRequest2.class, operation);

        return operation;
    }

    // Drops purely alphabetic "-" separated parts of the version name and keeps digits and dots
    private String getVersionString() {
        String version = null;
        try {
            PackageManager manager = getApplicationContext().getPackageManager();
            // Flag 0 asks for no extra package details; only versionName is read from the result.
            PackageInfo info = manager.getPackageInfo(this.getApplicationContext().getPackageName(), 0);
            version = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String trimedString = "";
        // For "2.0-beta-rc1" the parts are "2.0", "beta" and "rc1". Only "beta" is purely
        // alphabetic and dropped, so the loop builds "2.0.rc1.".
        String[] subversions = version.split("-");

        version.replaceAll(".", "-");

        for (int i = 0; i < subversions.length; i++) {
            if (!subversions[i].matches("[a-zA-Z]+")) {
                trimedString += subversions[i] + ".";
            }
        }

        // Removes the dot the loop appends after the last kept part.
        trimedString = trimedString.substring(0, trimedString.length() - 1);

        // Removes everything except digits and dots, so "2.0.rc1" becomes "2.0.1".
        return trimedString.replaceAll("[^\\d.]", "");
    }

    /**
     * Later operations built without a VEHICLE take this one in execute, and scheduleStatusRefresh
     * and getSelectedVehicleStatus read it too.
     */
    @Override
    public void selectVehicle(Vehicle vehicle) {
        preferences.setSelectedVehicle(vehicle);
    }

    @Override
    public Operation getDepartureTimers(Vehicle vehicle) {
        Operation operation = new Operation(Operation.Type.GET_DEPARTURE_TIMERS);
        operation.setParameter(Operation.Parameter.VEHICLE, vehicle);

        return sendWithDepartureRefresh(operation);
    }

    /**
     * Same guard as sendWithStatusRefresh: the departure-timer refresh opens only when execute
     * really started the request, and OperationListener closes it.
     */
    private Operation sendWithDepartureRefresh(Operation operation) {
        if (execute(DepartureTimersRequest.class, operation)) {
            refreshStatusObserver.startDepartureTimersRefresh(operation);
        }

        return operation;
    }

    @Override
    public Operation getNotificationPrefs(Vehicle vehicle) {
        Operation operation = new Operation(Operation.Type.GET_NOTIFICATION_PREFS);
        operation.setParameter(Operation.Parameter.VEHICLE, vehicle);
        execute(NotificationSettingsRequest.class, operation);

        return operation;
    }

    /**
     * No vehicle is set here, so execute attaches the selected one.
     */
    @Override
    public Operation updateNotificationPrefs(NotificationPrefs notificationPrefs) {
        Operation operation = new Operation(Operation.Type.UPDATE_NOTIFICATION_PREFS);
        operation.setParameter(Operation.Parameter.NOTIFICATION_PREFS, notificationPrefs);
        execute(NotificationSettingsTransaction.class, operation);

        return operation;
    }

    /**
     * Re-runs an operation after a successful token refresh, using the same transaction class it
     * was first sent with. PIN-protected commands come back as their AUTHENTICATE wrapper. Types
     * without a case here are not retried, although the refresh result still reaches listeners.
     */
    private void handleAuthFailure(Operation operation) {
        switch (operation.getType()) {
            case AUTHENTICATE:
                // TARGET_TEMP marks an AUTHENTICATE built by authenticateWithTargetTemperature,
                // which must go back to PreconditioningTransaction rather than
                // AuthenticateTransaction.
                if (operation.hasParameter(Operation.Parameter.TARGET_TEMP)) {
                    execute(PreconditioningTransaction.class, operation);
                } else {
                    execute(AuthenticateTransaction.class, operation);
                }
                break;
            case SEND_TRIPS:
                execute(ExportTripsRequest.class, operation);
                break;
            case DELETE_TRIP:
                execute(TripDetailRequest.class, operation);
                break;
            case GET_VEHICLE_POSITION:
                execute(VehiclePositionRequest.class, operation);
                break;
            case GET_USER_VEHICLES:
                execute(UserVehiclesRequest.class, operation);
                break;
            case GET_VEHICLE_ATTRIBUTES:
                execute(VehicleAttributesRequest.class, operation);
                break;
            case GET_VEHICLE_SUBSCRIBED_PACKAGES:
            case GET_VEHICLE_SUBSCRIPTIONS:
                // One failed subscription request re-runs getSubscriptions for every stored
                // vehicle, not only the vehicle that failed.
                getSubscriptions();
                break;
            case WAKE_UP_TIME:
                execute(WakeupTimeTransaction.class, operation);
                break;
            case SET_TARGET_TEMPERATURE:
                execute(ClimateTempTransaction.class, operation);
                break;
            case REMOTE_VEHICLE_STATUS:
                execute(RemoteVehicleStatusOperation.class, operation);
                break;
            case UPDATE_USER_DATA:
                execute(UpdateUserTransaction.class, operation);
                break;
        }
    }

    /**
     * Dispatcher for Operation results
     */
    public class OperationListener implements OperationCallback {

        /**
         * Fixed at construction from CountryUtils.nextId and returned by getLastSyncTime, the same
         * method submit uses to match listeners against an operation's related id.
         */
        private long listenerId;

        public OperationListener() {
            listenerId = CountryUtils.nextId();
        }

        /**
         * Forwards a failed {@link Operation} to all registered listeners.
         *
         * @param operation  {@link Operation}, which has failed.
         * @param errorType the error that occurred, may be null
         */
        @Override
        public void submitWithCallback(Operation operation, ApiErrorType errorType) {
            // An UNAUTHORIZED failure leaves a trips or departure-timer refresh open, while any
            // other failure, including a null errorType, closes it. REGISTER_MOBILE failures are
            // only logged. Every failure, UNAUTHORIZED included, is then forwarded.
            if (errorType == null || !errorType.equals(ApiErrorType.UNAUTHORIZED)) {
                switch (operation.getType()) {
                    case GET_DEPARTURE_TIMERS:
                        refreshStatusObserver.finishDepartureTimersRefresh(operation);
                        break;
                    case GET_TRIPS:
                        refreshStatusObserver.finishTripsRefresh(operation);
                        break;
                    case REGISTER_MOBILE:
                        Timber.i("Unable to register client!");
                }
            }

            // Walks the live list under lock and skips null entries.
            synchronized (lock) {
                for (OperationCallback listener : operationListeners) {
                    if (listener != null) {
                        listener.submitWithCallback(operation, errorType);
                    }
                }
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void submit(Operation operation) {
            // Labeled block: "break dispatch" skips the token hand-off below, while a plain
            // "break" (ANSWERS) falls through to it. The hand-off reads
            // OPERATION from this operation and OPERATION again from that, so both levels must be
            // set or the casts yield null and setParameter throws.
            dispatch: {
                switch (operation.getType()) {
                    case GET_VEHICLE_ATTRIBUTES:
                        // Besides reading these values, this case passes the attributes result to
                        // sendNotificationTargets with revoke false before it is forwarded.
                        Vehicle vehicle = (Vehicle) operation.getParameter(Operation.Parameter.VEHICLE);
                        VehicleAttributes attributes = (VehicleAttributes) operation.getParameter(Operation.Parameter.VEHICLE_ATTRIBUTES);
                        sendNotificationTargets(operation, false);
                        break dispatch;
                    case REVOKE_TOKENS_NEW:
                        break dispatch;
                    case GET_DEPARTURE_TIMERS:
                        refreshStatusObserver.finishDepartureTimersRefresh(operation);
                        break dispatch;
                    case GET_TRIPS:
                        refreshStatusObserver.finishTripsRefresh(operation);
                        break dispatch;
                    case REGISTER_MOBILE:
                        requestUserId();
                        break dispatch;
                    case AUTHENTICATE:
                        // The command that authenticate wrapped runs now that the PIN check has
                        // succeeded.
                        dispatchOperation((Operation) operation.getParameter(Operation.Parameter.OPERATION));
                        break dispatch;
                    case REFRESH_TOKEN:
                        // No break: after re-running the operation that failed on expired auth,
                        // control falls into the LOGIN case, so each successful token refresh also
                        // registers the device again.
                        if (operation.hasParameter(Operation.Parameter.OPERATION_FAILED_ON_AUTH_EXPIRED)) {
                            handleAuthFailure((Operation) operation.getParameter(Operation.Parameter.OPERATION_FAILED_ON_AUTH_EXPIRED));
                        }
                    case LOGIN:
                        // REGISTER_MOBILE success then runs requestUserId, which completes the
                        // login chain.
                        registerMobile();
                        break dispatch;
                    // Only NEW_PIN and REVOKE_TOKENS_NEW inner operations start a follow-up here;
                    // any inner type but NEW_PIN then runs the token hand-off below.
                    case ANSWERS:
                        // Both changePin and changePassword set OPERATION on their ANSWERS
                        // operation before executing it.
                        Operation internalOperation = (Operation) operation.getParameter(Operation.Parameter.OPERATION);

                        switch (internalOperation.getType()) {
                            case NEW_PIN:
                                // The PIN change needs no token hand-off: its branch ends here.
                                startPinChange(internalOperation);
                                break dispatch;
                            case REVOKE_TOKENS_NEW:
                                startRevokeTokens(internalOperation);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break dispatch;
                }

                // Pass the token on to the nested operation and continue with it
                Operation parentOperation = (Operation) operation.getParameter(Operation.Parameter.OPERATION);
                Operation nestedOperation = (Operation) parentOperation.getParameter(Operation.Parameter.OPERATION);
                nestedOperation.setParameter(Operation.Parameter.TOKEN, parentOperation.getParameter(Operation.Parameter.TOKEN));
                startLoginRefresh(nestedOperation);
            }

            synchronized (lock) {
                // The loop walks a snapshot, so a listener that registers or unregisters in its
                // callback on this thread changes the real list, not the one being walked.
                List<OperationCallback> arrayList = new ArrayList<OperationCallback>();
                arrayList.addAll(operationListeners);

                for (OperationCallback listener : arrayList) {
                    // A related id of 0 sends the result to every listener. Any other value sends
                    // it only to listeners whose getLastSyncTime equals it: an operation tagged 7
                    // reaches just the listener returning 7.
                    if (operation.getRelatedListenerId() == 0) {
                        listener.submit(operation);
                    } else if (operation.getRelatedListenerId() == listener.getLastSyncTime()) {
                        listener.submit(operation);
                    }
                }
            }
        }

        /**
         * Forwards the raw JSON payload unchanged, with none of the chaining or refresh
         * bookkeeping that submit and submitWithCallback do.
         */
        @Override
        public void submitWithPayload(Operation operation, String jsonString) {
            synchronized (lock) {
                for (OperationCallback listener : operationListeners) {
                    if (listener != null) {
                        listener.submitWithPayload(operation, jsonString);
                    }
                }
            }
        }

        /**
         * Returns the id drawn once in the constructor.
         */
        @Override
        public long getLastSyncTime() {
            return listenerId;
        }

        /**
         * Forwards the cancellation to each non-null registered listener under lock; the service
         * itself cancels nothing here.
         */
        @Override
        public void cancel2(Operation operation) {
            synchronized (lock) {
                for (OperationCallback listener : operationListeners) {
                    if (listener != null) {
                        listener.cancel2(operation);
                    }
                }
            }
        }

        /**
         * ServiceError failures bypass submitWithCallback, so they neither close a trips or timer
         * refresh nor log a REGISTER_MOBILE failure.
         */
        @Override
        public void submitWithError(Operation operation, ServiceError error) {
            synchronized (lock) {
                for (OperationCallback listener : operationListeners) {
                    if (listener != null) {
                        listener.submitWithError(operation, error);
                    }
                }
            }
        }

        /**
         * Retry requests are only forwarded; the service re-sends nothing here, unlike a
         * successful REFRESH_TOKEN in submit.
         */
        @Override
        public void retry(Operation operation) {
            synchronized (lock) {
                for (OperationCallback listener : operationListeners) {
                    if (listener != null) {
                        listener.retry(operation);
                    }
                }
            }
        }

        /**
         * complete is forwarded as is and does not touch refreshStatusObserver.
         */
        @Override
        public void complete(Operation operation) {
            synchronized (lock) {
                for (OperationCallback listener : operationListeners) {
                    if (listener != null) {
                        listener.complete(operation);
                    }
                }
            }
        }
    }
}
