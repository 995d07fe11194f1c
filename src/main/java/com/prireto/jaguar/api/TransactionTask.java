/*
 * Runs one Transaction on a background thread through AsyncTask, then turns its outcome into
 * stored data and notifications on the main thread. In the background, runTransaction executes the
 * request and, only if that succeeds, processResponse parses the response text according to the
 * operation type. The parsed data is written into DatabaseHelper tables, the in-memory caches and
 * IPreferences. On the main thread, handleResult routes success or failure to the weakly held
 * OperationCallback and then gives the transaction to a TransactionEventDispatcher. The
 * transaction field is set on the worker thread and read in onPostExecute. Trip handling is
 * serialized across all instances by a shared static lock.
 */
package com.prireto.jaguar.api;

import com.storage.db.DatabaseHelper;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.prireto.jaguar.api.contracts.OperationCallback;
import com.prireto.jaguar.api.request.BaseRequest;
import com.prireto.jaguar.api.request.Transaction;
import com.prireto.jaguar.app.JLRApplication;
import com.prireto.jaguar.app.models.Address;
import com.prireto.jaguar.app.models.Authentication;
import com.prireto.jaguar.app.models.Contact;
import com.prireto.jaguar.app.models.DepartureTimers;
import com.prireto.jaguar.app.models.MarketsList;
import com.prireto.jaguar.app.models.NotificationPrefs;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.Operation.Parameter;
import com.prireto.jaguar.app.models.ServiceConfiguration;
import com.prireto.jaguar.app.models.ServiceStatus;
import com.prireto.jaguar.app.models.SubscribedPackage;
import com.prireto.jaguar.app.models.SubscriptionPackage;
import com.prireto.jaguar.app.models.Tokens;
import com.prireto.jaguar.app.models.Trip;
import com.prireto.jaguar.app.models.TripGroup;
import com.prireto.jaguar.app.models.TripsRaw;
import com.prireto.jaguar.app.models.UserData;
import com.prireto.jaguar.app.models.UserPreferences;
import com.prireto.jaguar.app.models.Vehicle;
import com.prireto.jaguar.app.models.VehicleAttributes;
import com.prireto.jaguar.app.models.VehiclePosition;
import com.prireto.jaguar.app.models.VehicleStatus;
import com.prireto.jaguar.app.models.WakeupTime;
import com.prireto.jaguar.app.models.Waypoint;
import com.prireto.jaguar.app.models.WeatherData;
import com.prireto.jaguar.app.models.WeatherLocation;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.app.models.tariff.TariffSettings;
import com.prireto.jaguar.app.views.SubscriptionSettingsActivity;
import com.prireto.jaguar.app.wear.WearMessages;
import com.prireto.jaguar.app.wear.WearMessages.TextMessage;
import com.prireto.jaguar.app.wear.WearMessages.TextPairMessage;
import com.prireto.jaguar.util.DataCache;
import com.prireto.jaguar.util.DateUtils2;
import com.squareup.okhttp.Headers;
import com.cyvovel.service.ServicePoller;
import com.cyvovel.service.VehicleDataCache;
import com.cyvovel.tf2.errors.ServiceError;
import com.cyvovel.tf2.events.RemoteWakeupStatus;
import com.cyvovel.tf2.events.TimedFlag;
import com.cyvovel.tf2.events.VehicleStatusEvent;
import com.cyvovel.tf2.app.TransactionEventDispatcher;

import de.greenrobot.event.EventBus;
import timber.log.Timber;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.threeten.bp.Instant;

public class TransactionTask extends AsyncTask<Transaction, Void, Boolean> {
    /**
     * Shared by every TransactionTask, so two GET_TRIPS responses handled at the same time cannot
     * interleave their deletion and rewriting of trip rows and the trip cache.
     */
    private static final Object tripsLock = new Object();

    /**
     * Filled by Guice field injection. It must be injected before execute runs, as almost every
     * case in processResponse reads or writes it.
     */
    @Inject
    private IPreferences preferences;
    @Inject
    private Context context;

    /**
     * A weak reference, so a pending task does not keep the receiver alive. If the referent has
     * been collected, no callback is made. The reference itself is dereferenced without a null
     * check, so setCallback must be called before the task completes.
     */
    private WeakReference<OperationCallback> callback;
    /**
     * Assigned in runTransaction on the worker thread and read later in onPostExecute. AsyncTask
     * orders doInBackground before onPostExecute, which makes the value visible there.
     */
    private Transaction transaction;

    @Override
    protected Boolean doInBackground(Transaction... transaction) {
        // Passes the varargs array through, but only its first element is ever used.
        return runTransaction(transaction);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // AsyncTask runs this on the main thread with the value doInBackground returned, so the
        // notifications and callbacks below reach the UI thread.
        handleResult(success);
    }

