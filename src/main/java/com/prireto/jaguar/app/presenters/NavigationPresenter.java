/*
 * Abstract base presenter that turns the outcomes of API operations (started, succeeded, failed or
 * returned with an error) into view updates, vehicle switches or a full logout. Repeated
 * vehicle-data errors are throttled to one a minute through a static timestamp that all instances
 * share. When the selected vehicle is reported invalid, has no content or has no active remote
 * subscription, the presenter selects another stored vehicle. It also reads screen arguments from
 * saved state or the launch intent. A lazily created RequestQueuePresenter runs refresh requests
 * and is resumed and stopped together with the activity's start and stop events.
 */
package com.prireto.jaguar.app.presenters;

import com.storage.db.DatabaseException;
import com.storage.db.DatabaseHelper;
import de.greenrobot.event.EventBus;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.prireto.jaguar.api.ApiErrorType;
import com.prireto.jaguar.api.RefreshStatusObserver;
import com.prireto.jaguar.api.contracts.Lifecycle;
import com.prireto.jaguar.app.JLRApplication;
import com.prireto.jaguar.app.models.Contact;
import com.prireto.jaguar.app.models.LatestIgnoredAlarm;
import com.prireto.jaguar.app.models.LogoutEvent;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.ServiceStatus;
import com.prireto.jaguar.app.models.SubscribedPackage;
import com.prireto.jaguar.app.models.SubscriptionPackage;
import com.prireto.jaguar.app.models.TripGroup;
import com.prireto.jaguar.app.models.UserData;
import com.prireto.jaguar.app.models.Vehicle;
import com.prireto.jaguar.app.services.ServiceStorage;
import com.prireto.jaguar.app.views.contracts.BaseView;
import com.prireto.jaguar.util.CountryUtils;
import com.prireto.jaguar.util.DataCache;
import com.prireto.jaguar.util.DateUtils2;
import com.cyvovel.service.VehicleDataCache;
import com.cyvovel.tf2.app.vehicle.VehiclePair;
import com.cyvovel.tf2.errors.ServiceError;
import timber.log.Timber;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import roboguice.activity.event.OnResumeEvent;
import roboguice.activity.event.OnStartEvent;
import roboguice.activity.event.OnStopEvent;
import roboguice.event.Observes;

/**
 * NavigationPresenter handles the dispatching of the events that need to be forwarded to
 * the view.
 */
public abstract class NavigationPresenter<T extends BaseView> extends ServicePresenter<T> implements Lifecycle {

    private static final String TAG2 = "NavigationPresenter";

    protected static final long ERROR_INTERVAL_MS = 61000;

    protected static final long SHORT_INTERVAL_MS = 30000 + 1000;

    // Captures time last error was shown to user.
    private static Date lastErrorDisplayTime;

    /**
     * VIN last reported as invalid through submitWithPayload. It stays null until the first
     * report, so each VIN is handled only once, and the first report chooses a different switching
     * mode than later ones.
     */
    private String invalidVin;
    /**
     * Passed as the second argument of every showStatus call in this class, so a value stored
     * while the alert is inactive still takes effect later.
     */
    protected boolean theftAlertEnabled = false;
    /**
     * All of its pending callbacks and messages are dropped in onStop.
     */
    protected Handler handler = new Handler();
    /**
     * Created only by scheduleRefresh, so every other use checks for null first.
     */
    private RequestQueuePresenter<T> refreshTimer = null;

    /**
     * Method to enable/disable polling
     *
     * @param enabled true if to enable polling, false if disable
     */
    public void setPollingEnabled(boolean enabled) {
        // Does nothing until scheduleRefresh has created the timer; otherwise the flag is handed
        // straight to cancelRequest.
        if (refreshTimer != null) {
            refreshTimer.cancelRequest(enabled);
        }
    }

    @Override
    public void onOperationFinished(Operation.Type type) {
    }

    public void updateTheftAlert(boolean enabled) {
        theftAlertEnabled = enabled;
        // The flag is always stored, but the view is updated only while a theft alert is active.
        if (preferences.isTheftAlertActive()) {
            getModel().showStatus(preferences.isTheftAlertActive(), theftAlertEnabled, preferences.getSelectedVehicleVin());
        }
    }

    /**
     * Looks in the saved state first and then in the launch intent's extras, so a value restored
     * after recreation overrides the original extra. Throws KeyNotFoundException when neither
     * source holds the key.
     */
    protected boolean getBooleanArgument(String key, Bundle savedInstanceState) throws KeyNotFoundException {
        if (savedInstanceState != null && savedInstanceState.containsKey(key)) {
            return savedInstanceState.getBoolean(key);
        }
        Intent intent = getActivity().getIntent();
        if (intent != null && intent.hasExtra(key)) {
            return intent.getBooleanExtra(key, false);
        }
        throw new KeyNotFoundException(key);
    }

    protected int getIntArgument(String key, Bundle savedInstanceState) throws KeyNotFoundException {
        if (savedInstanceState != null && savedInstanceState.containsKey(key)) {
            // Bundle returns the -1 default when the key holds a value of another type.
            return savedInstanceState.getInt(key, -1);
        }
        Intent intent = getActivity().getIntent();
        if (intent != null && intent.hasExtra(key)) {
            return intent.getIntExtra(key, -1);
        }
        throw new KeyNotFoundException(key);
    }

    /**
     * Same lookup order as getBooleanArgument; a stored null comes back as null rather than
     * causing an exception.
     */
    protected Parcelable getParcelableArgument(String key, Bundle savedInstanceState) throws KeyNotFoundException {
        if (savedInstanceState != null && savedInstanceState.containsKey(key)) {
            return savedInstanceState.getParcelable(key);
        }
        Intent intent = getActivity().getIntent();
        if (intent != null && intent.hasExtra(key)) {
            return intent.getParcelableExtra(key);
        }
        throw new KeyNotFoundException(key);
    }

    /**
     * Same lookup order as getIntArgument, with -1 as the fallback for a value of the wrong type.
     */
    protected long getLongArgument(String key, Bundle savedInstanceState) throws KeyNotFoundException {
        if (savedInstanceState != null && savedInstanceState.containsKey(key)) {
            return savedInstanceState.getLong(key, -1);
        }
        Intent intent = getActivity().getIntent();
        if (intent != null && intent.hasExtra(key)) {
            return intent.getLongExtra(key, -1);
        }
        throw new KeyNotFoundException(key);
    }

    /**
     * Same lookup order; the result can be null if a null string was stored under the key.
     */
    protected String getStringArgument(String key, Bundle savedInstanceState) throws KeyNotFoundException {
        if (savedInstanceState != null && savedInstanceState.containsKey(key)) {
            return savedInstanceState.getString(key);
        }
        Intent intent = getActivity().getIntent();
        if (intent != null && intent.hasExtra(key)) {
            return intent.getStringExtra(key);
        }
        throw new KeyNotFoundException(key);
    }

    protected
    @NonNull
    String getStringResource(@StringRes int id) {
        Activity activity = getActivity();
        // A presenter detached from its activity gets an empty string, so callers never receive
        // null and getString is never called on a missing activity.
        if (activity == null) {
            return "";
        }
        return activity.getString(id);
    }

    @Override
    public void cancel2(final Operation operation) {
        // For a health-status cancel, the stored status for the selected VIN is looked up
        // asynchronously, and the server is asked only when nothing is stored. Any other operation
        // is reported to the view as SERVICE_ALREADY_STARTED.
        super.cancel2(operation);
        if (operation.is(Operation.Type.VEHICLE_HEALTH_STATUS)) {
            DataCache.findFirstAsync(
                    DatabaseHelper.create(getActivity(), ServiceStatus.class),
                    "vehicleId = ? AND serviceType = ?",
                    new String[]{preferences.getSelectedVehicleVin(), Operation.Type.VEHICLE_HEALTH_STATUS.getCode()},
                    new DataCache.ItemCallback<ServiceStatus>() {
                        @Override
                        public void onResult(final ServiceStatus serviceStatus) {
                            //check if data exists, if not submit a request to server
                            if (serviceStatus == null) {
                                apiService.getHealthStatus();
                            }
                        }
                    }
            );
        } else {
            getModel().showOperationResult(operation, ApiErrorType.SERVICE_ALREADY_STARTED);
        }
    }