    public void setCallback(OperationCallback callback) {
        // Replaces any earlier callback. The task holds only this weak reference, so the caller
        // must keep the callback strongly reachable until the result arrives.
        this.callback = new WeakReference<>(callback);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * The single boolean result moves through three gates: not cancelled, then execute returned
     * true without throwing, then processResponse completed without throwing. For example, if the
     * server answers but parsing throws, the method returns false, and the callback sees a
     * failure.
     */
    protected Boolean runTransaction(Transaction... transactions) {
        // try to execute only if task was not cancelled
        boolean result = !isCancelled();
        if (result) {
            // Needs at least one element. An empty array would throw here, outside the try block.
            transaction = transactions[0];
            try {
                // Any exception from execute is logged with the transaction class, operation type
                // and id, and then counts as a plain failure instead of ending the worker thread.
                result = transaction.execute();
            } catch (IllegalStateException e) {
                Timber.e(e, "Error while executing transaction %s for op %s id %d", transaction.getClass().getSimpleName(), transaction.getOperation().getType().name(), transaction.getOperation().getId());
                result = false;
            } catch (Exception e) {
                Timber.e(e, "Error while executing transaction %s for op %s id %d", transaction.getClass().getSimpleName(), transaction.getOperation().getType().name(), transaction.getOperation().getId());
                result = false;
            }
        }
        if (result) {
            try {
                // Runs only after a successful execute, so parsing never sees a failed response. A
                // parse or storage error still turns the overall result into false.
                processResponse();
            } catch (Exception e) {
                Timber.e(e, "Parse transaction result returns failure: ");
                Timber.e(e);
                result = false;
            }
        }
        return result;
    }

    /**
     * Once the task is known not to be cancelled, the callback is notified first and then the
     * dispatcher is called with the same success flag, so every completed transaction is
     * dispatched whether it succeeded or failed.
     */
    protected void handleResult(Boolean success) {
        if (!isCancelled()) {
            if (success) {
                notifySuccess();
            } else {
                notifyFailure();
            }
            // A new dispatcher is created for each result. It wraps the default bus that the rest
            // of this class posts to.
            TransactionEventDispatcher dispatcher = new TransactionEventDispatcher(EventBus.getDefault());
            dispatcher.dispatch(context, transaction, success);
        }
    }

    /**
     * Wake-up-time results are published before the callback is consulted, so this part runs even
     * when the callback has been collected. A JSON error only gets logged, and the callback is
     * still notified.
     */
    private void notifySuccess() {
        if (transaction.getOperation().is(Operation.Type.WAKE_UP_TIME)) {
            try {
                RemoteWakeupStatus wakeupRequestedByCCP = new RemoteWakeupStatus(transaction.getResponseText());
                // postSticky keeps the last RemoteWakeupStatus on the bus, so subscribers that
                // register later still receive it.
                EventBus.getDefault().postSticky(wakeupRequestedByCCP);/* notify UI about remote wake up event
                                                                     */
                WakeupTime.setWakeUpTime(wakeupRequestedByCCP.getScheduledWakeupTime() != null ? wakeupRequestedByCCP.getScheduledWakeupTime().getTime() : null, context);
            } catch (JSONException e) {
                Timber.e("ERROR:" + e.getMessage());
            }
        }

        // If the callback is gone, nothing else happens. That includes the VERSION_VALIDITY
        // preference updates, which are made only when a receiver is still alive.
        OperationCallback callback = this.callback.get();
        if (callback != null) {
            // Theft-alert operations share handleTheftAlert with the failure path. They are told
            // apart only by the isFailure flag.
            if (transaction.getOperation().isTheftAlert()) {
                handleTheftAlert(transaction, callback, false);
            } else if (transaction.getOperation().is(Operation.Type.VERSION_VALIDITY)) {
                // The check is marked as done, and the state field of the response, parsed as
                // Tokens, is stored before the operation is submitted.
                preferences.setVersionValidityCheck(true);
                Tokens currentTokens = Tokens.create(transaction.getResponseText());
                preferences.setVersionCompatibilityState(currentTokens.state);
                callback.submit(transaction.getOperation());
            } else {
                callback.submit(transaction.getOperation());
            }
        }
    }

    /**
     * Reads the transaction field, which holds the same object that both callers pass in. An empty
     * (no content) response turns the alert off and asks for a retry, whether or not the
     * transaction succeeded. A response with content marks the alert active and completes only on
     * success. A failure with content reaches no callback method.
     */
    private void handleTheftAlert(final Transaction transaction, OperationCallback callback, boolean isFailure) {
        if (this.transaction.isNoContent()) {
            preferences.setTheftAlertActive(false);
            callback.retry(this.transaction.getOperation());
        } else {
            if (!isFailure) {
                preferences.setTheftAlertActive(true);
                // Tells the watch side that vehicle state changed, before the callback completes.
                EventBus.getDefault().post(new WearMessages.VehicleStateChangedEvent());
                callback.complete(this.transaction.getOperation());
            }
        }
    }

    /**
     * The branches are checked in order, and the first match wins. SERVICE_ALREADY_STARTED is
     * tested before any operation type, so even a theft alert with that result goes to cancel2.
     */
    private void notifyFailure() {
        OperationCallback callback = this.callback.get();
        if (callback != null) {
            if (transaction.getResult() == ApiErrorType.SERVICE_ALREADY_STARTED) {
                callback.cancel2(transaction.getOperation());
            } else if (transaction.getOperation().isTheftAlert()) {
                handleTheftAlert(transaction, callback, true);
            } else if (transaction.getOperation().is(Operation.Type.AUTHENTICATE)
                       && ((transaction.getResult() != ApiErrorType.COMMUNICATION_TIMED_OUT ||
                            transaction.getResult() != ApiErrorType.NETWORK_ERROR) &&
                           (transaction.getResult() == ApiErrorType.UNAUTHORIZED && transaction.getResponseText().contains("errorLabel")))) {
                // For an authenticate request rejected as UNAUTHORIZED with a body containing
                // errorLabel, the stored PIN is cleared before the parsed server error goes to the
                // callback, so a wrong PIN is not reused.
                try {
                    preferences.setPin(null);
                    callback.submitWithError(transaction.getOperation(), new ServiceError(transaction.getResponseText()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (transaction.getResult() == ApiErrorType.INVALID_USER) {
                // INVALID_USER needs the transaction to be a BaseRequest. The cast supplies the
                // VIN that becomes the callback payload.
                BaseRequest baseRequest = (BaseRequest) this.transaction;
                callback.submitWithPayload(transaction.getOperation(), baseRequest.getVin());
            } else if (transaction.getOperation().is(Operation.Type.VERSION_VALIDITY) &&
                       (transaction.getResult() == ApiErrorType.BAD_REQUEST || transaction.getResult() == ApiErrorType.UNKNOWN_HOST_EXCEPTION ||
                        transaction.getResult() == ApiErrorType.CONNECTION_TIMEOUT_EXCEPTION)) {
                // These version-check failures pass the raw result type straight through, without
                // parsing a ServiceError or setting the token-expired flag the default branch
                // sets.
                callback.submitWithCallback(transaction.getOperation(), transaction.getResult());
            } else {
                // Parsing the body as a ServiceError only tells whether the server sent a
                // structured error. Any other body is logged at debug level and leaves this null.
                ServiceError serviceApiError = null;
                try {
                    serviceApiError = new ServiceError(transaction.getResponseText());
                } catch (JSONException e) {
                    Timber.d("Processor: Not an ApiErrorMessage message from server: '" +
                          transaction.getResponseText() + "'");
                }
                Operation operation = transaction.getOperation();
                if (transaction.getResult() == ApiErrorType.UNAUTHORIZED) {
                    // An UNAUTHORIZED result whose body is not a structured error is marked as an
                    // expired token (true). One that carries an error body gets false, so the
                    // receiver can tell the two apart.
                    operation.setParameter(Parameter.AUTH_TOKEN_EXPIRED, serviceApiError == null);
                }
                callback.submitWithCallback(operation, transaction.getResult());
            }
        }
    }

    /**
     * Runs on the worker thread right after a successful execute. It dispatches on the operation
     * type, and types without a case store nothing. Any exception thrown here, including a
     * NullPointerException from a null parse result, propagates to runTransaction and makes the
     * transaction fail. The GET_TRIPS case can return early.
     */
    @SuppressWarnings("unchecked")
    private void processResponse() throws Exception {
        final Vehicle vehicle;
        // Cases that read vehicle.vin need the operation to carry a VEHICLE parameter. Cases that
        // do not use it can work without one.
        vehicle = ((Vehicle) transaction.getOperation().getParameter(Parameter.VEHICLE));
        preferences.getSelectedVehicle();
        // This cache handle is used by the service status, vehicle, status, attribute and position
        // cases below.
        VehicleDataCache dataCache = VehicleDataCache.initialize(preferences);

        switch (transaction.getOperation().getType()) {
            case CHECK_PRIVACY_POLICY:
                // The time is captured before the comparison, so the stored timestamp is the
                // moment the check was handled.
                Instant currentDate = Instant.now();
                Headers responseHeaders = transaction.getResponseHeaders();
                if(responseHeaders != null) {
                    // OkHttp header lookup ignores case. The etag value serves as the digest of
                    // the policy text.
                    final String receivedPrivacyPolicyDigest = responseHeaders.get("etag");
                    Timber.i("Privacy policy digest: %s", receivedPrivacyPolicyDigest);

                    String currentSavedPrivacyPolicyDigest = preferences.getPrivacyPolicyDigest("");
                    // The policy counts as updated only when a non-empty digest arrives that
                    // differs from the saved one. For example, saved a1 and received b2 gives
                    // true, receiving a1 again gives false, and a missing header gives false.
                    boolean wasPolicyUpdated = !TextUtils.isEmpty(receivedPrivacyPolicyDigest) &&
                                               !TextUtils.equals(currentSavedPrivacyPolicyDigest, receivedPrivacyPolicyDigest);
                    Timber.i("Privacy policy updated?: %s", wasPolicyUpdated);

                    preferences.setWasPrivacyPolicyUpdated(wasPolicyUpdated);
                    // The digest and timestamp are overwritten on every check, even when
                    // unchanged, so the stored flag always describes the latest comparison only.
                    preferences.setPrivacyPolicyDigest(receivedPrivacyPolicyDigest);
                    preferences.setWasPrivacyPolicyUpdatedTimestamp(currentDate.toEpochMilli());
                }
                break;
            case GET_PRIVACY_POLICY:
                if (transaction.getResponseText() != null) {
                    // The body is a JSON array, and only its first string is stored. An empty
                    // array throws JSONException, which makes the transaction fail.
                    JSONArray result = new JSONArray(transaction.getResponseText());
                    preferences.setPrivacyPolicyContent(result.getString(0));
                }
                break;
            case SERVICE_MODE:
            case TRANSPORT_MODE:
            case JOURNEY_LOG:
            case ENGINE_ON:
            case ENGINE_OFF:
            case HEATER_ON:
            case HEATER_OFF:
            case REMOTE_DOOR_LOCK:
            case REMOTE_DOOR_UNLOCK:
            case RESET_ALARM:
            case REMOTE_SEAT_FOLD:
            case VEHICLE_HEALTH_STATUS:
            case SET_WAKE_UP_TIME:
            case PRESERVER_RANGE:
            case CHARGE_PROFILE:
            case BEEP_AND_FLASH: {
                // Each of these remote commands answers with a ServiceStatus. It is cached under
                // the operation type, saved, and then the polling service is started through an
                // intent.
                DatabaseHelper<ServiceStatus> db = DatabaseHelper.create(context, ServiceStatus.class);
                final ServiceStatus result = db.parse(transaction.getResponseText());
                dataCache.saveServiceStatus(transaction.getOperation().getType(), result);
                result.save();
                startServicePoller();
                break;
            }
            case LOGIN: {
                // The local database is emptied and a vehicle health status update is flagged.
                // Because there is no break, control then runs the REFRESH_TOKEN case, so a login
                // stores its tokens exactly as a refresh does.
                DataCache.emptyDatabase(context);
                preferences.setVHSUpdateRequiredOnLogin(true);
                // login = refresh + read info
            }
            case REFRESH_TOKEN: {
                // All four token values and the login name are written to preferences. The access
                // and refresh tokens are then posted on the bus as a wear text pair.
                Tokens token = Tokens.create(transaction.getResponseText());
                preferences.setTokenExpiration(token.expires_in);
                preferences.setAccessToken(token.access_token);
                preferences.setAuthorizationToken(token.authorization_token);
                preferences.setRefreshToken(token.refresh_token);
                preferences.setUserLoginName((String) transaction.getOperation().getParameter(Parameter.USERNAME));
                EventBus.getDefault().post(new TextPairMessage(token.access_token, token.refresh_token));
                break;
            }

            case GET_USER_VEHICLES: {
                DatabaseHelper<Vehicle> db = DatabaseHelper.create(context, Vehicle.class);
                // All vehicle rows are deleted before parsing. A null response or a null list
                // therefore leaves the table empty and the count at 0. For example, three returned
                // vehicles give a cache of three, a count of 3 and three saved rows.
                db.deleteAll();
                final Vehicle.List result = db.parseAs(transaction.getResponseText(), Vehicle.List.class);
                List<Vehicle> vehicles = result != null && result.vehicles != null ? new ArrayList<Vehicle>(result.vehicles) : Collections.<Vehicle>emptyList();
                dataCache.setVehicles(vehicles);
                preferences.setVehiclesCount(vehicles.size());
                for (final Vehicle userVehicle : vehicles)
                    userVehicle.save();
                Timber.d("The " + vehicles.size() + " vehicles were saved");
                break;
            }
            case REMOTE_VEHICLE_STATUS: {
                DatabaseHelper<VehicleStatus> db = DatabaseHelper.create(context, VehicleStatus.class);
                final VehicleStatus result = db.parse(transaction.getResponseText());
                // An empty status is only logged and the case stops. The transaction still counts
                // as a success.
                if (result == null) {
                    Timber.e("Unable to save empty vehicleStatus!");
                    break;
                }
                result.vin = vehicle.vin;
                dataCache.putVehicleStatus(result);
                result.save();
                // Runs after the save and excludes the new row's id. Other status rows for this
                // VIN are removed, and only the latest remains.
                DataCache.deleteMatchingArgs(db, "vin = ? AND _id <> ?", new String[]{vehicle.vin, String.valueOf(result.getId())});
                EventBus.getDefault().post(new VehicleStatusEvent(result));
                break;
            }
            case GET_VEHICLE_ATTRIBUTES: {
                DatabaseHelper<VehicleAttributes> db = DatabaseHelper.create(context, VehicleAttributes.class);
                // The parsed attributes and the vehicle are put back on the operation as
                // parameters, so the receiver of the submitted operation can read them. Old rows
                // for the VIN are removed except the new one. A null parse is only logged.
                VehicleAttributes result = db.parse(transaction.getResponseText());
                if (result != null) {
                    result.vin = vehicle.vin;
                    result.save();
                    dataCache.putVehicleAttributes(result);

                    final Operation operation = transaction.getOperation();
                    operation.setParameter(Parameter.VEHICLE_ATTRIBUTES, result);
                    operation.setParameter(Parameter.VEHICLE, vehicle);
                    DataCache.deleteMatchingArgs(db, "vin = ? AND _id <> ?", new String[]{vehicle.vin, String.valueOf(result.getId())});
                } else {
                    Timber.e("Unable to save vehicle attributes for resp:" + transaction.getResponseText());
                }
                break;
            }
            case GET_DEPARTURE_TIMERS: {
                DatabaseHelper<DepartureTimers> db = DatabaseHelper.create(context, DepartureTimers.class);
                final DepartureTimers result = db.parse(transaction.getResponseText());
                // Old timers for the VIN are deleted before the new ones are checked. Any error
                // during the delete is logged and ignored. A null response therefore leaves the
                // vehicle with no stored timers.
                try {
                    DataCache.deleteMatchingArgs(db, "vin = ?", new String[]{vehicle.vin});
                } catch (Throwable e) {
                    Timber.i(e, "Try to delete departure timers");
                }
                if (result != null) {
                    result.vin = vehicle.vin;
                    result.sort();
                    result.save();
                }
                break;
            }
            case GET_TRIPS: {
                // Everything up to the early return or the final timestamp runs under the shared
                // lock. Trip rows for the VIN are deleted, the list is parsed and tied to the
                // vehicle, and in demo mode its times are replaced.
                synchronized (tripsLock) {
                    final DatabaseHelper<Trip> db = DatabaseHelper.create(context, Trip.class);
                    DataCache.deleteMatchingArgs(db, "vin = ?", new String[]{vehicle.vin});
                    final Trip.List trips = db.parseAs(transaction.getResponseText(), Trip.List.class);
                    trips.setVehicle(vehicle);
                    if (preferences.isDemoModeActive()) {
                        trips.setDemoModeTimes();
                    }

                    List<Trip> cachesTrips = DataCache.getTrips();
                    // The new trips count as unchanged when a cache exists, demo mode is off, the
                    // counts match, and either list has at most one trip or both first start times
                    // are equal, for the same VIN. For example, 5 cached and 5 received trips with
                    // the same first start time means nothing is recached: the event is posted,
                    // the receive time is updated and the method returns.
                    if (cachesTrips != null && !DataCache.isDemoMode() && cachesTrips.size() == trips.trips.length) {
                        if (cachesTrips.size() != trips.trips.length || cachesTrips.size() <= 1 || trips.trips.length <= 1
                            || cachesTrips.get(0).tripDetails.startTime.equals(trips.trips[0].tripDetails.startTime)) {
                            if (vehicle.vin.equals(DataCache.getVin())) {
                                Timber.d("TRIP: Do not save Trips, they were not updated!");
                                postTripsEvent();
                                preferences.setTripReceivedTime();
                                return;
                            }
                        }
                    }

                    Timber.d("TRIP: Save new Trips in memory, they were updated for vin: " + vehicle.vin + " JOURNEYS_NEEDS_UPDATE:" + DataCache.isDemoMode());
                    if (cachesTrips != null) {
                        Timber.d("TRIP: cachedTrips.size():" + cachesTrips.size() + " trips.trips.length:" + trips.trips.length);
                    }
                    // Trips are sorted before caching. The trip group cache is cleared so groups
                    // are rebuilt from the new list.
                    trips.sort();
                    DataCache.setTripsArray(trips.trips, vehicle.vin);
                    TripGroup.cleanGroupsCache();
                    if (!preferences.isDemoModeActive()) {
                        // Outside demo mode, the raw response text is persisted on a separate
                        // thread. That thread does not take tripsLock, and it can run after the
                        // lock is released. Its event is posted only after the old TripsRaw rows
                        // for the VIN are replaced and the demo flag is cleared.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                long currenttime = System.currentTimeMillis();
                                Timber.d("TRIP: Save new trips in DB... for " + vehicle.vin);
                                DataCache.deleteMatchingArgs(DatabaseHelper.create(context, TripsRaw.class), "vin = ?", new String[]{vehicle.vin});
                                TripsRaw journeyResult = new TripsRaw(vehicle.vin, transaction.getResponseText());
                                journeyResult.save(JLRApplication.getInstance());
                                Timber.d("TRIP: Trips were saved in DB in " + (System.currentTimeMillis() - currenttime) + " ms");
                                DataCache.setDemoMode(false);
                                postTripsEvent();
                            }
                        }).start();
                    } else {
                        Timber.d("TRIP: Don't save trips for Demo mode!");
                    }
                    // The receive time is recorded whether or not the trips were persisted.
                    preferences.setTripReceivedTime();
                }
                break;
            }
            case GET_NOTIFICATION_PREFS: {
                final DatabaseHelper<NotificationPrefs> db = DatabaseHelper.create(context, NotificationPrefs.class);
                final NotificationPrefs result = db.parse(transaction.getResponseText());
                if (result != null) {
                    // Old preferences are deleted only when the new ones parsed, so an unreadable
                    // response keeps the previous values. Those of every vehicle go, as the
                    // preferences screen reads the one stored record.
                    db.deleteAll();
                    // The record is stamped with the requesting vehicle's VIN before it is saved.
                    result.vin = vehicle.vin;
                    result.save();
                } else {
                    Timber.d("Unable to save NotificationPrefs server resp:" + transaction.getResponseText());
                }
                break;
            }
            case REVERSE_GEOCODE: {
                final DatabaseHelper<Address> db = DatabaseHelper.create(context, Address.class);
                // Clear old addresses
                DataCache.deleteMatchingArgs(db, "timestamp < ?", new String[]{String.valueOf(System.currentTimeMillis() - 86400000L)});
                final Address result = db.parse(transaction.getResponseText());
                // The address is stamped with the requesting operation's id and the save time. The
                // time is what the next cleanup compares.
                result.operationId = transaction.getOperation().getId();
                result.timestamp = System.currentTimeMillis();
                result.save();
                dataCache.setWakeupTime(result.formattedAddress);
                break;
            }
            case GET_ROUTE: {
                final DatabaseHelper<Waypoint> locations = DatabaseHelper.create(context, Waypoint.class);
                // Existing waypoints are deleted by the trip's id. The parsed route is then linked
                // to that trip and saved.
                final Trip trip = (Trip) transaction.getOperation().getParameter(Parameter.TRIP);

                DataCache.deleteMatchingArgs(locations, "tripId = ?", new String[]{String.valueOf(trip.id)});
                final Waypoint.List result = locations.parseAs(transaction.getResponseText(), Waypoint.List.class);
                result.setTrip(trip);
                result.save();
                break;
            }
            case AUTHENTICATE: {
                // The token goes onto the wrapped operation, the one carried as the OPERATION
                // parameter. The PIN is kept unless that operation is one of the four listed
                // types. For example, a wrapped REMOTE_DOOR_UNLOCK stores the PIN, while
                // BEEP_AND_FLASH does not.
                final Authentication result = Authentication.create(transaction.getResponseText());

                final Operation operation = (Operation) transaction.getOperation().getParameter(Parameter.OPERATION);
                operation.setParameter(Parameter.TOKEN, result.token);
                boolean notPinRequiredService = operation.any(new Operation.Type[]{Operation.Type.VEHICLE_HEALTH_STATUS, Operation.Type.BEEP_AND_FLASH,
                                                              Operation.Type.CHARGE_PROFILE, Operation.Type.PRESERVER_RANGE});
                if (!notPinRequiredService) {
                    final String pin = (String) transaction.getOperation().getParameter(Parameter.PIN_CODE);
                    preferences.setPin(pin);
                }
                break;
            }
            case ANSWERS: {
                // Hands the token over the same way AUTHENTICATE does. A null result throws
                // IOException, which turns the transaction into a failure.
                final Authentication result = Authentication.create(transaction.getResponseText());
                final Operation operation = (Operation) transaction.getOperation().getParameter(Parameter.OPERATION);
                if (result != null) {
                    operation.setParameter(Parameter.TOKEN, result.token);
                } else {
                    throw new IOException("Authentication token shouldn't be null'");
                }
                break;
            }
            case DELETE_TRIP: {
                // Only the in-memory cache entry is removed by id. A missing trip parameter is
                // ignored.
                Trip trip = (Trip) transaction.getOperation().getParameter(Parameter.TRIP);
                if (trip != null) {
                    DataCache.removeTripById(trip.id);
                }
                break;
            }
            case GET_SERVICE_STATUS: {
                DatabaseHelper<ServiceStatus> db = DatabaseHelper.create(context, ServiceStatus.class);
                // The status is cached under the operation type. Any exception from deleting the
                // parsed object is swallowed, so that step never fails the transaction.
                final ServiceStatus result = db.parse(transaction.getResponseText());
                dataCache.saveServiceStatus(transaction.getOperation().getType(), result);

                try {
                    result.delete();
                } catch (Exception e) {
                }

                break;
            }
            case GET_VEHICLE_SUBSCRIBED_PACKAGES: {
                // Old rows for the VIN are replaced by the parsed list. The do-not-remind option
                // is offered only while no package forbids dismissing the note panel. For example,
                // three packages with one forbidding it gives false. The static refreshPending
                // flag is raised for the subscription settings screen.
                final DatabaseHelper<SubscribedPackage> db = DatabaseHelper.create(context, SubscribedPackage.class);
                final SubscribedPackage.List subscribeList = db.parseAs(transaction.getResponseText(), SubscribedPackage.List.class);
                subscribeList.setVehicle(vehicle);
                DataCache.deleteMatchingArgs(db, "vin = ?", new String[]{vehicle.vin});
                subscribeList.save();
                Boolean showDoNotRemindMe = true;
                for (SubscribedPackage subPackage : subscribeList.subscribedPackage) {
                    if (subPackage.shouldNotBeAbleToDismissNotePanel()) {
                        showDoNotRemindMe = false;
                    }
                }
                SubscriptionSettingsActivity.refreshPending = true;
                preferences.setShowDoNotRemindMeInNotePanel(showDoNotRemindMe);
                break;
            }
            case GET_VEHICLE_SUBSCRIPTIONS: {
                // Works like the subscribed-packages case, but the packages are also put into the
                // vehicle data cache. A missing array is tolerated: the cache is left as it was,
                // and the do-not-remind option stays true.
                final DatabaseHelper<SubscriptionPackage> db = DatabaseHelper.create(context, SubscriptionPackage.class);
                final SubscriptionPackage.List subscriptionList = db.parseAs(transaction.getResponseText(), SubscriptionPackage.List.class);
                subscriptionList.setVehicle(vehicle);
                if (subscriptionList.subscriptionPackages != null) {

                    VehicleDataCache.getInstance().putSubscriptionPackages(vehicle.vin, Arrays.asList(subscriptionList.subscriptionPackages));
                }
                DataCache.deleteMatchingArgs(db, "vin = ?", new String[]{vehicle.vin});
                subscriptionList.save();
                Boolean showDoNotRemindMe = true;
                if (subscriptionList.subscriptionPackages != null) {
                    for (SubscriptionPackage subPackage : subscriptionList.subscriptionPackages) {
                        if (subPackage.shouldNotBeAbleToDismissNotePanel()) {
                            showDoNotRemindMe = false;
                        }
                    }
                }
                SubscriptionSettingsActivity.refreshPending = true;
                preferences.setShowDoNotRemindMeInNotePanel(showDoNotRemindMe);
                break;
            }
            case GET_SECURITY_ALERTS: {
                final DatabaseHelper<ServiceConfiguration> db = DatabaseHelper.create(context, ServiceConfiguration.class);
                // Only this vehicle's configuration under the given code string is removed before
                // the new one is parsed and saved under the VIN. The journey log export case below
                // does the same with its own code.
                ServiceConfiguration.delete(db, vehicle, "SA");
                final ServiceConfiguration result = db.parse(transaction.getResponseText());
                result.vin = vehicle.vin;
                result.save();
                break;
            }
            case GET_JOURNEY_LOG_EXPORT: {
                final DatabaseHelper<ServiceConfiguration> db = DatabaseHelper.create(context, ServiceConfiguration.class);
                ServiceConfiguration.delete(db, vehicle, "JL");
                final ServiceConfiguration result = db.parse(transaction.getResponseText());
                result.vin = vehicle.vin;
                result.save();
                break;
            }
            case GET_WEATHER_LOCATION_KEY: {
                final DatabaseHelper<WeatherLocation> db = DatabaseHelper.create(context, WeatherLocation.class);
                // All stored locations are deleted first, so only the latest parsed location
                // remains.
                db.deleteAll();
                final WeatherLocation result = db.parse(transaction.getResponseText());
                result.save();
                break;
            }
            case GET_WEATHER_STATUS: {
                DatabaseHelper<WeatherData> db = DatabaseHelper.create(context, WeatherData.class);
                // All weather rows, for every vehicle, are replaced by one record stamped with the
                // current VIN. It is built through WeatherData.create, which also takes the
                // context.
                db.deleteAll();
                final WeatherData result = WeatherData.create(context, transaction.getResponseText());
                result.vin = vehicle.vin;
                result.save();
                break;
            }
            case GET_EXISTING_SERVICES: {
                if (transaction.getOperation().getParameter(Parameter.SERVICE_NAME) == null) {
                    //if it's regular service update (with no service name)
                    DatabaseHelper<ServiceStatus> db = DatabaseHelper.create(context, ServiceStatus.class);
                    // Deletes this vehicle's statuses that the server no longer lists, using one
                    // placeholder per id. For example, ids 7 and 9 give vehicleId = ? AND _id not
                    // in (?,?) with arguments VIN, 7, 9. No ids leave only vehicleId = ?, which
                    // deletes every status of the vehicle.
                    List<String> serviceIds = ServiceStatus.createIdsFromServices(transaction.getResponseText());

                    StringBuilder servicesString = new StringBuilder();
                    List<String> selectionArgs = new ArrayList<String>();
                    selectionArgs.add(vehicle.vin);
                    for (String id : serviceIds) {
                        if (servicesString.length() > 0) {
                            servicesString.append(",");
                        }
                        // ids are passed as selection arguments
                        servicesString.append("?");
                        selectionArgs.add(id);
                    }

                    DataCache.deleteMatchingArgs(db,
                                                 "vehicleId = ? " + (servicesString.length() > 0 ? "AND _id not in (" + servicesString.toString() + ")" : ""),
                                                 selectionArgs.toArray(new String[selectionArgs.size()]));
                }
                break;
            }
            case GET_MARKETS_LIST: {
                final DatabaseHelper<MarketsList> db = DatabaseHelper.create(context, MarketsList.class);

                final MarketsList result = db.parse(transaction.getResponseText());
                // Stored markets are replaced only when the parse produced a market list.
                // Otherwise the previous list stays.
                if (result != null && result.getMarkets() != null) {
                    db.deleteAll();
                    result.save();
                    Timber.d("The " + result + " is saved");
                }
                break;
            }
            case FIND_USER_BY_LOGIN_NAME: {
                // All user rows are replaced by the parsed user. Its units and date format become
                // static defaults. A missing or unrecognized date format falls back to DD/MM/YYYY,
                // and that value is also what gets persisted below.
                DatabaseHelper<UserData> db = DatabaseHelper.create(context, UserData.class);
                db.deleteAll();

                final UserData result = db.parse(transaction.getResponseText());
                result.save();
                UserPreferences.unitHolder = new UserPreferences.UnitHolder(result.contact.userPreferences.unitsOfMeasurement);
                if (result.contact.userPreferences.dateFormat != null && DateUtils2.isKnownDateFormat(result.contact.userPreferences.dateFormat)) {
                    UserPreferences.selectedDateFormat = result.contact.userPreferences.dateFormat;
                } else {
                    UserPreferences.selectedDateFormat = "DD/MM/YYYY";
                }

                preferences.setUserId(result.userId);
                preferences.setSelectedDateFormat(UserPreferences.selectedDateFormat);
                preferences.setSelectedUnitsOfMeasurement(result.contact.userPreferences.unitsOfMeasurement);
                preferences.setSelectedCountryCode(result.getHomeMarket());
                // The user id is posted as a text message after the preferences are written.
                EventBus.getDefault().post(new TextMessage(result.userId));
                break;
            }
            case GET_TARIFFS: {
                // Parsing and storage are done by TariffSettings, keyed by the VIN.
                TariffSettings.save(context, transaction.getResponseText(), vehicle.vin);
                break;
            }
            case GET_VEHICLE_POSITION: {
                final DatabaseHelper<VehiclePosition> db = DatabaseHelper.create(context, VehiclePosition.class);
                // Parsing happens before the table is cleared. Positions of every vehicle are
                // deleted, and only this vehicle's position is saved and cached.
                final VehiclePosition vehiclePosition = db.parse(transaction.getResponseText());
                db.deleteAll();
                vehiclePosition.vin = vehicle.vin;
                vehiclePosition.save();
                dataCache.putVehiclePosition(vehiclePosition);
                // The watch gets the vehicle again, now with its position.
                EventBus.getDefault().post(new WearMessages.VehicleDataUpdatedEvent());
                break;
            }
            case GET_CONTACT_INFO: {
                final DatabaseHelper<Contact> db = DatabaseHelper.create(context, Contact.class);
                // The contact table is cleared, and the whole parsed list is saved in its place.
                db.deleteAll();
                final Contact.ContactList contactInfo = db.parseAs(transaction.getResponseText(), Contact.ContactList.class);
                contactInfo.save();
                break;
            }
        }
    }

    /**
     * The flag is true when the trip cache is null or empty. For example, 0 cached trips posts
     * true, while 4 cached trips posts false.
     */
    private void postTripsEvent() {
        EventBus.getDefault().post(new TimedFlag(System.currentTimeMillis(), DataCache.getTrips() == null || DataCache.getTrips().size() == 0));
    }

    private void startServicePoller() {
        // The intent comes from ServicePoller. This call runs on the worker thread, from the
        // remote-command case of processResponse.
        context.startService(ServicePoller.createPollIntent(context));
    }
}