    @Override
    public void onOperationStarted(Operation.Type type) {
        super.onOperationStarted(type);

        // The journey log export is requested only while the API service is bound; otherwise the
        // start is ignored.
        if (type == Operation.Type.JOURNEY_LOG) {
            if (isApiBound()) {
                apiService.getJourneyLogExport();
            }
        }
        if (type == Operation.Type.RESET_ALARM) {
            // A reset alarm passes false as the first showStatus argument, while complete passes
            // true.
            getModel().showStatus(false, theftAlertEnabled, preferences.getSelectedVehicleVin());
        }

        // For a reconfiguration, the stored status for that vehicle and type is deleted and the
        // performed flag is cleared before a fresh status is requested. A null vehicle returns
        // early and skips the subscription check below.
        if (type.isReconfigurationService()) {
            final Vehicle vehicle = getReconfiguredVehicle();
            if (vehicle == null) {
                Timber.e("Unable to save PROV result, vehicle is not selected!");
                return;
            }
            DataCache.deleteMatchingArgs(DatabaseHelper.create(getActivity(), ServiceStatus.class), "vehicleId = ? AND serviceType = ?", new String[]{vehicle.vin, type.getCode()});
            preferences.setOperationPerformed(type, false);
            apiService.getVehicleStatus(vehicle);
        }
        // Any arriving subscription data re-runs the subscription and renewal check.
        if (type == Operation.Type.GET_VEHICLE_SUBSCRIBED_PACKAGES || type == Operation.Type.GET_VEHICLE_SUBSCRIPTIONS) {
            Timber.w("onVehicleSubscriptionsReceived has succeed");
            checkSubscriptionStatus();
        }
    }

    /** The vehicle whose finished reconfiguration is read back: the selected one, unless the screen acts for another. */
    protected Vehicle getReconfiguredVehicle() {
        return preferences.getSelectedVehicle();
    }

    /**
     * Called when the activity is resumed.
     *
     * @param resumeEvent a {@link roboguice.activity.event.OnResumeEvent} object.
     */
    @Override
    public void onResume(@Observes OnResumeEvent resumeEvent) {
        super.onResume(resumeEvent);
        // The subscription and renewal check runs on every resume, after the superclass has
        // handled the event.
        checkSubscriptionStatus();
    }

    /**
     * Does nothing in demo mode or when no vehicle is selected. With an active subscription or an
     * activated package for the selected country, the spinner is shown only when renewal is due
     * and has not been shown today. Otherwise it is hidden, and an active subscription that is not
     * due leaves the view unchanged.
     */
    private void checkSubscriptionStatus() {
        //check subscription
        if (!preferences.isDemoModeActive()) {
            Vehicle activeVehicle = preferences.getSelectedVehicle();
            if (activeVehicle != null) {
                String vin = activeVehicle.vin;
                boolean isSelectedCountryPackageActivated = CountryUtils.isCountryPackageActivated(vin, preferences.getSelectedCountryCode());
                if (CountryUtils.hasActiveSubscription(vin) || isSelectedCountryPackageActivated) {
                    if (CountryUtils.isRenewalDue(vin, preferences.getSelectedCountryCode()) && !preferences.isRenewWasShownToday()) {
                        getModel().showSpinner();
                    }
                } else {
                    getModel().hideSpinner();
                }
            }
        }
    }

    @Override
    public void submitWithCallback(Operation operation, ApiErrorType type) {
        // The branches are tried in order and only the first match runs. For example, UNAUTHORIZED
        // on GET_TRIPS is only logged. UNAUTHORIZED or FORBIDDEN on REFRESH_TOKEN logs the user
        // out. Any other error on REFRESH_TOKEN logs out once the computed token expiry lies more
        // than 48 hours in the past. UNAUTHORIZED on ANSWERS falls through to the switch.
        super.submitWithCallback(operation, type);

        // A 401 from an operation other than answers or refresh token does not refresh the token here,
        // as it is refreshed within the TokenAuthenticator.
        if (type == ApiErrorType.UNAUTHORIZED
                && !operation.any(Operation.Type.ANSWERS, Operation.Type.REFRESH_TOKEN)) {
            Timber.w("onOperationError: do not refresh token, it will be refreshed in TokenAuthenticator");
        } else if ((type == ApiErrorType.FORBIDDEN || type == ApiErrorType.UNAUTHORIZED)
                && operation.any(Operation.Type.REFRESH_TOKEN)) {
            logout(true, false);
        } else if (operation.is(Operation.Type.REFRESH_TOKEN)
                && new Date(preferences.getTokensCalculatedExpirationTime()).before(DateUtils2.fortyEightHoursAgo())) {
            logout(true, false);
        } else {
            // An SSL error with certificate pinning enabled triggers a view refresh, and the
            // switch below still runs afterwards.
            if (type == ApiErrorType.SSL_ERROR && preferences.isUseCertificatePin(true)) {
                getModel().refresh();
            }
            switch (operation.getType()) {
                case VEHICLE_HEALTH_STATUS:
                case GET_VEHICLE_POSITION:
                case REMOTE_VEHICLE_STATUS:
                case CHARGE_PROFILE:
                case GET_VEHICLE_ATTRIBUTES:
                case GET_DEPARTURE_TIMERS:
                case GET_TRIPS:
                    // Vehicle-data errors are shown when a minute has passed since the last shown
                    // error, or while the refresh queue is processing. The timestamp moves only
                    // when an error is shown. For example, errors at 0 s, 30 s and 65 s show the
                    // first and third, unless a refresh was running at 30 s.
                    if (isErrorDisplayDue() || isRefreshRunning()) {
                        lastErrorDisplayTime = new Date();
                        getModel().showOperationResult(operation, type);
                    } else {
                        Timber.d("Ignoring display of vehicle error, last time since last one shown less than 1 minute");
                    }
                    break;

                case GET_VEHICLE_SUBSCRIPTIONS:
                case GET_USER_VEHICLES:
                    // NO_CONTENT tries the stored vehicle after the selected one, and the view
                    // falls back to its empty state when no switch is possible.
                    if (type == ApiErrorType.NO_CONTENT) {
                        if (!switchToNextVehicle(false)) {
                            getModel().showEmpty();
                        }
                    } else {
                        getModel().showOperationResult(operation, type);
                    }
                    break;
                case GET_EXISTING_SERVICES:
                case RESET_ALARM:
                case NEW_PIN:
                case ANSWERS:
                case SEND_TRIPS:
                case SET_VEHICLE_ATTRIBUTES:
                case SERVICE_MODE:
                case TRANSPORT_MODE:
                case GET_TRIP:
                case GET_ROUTE:
                case DELETE_TRIP:
                case AUTHENTICATE:
                case PRESERVER_RANGE:
                    getModel().showOperationResult(operation, type);
                    break;

                // If stored user data exists and its marketing preferences have never been
                // updated, the checkbox is set instead of showing the error. A database failure
                // leaves userData null, so the error is shown.
                case UPDATE_USER_DATA:
                    UserData userData = null;
                    try {
                        userData = (UserData) DatabaseHelper.create(getActivity(), UserData.class).first();
                    } catch (DatabaseException e) {
                        Timber.e("Impossible situation, userData not found!");
                    }
                    if (userData != null && userData.marketingPrefsUpdatedAt == null) {
                        getModel().setChecked2(true);
                    } else {
                        getModel().showOperationResult(operation, type);
                    }
                    break;
                // Operation types not listed here get no view update.
                default:
                    break;
            }
        }
    }

    @Override
    public void submit(Operation operation) {
        super.submit(operation);
        // Returns before any per-operation handling, so only the user-vehicles case below runs
        // while no vehicle is selected.
        if (preferences.getSelectedVehicleVin() == null && !operation.is(Operation.Type.GET_USER_VEHICLES)) {
            Timber.e("Selected vehicle is null, unable to update anything");
            return;
        }
        switch (operation.getType()) {
            case GET_USER_VEHICLES:
                // An empty vehicle table shows the empty state; any stored vehicle leaves the view
                // unchanged.
                if (DatabaseHelper.create(getActivity(), Vehicle.class).findAll().size() == 0) {
                    getModel().showEmpty();
                }
                break;
            case GET_VEHICLE_SUBSCRIPTIONS:
                String vin = preferences.getSelectedVehicleVin();
                if (vin == null) {
                    Timber.w("User logged-off ignore subscriptions");
                    return;
                }
                // Packages come from the in-memory cache, then from the database by VIN, and
                // finally from an empty list, so the loop below never sees null.
                List<SubscriptionPackage> subs = VehicleDataCache.getInstance().getSubscriptionPackages(vin);

                if (subs == null) {
                    Timber.w("subscriptions were not found in cache, load from DB...");
                    subs = DatabaseHelper.create(getActivity(), SubscriptionPackage.class).find("vin = ?", new String[]{vin});
                }
                if (subs == null) {
                    Timber.w("subscriptions were not found in cache and DB...");
                    subs = Collections.emptyList();
                }
                // Set only when some package is activated and remote and CountryUtils reports the
                // selected country's package as not activated. Any such package skips
                // checkSubscriptionStatus; an empty list always runs it.
                boolean isSelectedCountryPackageActivated = false;
                for (SubscriptionPackage sub : subs) {

                    if (sub.isActivated()
                            && sub.isRemoteSubscription()
                            && !CountryUtils.isCountryPackageActivated(vin, preferences.getSelectedCountryCode())) {
                        isSelectedCountryPackageActivated = true;
                        break;
                    }
                }

                if (!isSelectedCountryPackageActivated) {
                    checkSubscriptionStatus();
                }
                break;
            case GET_VEHICLE_SUBSCRIBED_PACKAGES:
                // Read from the database only. When no package is both activated and remote,
                // including when none are stored, the vehicle after the selected one is tried, and
                // the view shows its empty state if there is none.
                List<SubscribedPackage> subsOrm = DatabaseHelper.create(getActivity(), SubscribedPackage.class).find("vin = ?", new String[]{preferences.getSelectedVehicleVin()});
                boolean isRemoteSubscriptionActive = false;
                for (SubscribedPackage subOrm : subsOrm) {
                    if (subOrm.isActivated() && subOrm.isRemoteSubscription()) {
                        isRemoteSubscriptionActive = true;
                        break;
                    }
                }

                // Switch to next vehicle if we do not have this one available.
                if (!isRemoteSubscriptionActive) {
                    if (!switchToNextVehicle(false)) {
                        getModel().showEmpty();
                    }
                }

                break;

            case AUTHENTICATE:
                // A non-empty PIN on a successful authentication resets the allowed PIN tries to
                // 5. The parameter is cast to String, and null or empty values leave the count
                // unchanged.
                if (operation.getParameter(Operation.Parameter.PIN_CODE) != null
                        && !((String) operation.getParameter(Operation.Parameter.PIN_CODE)).equals("")) {
                    preferences.setNumberOfPinTries(5);
                }
                break;
        }
    }


    /**
     * The server logout is sent only when remote is true and the API is bound. Local clearing
     * always runs: in-memory caches, trip groups, stored statuses, the vehicle cache and the whole
     * database, in that order. The privacy policy flags are reset so it must be accepted again,
     * then the login view is shown and LogoutEvent is posted on the default EventBus.
     */
    protected void logout(boolean remote, boolean operationInProgress) {
        if (remote) {
            if (isApiBound()) {
                apiService.logout();
            }
        }
        DataCache.clear();
        TripGroup.cleanGroupsCache();
        ServiceStorage.clearStoredStatuses();
        VehicleDataCache.getInstance().clearSubscriptionPackages();
        VehicleDataCache.getInstance().clearServiceStatuses();
        VehicleDataCache.getInstance().clearAll();
        DataCache.emptyDatabase(JLRApplication.getInstance2());
        preferences.setWasPrivacyPolicyAccepted(false);
        preferences.setWasPrivacyPolicyUpdatedTimestamp(0);
        preferences.setWasPrivacyPolicyUpdated(true);
        getModel().showLogin(operationInProgress);
        EventBus.getDefault().post(new LogoutEvent());
    }

    /**
     * The Lifecycle start and stop do nothing here; the refresh timer follows onStart and onStop
     * instead.
     */
    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    /**
     * <p>Description: Get the refresh status.</p>
     *
     * @return {@code true} if data is being refreshed.
     */
    public boolean isRefreshInProgress() {
        // Reports the shared RefreshStatusObserver for this activity, which is separate from
        // isRefreshRunning and the local refresh timer.
        return RefreshStatusObserver.getInstance(getActivity()).isRefreshing();
    }

    @Override
    protected void onApiConnected() {
        super.onApiConnected();
        // Expired tokens are refreshed as soon as the service connects. The cast selects the
        // refreshToken overload that takes an Operation, with no operation attached.
        if (preferences.areTokensExpired()) {
            Timber.d("RefreshToken");
            apiService.refreshToken((Operation) null);
        }
        if (preferences.isTheftAlertActive()) {
            getModel().showStatus(true, theftAlertEnabled, preferences.getSelectedVehicleVin());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void complete(Operation operation) {
        super.complete(operation);
        getModel().showStatus(true, theftAlertEnabled, preferences.getSelectedVehicleVin());
    }

    @Override
    public void retry(Operation operation) {
        super.retry(operation);
        getModel().showStatus(false, theftAlertEnabled, preferences.getSelectedVehicleVin());
    }

    /**
     * To initiate phone call to stolen centre.
     */
    public void callStolenCentre() {

        // The stolen-centre contact is looked up asynchronously. A missing contact, or demo mode,
        // means nothing is shown; otherwise its phone number goes to showImage.
        Contact.get(getActivity(), Contact.ContactType.STOLEN_CENTRE, new DataCache.ItemCallback<Contact>() {
            @Override
            public void onResult(final Contact contact) {
                if (contact == null) {
                    return;
                }
                if (!preferences.isDemoModeActive()) {
                    getModel().showImage(contact.getPhoneNumber());
                }
            }
        });
    }

    /**
     * Perform log-out action.
     */
    public void performLogout() {
        logout(true, false);
    }

    @Override
    public void onOperationFailed(Operation.Type operationType, String message) {
        super.onOperationFailed(operationType, message);

        // Demo mode suppresses every failure message. Health-status failures share the one-minute
        // throttle with submitWithCallback but, unlike there, are not shown early while a refresh
        // runs.
        boolean demoMode = preferences.isDemoModeActive();

        // Show status when demo-mode is off
        if (!demoMode) {
            if (operationType == Operation.Type.VEHICLE_HEALTH_STATUS) {
                if (isErrorDisplayDue()) {
                    lastErrorDisplayTime = new Date();
                    getModel().showOperationStatus(operationType, message);
                } else {
                    Timber.d("Ignoring display of VHS error, last time since last vehicle error shown less than 1 minute");
                }
            } else {
                getModel().showOperationStatus(operationType, message);
            }
        }
    }

    public void selectVehicle(String origin, String vin) {
        // The vehicle is taken from the database by VIN, or the currently selected vehicle is used
        // when that VIN is not stored.
        List<Vehicle> vehicles = DatabaseHelper.create(getActivity(), Vehicle.class).find("vin = ?", new String[]{vin});
        Vehicle selectedVehicle;
        if (vehicles.size() > 0) {
            selectedVehicle = vehicles.get(0);
        } else {
            selectedVehicle = preferences.getSelectedVehicle();
        }
        // The switch runs only when a vehicle is already selected and its VIN differs, so with no
        // prior selection nothing is switched. The observer is reset before the new vehicle is
        // stored, and VehiclePair carries the new vehicle first and the old one second.
        if (!(preferences.getSelectedVehicleVin() == null || preferences.getSelectedVehicleVin().equals(vin))) {
            RefreshStatusObserver.getInstance(getActivity()).reset();
            Vehicle oldVehicle = preferences.getSelectedVehicle();
            preferences.setSelectedVehicle(selectedVehicle);
            apiService.selectVehicle(selectedVehicle);
            apiService.getVehicleStatus(selectedVehicle);
            refresher.selectVehicle(selectedVehicle);
            EventBus.getDefault().post(new VehiclePair(selectedVehicle, oldVehicle));
        }
        // The alarm is reset for the resolved vehicle on every call, even when the selection did
        // not change.
        apiService.resetAlarm(selectedVehicle, origin);
    }

    /**
     * Checks whether at least one minute has passed since the last error was shown.
     *
     * @return true if no error was shown yet or the last one was shown more than a minute ago.
     */
    private boolean isErrorDisplayDue() {
        boolean due = false;
        if (lastErrorDisplayTime == null) {
            due = true;
        } else {
            // Compares with the current time minus one calendar minute. For example, an error
            // shown at 0 s is not yet due at 59 s, because it is not strictly before the -1 s
            // cutoff, but it is due at 61 s.
            final Calendar oneMinuteAgo = Calendar.getInstance();
            oneMinuteAgo.setTime(new Date());
            oneMinuteAgo.add(Calendar.MINUTE, -1);
            // lastErrorDisplayTime is static, so the throttle is shared by every presenter
            // instance and across screens.
            due = lastErrorDisplayTime.before(oneMinuteAgo.getTime());
        }
        return due;
    }

    /**
     * Marks the latest alarm as ignored.
     */
    public void ignoreLatestAlarm() {
        LatestIgnoredAlarm.setIgnoreFlag(true, getActivity());
    }

    @Override
    public void onStart(@Observes OnStartEvent startEvent) {
        super.onStart(startEvent);
        // Registration here is undone in onStop, so this presenter only hears refresh status while
        // started; an existing timer resumes with it.
        RefreshStatusObserver.getInstance(getActivity()).addListener(this);
        if (refreshTimer != null) {
            refreshTimer.onResume();
        }
    }

    @Override
    public void onStop(@Observes OnStopEvent stopEvent) {
        super.onStop(stopEvent);
        // Passing null removes every pending callback and message, so nothing posted earlier runs
        // after the stop.
        handler.removeCallbacksAndMessages(null);
        RefreshStatusObserver.getInstance(getActivity()).removeListener(this);
        if (refreshTimer != null) {
            refreshTimer.onStop();
        }
    }

    @Override
    public void submitWithPayload(Operation operation, String payload) {
        // The payload is the VIN reported as invalid. The first report (invalidVin still null)
        // switches to the first stored vehicle other than the selected one. A different VIN later
        // switches to the vehicle after the selected one, and repeats of the same VIN are ignored.
        Timber.d("Invalid vehicle for vin %s", payload);
        // Handle each invalid vin only once
        if (invalidVin == null || !invalidVin.equals(payload)) {
            boolean nextOnly = invalidVin == null;
            invalidVin = payload;
            if (!switchToNextVehicle(nextOnly)) {
                getModel().showEmpty();
            }
        }
    }

    /**
     * Helper method to switch to next vehicle available in DB.
     *
     * @param nextOnly true to switch to the first stored vehicle other than the selected one, false to switch to the
     *                 vehicle stored after the selected one.
     * @return True if there's a vehicle to switch to and it was selected.
     */
    private boolean switchToNextVehicle(boolean nextOnly) {
        // An empty table returns false with nothing changed. For example, with vehicles A, B, C
        // and B selected, nextOnly false picks C, and nextOnly true with A selected picks B. If
        // the selected vehicle is not found, index 0 is used.
        List<Vehicle> vehicleList = DatabaseHelper.create(getActivity(), Vehicle.class).findAll();
        if (vehicleList.isEmpty()) {
            return false;
        }
        Vehicle nextSelectedVehicle = null;
        Vehicle selectedVehicle = preferences.getSelectedVehicle();
        for (int i = 0; i < vehicleList.size(); i++) {
            final Vehicle vehicle = vehicleList.get(i);
            // No stored vehicle matches when no vehicle is selected.
            boolean match = selectedVehicle != null && vehicle.vin.equals(selectedVehicle.vin);
            if (nextOnly && !match) {
                nextSelectedVehicle = vehicle;
                break;
            }
            if (!match) {
                continue;
            }
            // The selected vehicle is the last one stored, so there is nothing after it and the
            // selection is left unchanged.
            if (vehicleList.size() <= i + 1) {
                return false;
            }
            nextSelectedVehicle = vehicleList.get(i + 1);
            break;
        }
        if (nextSelectedVehicle == null) {
            nextSelectedVehicle = vehicleList.get(0);
        }
        // The new vehicle is pushed to the refresh observer, API service, preferences and
        // refresher. The previously selected vehicle's object is then deleted if its VIN is stored
        // and it is saved.
        RefreshStatusObserver.getInstance(getActivity()).reset();
        apiService.selectVehicle(nextSelectedVehicle);
        preferences.setSelectedVehicle(nextSelectedVehicle);
        refresher.selectVehicle(nextSelectedVehicle);
        for (Vehicle vehicle : vehicleList) {
            if (selectedVehicle != null && selectedVehicle.vin.equals(vehicle.vin)) {
                if (selectedVehicle.isSaved()) {
                    selectedVehicle.delete();
                }
            }
        }
        return true;
    }

    /**
     * Resets current session.
     */
    public void resetSession() {
        // Behaves exactly like performLogout: a remote logout followed by full local clearing.
        logout(true, false);
    }


    @Override
    public void submitWithError(Operation operation, ServiceError error) {
        super.submitWithError(operation, error);

        String errorDescription = error.getDescription();
        // An error description ending in "blocked" forces a logout with operationInProgress set to
        // true, which is passed on to showLogin.
        if (errorDescription.endsWith("blocked")) {
            logout(true, true);
        }
    }

    @Override
    public void onNetworkLost() {
        super.onNetworkLost();
        // Passes true to the refresh timer's cancelRequest, if there is one, and then shows the
        // content view.
        setPollingEnabled(true);
        getModel().showContent();
    }


    /**
     * Method to refresh data from server.
     */
    public void refreshVehicleData() {
        // Restarts the refresh strategy only while the refresher is bound and demo mode is off;
        // otherwise the call is ignored.
        if (isRefresherBound() && !preferences.isDemoModeActive()) {
            refresher.restartStrategy();
        }
    }

    /**
     * Method to start refreshing operations through RequestQueuePresenter.
     *
     * @param queueBuilder {@link RequestQueueBuilder} with operations to process.
     */
    public boolean scheduleRefresh(RequestQueueBuilder queueBuilder) {
        // The timer is built once and reused. It enables the view on completion, disables it on
        // failure and uses this presenter's activity as its host. It is resumed right away unless
        // the presenter is stopped, in which case the next onStart resumes it. Returns the result
        // of startRequests.
        if (refreshTimer == null) {
            refreshTimer = new RequestQueuePresenter<T>(this) {
                @Override
                protected void onCompleted() {
                    super.onCompleted();
                    NavigationPresenter.this.getModel().setEnabled(true);
                }

                @Override
                protected void onFailed() {
                    super.onFailed();
                    NavigationPresenter.this.getModel().setEnabled(false);
                }

                @Override
                protected Activity getHostActivity() {
                    return NavigationPresenter.this.getActivity();
                }
            };
            if (!stopped) {
                refreshTimer.onResume();
            }
        }
        return refreshTimer.startRequests(queueBuilder.getRequests());
    }

    public boolean isRefreshRunning() {
        // Stays false until scheduleRefresh has created the timer.
        return refreshTimer != null && refreshTimer.isProcessing();
    }

    static class KeyNotFoundException extends Exception {

        private static final long serialVersionUID = 1932989688924913187L;

        public KeyNotFoundException(String key) {
            // The message names the missing key, for example "Key not found: vin".
            super(String.format("Key not found: %s", key));
        }

    }
}
