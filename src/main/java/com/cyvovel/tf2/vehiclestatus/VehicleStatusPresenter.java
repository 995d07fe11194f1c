/*
 * Runs a vehicle status screen. It reaches an operation service through a private binder, asks it
 * for status, position, address, weather, wake-up time and attributes, and pushes results from
 * caches and the local database to the VehicleView model. start must run before anything else,
 * because it sets the preferences that nearly every other method reads; the lifecycle hooks then
 * start and end the charge profile subscription. Results come back through submit and
 * submitWithCallback for finished operations, and through the onEvent and onEventMainThread
 * handlers. When the service is not bound, getApi throws a checked exception that most callers log
 * and drop, while location work keeps its location in pending fields for refreshRemoteData to send
 * later.
 */
package com.cyvovel.tf2.vehiclestatus;

import com.storage.db.DatabaseException;
import com.storage.db.DatabaseHelper;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.annotation.UiThread;

import rx.Subscription;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.api.ApiErrorType;
import com.prireto.jaguar.app.models.Address;
import com.prireto.jaguar.app.models.CoreVehicleStatus;
import com.prireto.jaguar.app.models.DemoData;
import com.prireto.jaguar.app.models.EngineType;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.RemainingRuntime;
import com.prireto.jaguar.app.models.RemoteClimateStatus;
import com.prireto.jaguar.app.models.ServiceParameterKey;
import com.prireto.jaguar.app.models.ServiceStatus;
import com.prireto.jaguar.app.models.UserData;
import com.prireto.jaguar.app.models.UserPreferences;
import com.prireto.jaguar.app.models.Vehicle;
import com.prireto.jaguar.app.models.VehicleAttributes;
import com.prireto.jaguar.app.models.VehiclePosition;
import com.prireto.jaguar.app.models.VehicleStatus;
import com.prireto.jaguar.app.models.VehicleStatusSource;
import com.prireto.jaguar.app.models.WeatherData;
import com.prireto.jaguar.app.models.WeatherLocation;
import com.prireto.jaguar.app.models.ev.ElectricVehicle;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.app.models.service.ChargeProfileServiceObserver;
import com.prireto.jaguar.app.models.service.ServiceListener;
import com.prireto.jaguar.app.presenters.ServicePresenter;
import com.prireto.jaguar.app.services.ServiceStorage;
import com.prireto.jaguar.app.services.operations.OperationService;
import com.prireto.jaguar.app.wear.WearMessages;
import com.prireto.jaguar.util.CountryUtils;
import com.prireto.jaguar.util.DataCache;
import com.prireto.jaguar.util.DeviceInfo;
import com.cyvovel.service.VehicleDataCache;
import com.cyvovel.tf2.app.vehicle2.VehicleView;
import com.cyvovel.tf2.core.events.VehicleAttributesEvent;
import com.cyvovel.tf2.events.Position;
import com.cyvovel.tf2.events.RemoteWakeupStatus;
import com.cyvovel.tf2.events.ServiceOperation;
import com.cyvovel.tf2.events.ServiceStatusBox;
import com.cyvovel.tf2.events.VehicleServicePair;
import com.cyvovel.tf2.service.ServiceBinder;

import timber.log.Timber;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDateTime;

import roboguice.activity.event.OnPauseEvent;
import roboguice.activity.event.OnResumeEvent;
import roboguice.activity.event.OnStartEvent;
import roboguice.activity.event.OnStopEvent;
import roboguice.inject.ContextSingleton;

/**
 * RoboGuice keeps one instance of this presenter per context, so the fields below are shared by
 * every caller within that context.
 */
@ContextSingleton
public class VehicleStatusPresenter extends ServicePresenter<VehicleView> {

    private static final String TAG = "VehicleStatusPresenter";

    /**
     * Listener for charge profile service results. It is handed to ServiceStorage in onResume, and
     * the subscription it returns is ended in onPause and onStop.
     */
    private final ChargeProfileServiceObserver chargeProfileObserver = new ChargeProfileServiceObserver(new ServiceListener() {
        @Override
        public void onServiceStarted(ServiceOperation event) {
            // do nothing
        }

        @Override
        public void onServiceFinishedSuccessful(ServiceParameterKey key, String data) {
            // On success it asks for a fresh status of the vehicle picked in start. The starting
            // text is then cleared even when the service is unbound and the request could not be
            // sent.
            try {
                getApi().getVehicleStatus(selectedVehicle);
            } catch (ApiNotBoundException e) {
                e.printStackTrace();
            }
            getModel().setStartingState("");
        }

        @Override
        public void onServiceFinishedWithError(@StringRes int title, @StringRes int message) {
            getModel().showMessage(title, message);
        }

        @Override
        public void onServiceFinishedWithAuthError() {
        }

        @Override
        public void onTimeoutNotification(@StringRes int title, @StringRes int message, ServiceParameterKey key, String data, boolean shouldInvalidate, boolean silent) {
            // A silent timeout leaves the screen unchanged; otherwise the same message dialog as
            // an error is shown.
            if (!silent)
                getModel().showMessage(title, message);
        }

        @Override
        public void onServiceProgressChanged(int progressKey, ServiceParameterKey key, String displayContent) {
            // Only progress for the charge-now setting matters; progress for other keys of the
            // charge profile operation is dropped.
            if (!ServiceParameterKey.CHARGE_NOW_SETTING.equals(key)) return;

            // Key 1 shows the given text as the starting state, keys 0, 2 and 3 clear it, and any
            // other key leaves it as it is.
            switch (progressKey) {
                case 1:
                    getModel().setStartingState(displayContent);
                    break;
                case 0:
                case 2:
                case 3:
                    getModel().setStartingState("");
                    break;
            }
        }
    });

    /**
     * Keys the model uses for its climate states; WAKEUP_TIME_SET holds the scheduled wake-up date
     * set in onEvent(RemoteWakeupStatus).
     */
    public enum VehicleStatusEvent {
        WAKEUP_TIME_SET,
        CLIMATE_FLAGS,
    }

    /**
     * Thrown by getApi when the binder has no bound service; callers catch it and mostly print the
     * stack trace, so the request is simply skipped.
     */
    private static class ApiNotBoundException extends Exception {

        ApiNotBoundException(String message) {
            super(message);
        }
    }

    /**
     * Wraps ServiceBinder so the presenter can reach its API client through bindApi and its bound
     * flag through isApiBound2.
     */
    private static class ApiBinder extends ServiceBinder {

        private ApiBinder(Context context) {
            super(context);
        }

        OperationService bindApi() {
            return getApiClient();
        }

        boolean isApiBound2() {
            return super.isApiBound();
        }
    }

    private ApiBinder apiBinder;
    /**
     * Subscription created in onResume; it stays null until the first onResume, which is why
     * onPause and onStop check for null.
     */
    private Subscription chargeProfileHandle;

    /**
     * Vehicle the screen shows. It is taken in start and replaced in refreshRemoteData when the
     * preferences name another one; comparing the two is how a vehicle change is found.
     */
    private Vehicle selectedVehicle;
    /**
     * Time the last weather was drawn by refreshWeather. It stays null until then, and while null
     * the short path in updateVehiclePosition never asks for weather.
     */
    private LocalDateTime weatherUpdatedAt;
    /**
     * True from start until the stored-status lookup in refreshRemoteData returns. While true,
     * refreshRemoteData makes its one-time requests and VehicleServicePair events also redraw the
     * full status.
     */
    private boolean firstLoad;
    /**
     * Location whose reverse geocode could not be sent because the service was unbound;
     * refreshRemoteData sends it and then clears it.
     */
    private Location pendingStartLocation;
    /**
     * Phone location kept by updateLocation while the service is unbound; refreshRemoteData clears
     * it.
     */
    private Location deferredLocation;
    /**
     * Location whose weather request could not be sent; refreshRemoteData retries it and clears it
     * once sent.
     */
    private Location pendingLocation;
    /**
     * Vehicle location last handled by updateVehiclePosition, compared with the next position to
     * skip a reverse geocode when the vehicle moved less than 10 m.
     */
    private Location lastKnownLocation;
    /**
     * Most recent reverse geocode operation. Results and failures of any other geocode operation
     * are ignored in submit and submitWithCallback, so an older answer cannot replace a newer
     * address.
     */
    private Operation lastOperation;
    /**
     * Lets updateOnce do its work a single time; it is only ever set to true.
     */
    private boolean addressRequested;

    /**
     * Read once in the constructor from cached attributes. When true, climate flags come through
     * updateFromStatus with its timing rule instead of from every status redraw.
     */
    private boolean eccEnabled;
    /**
     * Set in start; most methods read it with no null check, so start has to run before the API
     * connects or any event arrives.
     */
    private IPreferences preferences3;
    /**
     * Held weakly so the presenter does not keep the context from being garbage collected;
     * onEvent(VehicleAttributesEvent) reads it.
     */
    private WeakReference<Context> contextRef;

    /**
     * Sets model and activity, then creates the binder for the activity. With no cached
     * attributes, eccEnabled stays false.
     */
    public VehicleStatusPresenter(Activity activity, VehicleView model) {
        setModel(model);
        setActivity(activity);

        apiBinder = new ApiBinder(activity);
        VehicleAttributes attrs = VehicleDataCache.getInstance().getVehicleAttributes(activity);
        eccEnabled = attrs != null && attrs.isEccEnabled();
    }

    /**
     * True while the operation service is bound; location and position work is deferred or skipped
     * when it is false.
     */
    private boolean hasLocationService() {
        return apiBinder.isApiBound2();
    }

    public void setActivity2(Activity activity) {
        this.setActivity(activity);
    }

    @Override
    public void onOperationFinished(Operation.Type type) {
    }

    /**
     * Only beep-and-flash operations change the model here: a start begins its beep-and-flash
     * display, and a failure in onOperationFailed stops it.
     */
    @Override
    public void onOperationStarted(Operation.Type type) {
        if (type == Operation.Type.BEEP_AND_FLASH)
            getModel().startBeepAndFlash();
    }

    @Override
    public void onOperationFailed(Operation.Type type, String errorMessage) {
        if (type == Operation.Type.BEEP_AND_FLASH)
            getModel().stopBeepAndFlash();
    }

    /**
     * Stores the preferences and context, installs the binder listener, picks the selected vehicle
     * and shows the stored wake-up time. Remote data is loaded only later, when the binder reports
     * a connection.
     */
    public void start(final IPreferences preferences, final Context context) {
        this.preferences3 = preferences;

                apiBinder.setListener(new ServiceBinder.ServiceListener2() {
                    @Override
                    public void onApiConnected() {
                        // A logged-out user or expired tokens skip the remote refresh on
                        // connection.
                        if (preferences.isLoggedIn() && !preferences.areTokensExpired()) {
                            refreshRemoteData();
                        }
                    }

                    @Override
                    public void onApiDisconnected() {

                    }
                });

                selectedVehicle = preferences.getSelectedVehicle();

                VehicleStatusPresenter.this.preferences3 = preferences;
                contextRef = new WeakReference<>(context);

                // Marks the next refreshRemoteData call as the first load, which triggers its
                // one-time requests.
                firstLoad = true;
                showStoredVehicleId();
    }

    public void onStart() {
        super.onStart(new OnStartEvent());
    }

    public void onStop() {
        super.onStop(new OnStopEvent());

        // The subscription is ended here as well as in onPause; the isUnsubscribed check skips a
        // subscription that was already ended.
        if (chargeProfileHandle != null && !chargeProfileHandle.isUnsubscribed()) {
            chargeProfileHandle.unsubscribe();
        }
    }

    /**
     * Runs when the base presenter's API connects. A logged-in user gets a scheduled status
     * refresh and an immediate redraw from cached status and position; in demo mode a full refresh
     * and the selected vehicle's attributes are requested first. Each service call is skipped on
     * its own if the service is unbound.
     */
    @Override
    protected void onApiConnected() {
        super.onApiConnected();
        if (preferences3.isLoggedIn()) {
            if (preferences3.isDemoModeActive()) {
                RemainingRuntime.setRemainingRuntime(30, getActivity());

                try {
                    getApi().performFullRefresh();
                    getApi().getVehicleAttributes(preferences3.getSelectedVehicle());
                } catch (ApiNotBoundException e) {
                    e.printStackTrace();
                }
            }

            try {
                getApi().scheduleStatusRefresh();
            } catch (ApiNotBoundException e) {
                e.printStackTrace();
            }

            // Draws from the cache right away instead of waiting for the scheduled refresh to
            // answer.
            loadVehicleStatus();
            updateVehiclePosition();
        }
    }

    public void onResume() {
        super.onResume(new OnResumeEvent());

        // After subscribing, checkChargeProfile clears a starting state left over from a charge
        // profile operation that ended while the screen was not resumed.
        chargeProfileHandle = ServiceStorage.getInstance().subscribeToService(chargeProfileObserver, Operation.Type.CHARGE_PROFILE);
        checkChargeProfile();
    }

    public void onPause() {
        super.onPause(new OnPauseEvent());

        if (chargeProfileHandle != null && !chargeProfileHandle.isUnsubscribed()) {
            chargeProfileHandle.unsubscribe();
        }
    }

    private void checkChargeProfile() {
        // Reads the last stored charge profile status. For the charge-now key, Timeout, Successful
        // or Failed clears the starting text; any other status, key or a null status leaves it.
        ServiceOperation op = ServiceStorage.getInstance().getStatus(Operation.Type.CHARGE_PROFILE);
        if (op != null && ServiceParameterKey.CHARGE_NOW_SETTING.equals(op.getParameterKey()) && op.getStatus() != null) {
            switch (op.getStatus()) {
                case "Timeout":
                case "Successful":
                case "Failed":
                    getModel().setStartingState("");
                    break;
            }
        }
    }

    @SuppressWarnings("unused")
    @UiThread
    public void onEventMainThread(Position event) {
        // Phone location goes to the model at once; updateLocation also keeps it when the service
        // is unbound.
        updateLocation(event.getLocation());
    }

    @SuppressWarnings("unused")
    @UiThread
    public void onEventMainThread(WearMessages.RefreshWeatherMessage event) {
        // This only redraws stored weather; it does not ask the service for new data.
        refreshWeather();
    }

    public void onEvent(RemoteWakeupStatus event) {
        // A null scheduled time removes the wake-up entry and does not pass on the wake-up state;
        // a date is stored under WAKEUP_TIME_SET and the state is passed to the model.
        Date date = event.getScheduledWakeupTime();
        if (date == null) {
            getModel().removeClimateState(VehicleStatusEvent.WAKEUP_TIME_SET);
        } else {
            getModel().putClimateState(VehicleStatusEvent.WAKEUP_TIME_SET, date);
            getModel().onWakeupStatusChanged(event.getState());
        }
    }

    /**
     * Every service call goes through here, so an unbound binder becomes a checked
     * ApiNotBoundException instead of a call on a missing client.
     */
    private OperationService getApi() throws ApiNotBoundException {
        if (!apiBinder.isApiBound2()) {
            throw new ApiNotBoundException("Api presenter is not bound");
        }

        return apiBinder.bindApi();
    }

    public void unbindApi() {
        apiBinder.unbind();
    }

    @Override
    public void retry(Operation operation) {
        // After the base retry, updateOnce refreshes position and address the first time only.
        super.retry(operation);
        updateOnce();
    }

    @Override
    public void complete(Operation operation) {
        super.retry(operation);
        updateOnce();
    }

    @Override
    public void submitWithPayload(Operation operation, String payload) {
        // do nothing
    }

    @Override
    public void onNetworkLost() {
        super.onNetworkLost();
        getModel().hideUpdatingOverlay();
    }

    /**
     * Handles failed operations. An unauthorized error on an operation whose token expired is
     * dropped entirely; other failures undo the waiting state for their type, and types not listed
     * are ignored.
     */
    @Override
    public void submitWithCallback(Operation operation, ApiErrorType errorType) {
        if (errorType == ApiErrorType.UNAUTHORIZED && operation.isTokenExpired()) {
            return;
        }

        Operation.Type type = operation.getType();

        switch (type) {
            case REMOTE_VEHICLE_STATUS:
                getModel().hideUpdatingOverlay();
                break;
            case REVERSE_GEOCODE:
                // Only a failure of the latest geocode may show the could-not-load text, so a late
                // failure of an older request does not overwrite a newer address.
                if (operation == lastOperation) {
                    getModel().setStreetName(getActivity().getString(R.string.vehicle_status_map_could_not_load_address));
                }
                break;
            case GET_WEATHER_STATUS:
            case GET_WEATHER_LOCATION_KEY:
                // A failed weather request still redraws from stored weather, which shows older
                // data or the unavailable state.
                refreshWeather();
                break;
            case BEEP_AND_FLASH:
                getModel().stopBeepAndFlash();
                break;
        }
    }

    /**
     * Handles successful operations by redrawing the part of the screen the result affects; types
     * not listed are ignored.
     */
    @Override
    public void submit(Operation operation) {
        Operation.Type type = operation.getType();

        switch (type) {
            case GET_VEHICLE_POSITION:
                updateVehiclePosition();
                break;
            // This case has no break: after hiding the overlay it falls through to the attributes
            // case and reloads the cached status, and in demo mode the position as well.
            case REMOTE_VEHICLE_STATUS:
                getModel().hideUpdatingOverlay();
            case GET_VEHICLE_ATTRIBUTES:
                loadVehicleStatus();

                if (preferences3.isDemoModeActive()) {
                    updateVehiclePosition();
                }
                break;
            case REGISTER_MOBILE:
                // Registering the mobile starts the same remote refresh as a new API connection.
                refreshRemoteData();
                break;
            case REVERSE_GEOCODE:
                // A stored address is shown only for the latest geocode; answers to older requests
                // are not loaded.
                if (operation == lastOperation) {
                    loadAddress(operation);
                }
                break;
            case GET_WEATHER_LOCATION_KEY:
                try {
                    // The first stored WeatherLocation is used, with no filter by vehicle; there is
                    // none while another answer replaces it, which asks for the weather itself.
                    WeatherLocation weatherLocation = (WeatherLocation) DatabaseHelper.create(getActivity(), WeatherLocation.class).first();
                    // Without a stored location key nothing is requested and the weather on screen
                    // stays as it is. With one, the weather request answers later as
                    // GET_WEATHER_STATUS, which redraws through refreshWeather.
                    if (weatherLocation != null) {
                        try {
                            getApi().getWeatherStatus(weatherLocation.Key);
                        } catch (ApiNotBoundException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (DatabaseException e) {
                    Timber.d("Unable to load WeatherLocation for vehicle:" + selectedVehicle);
                }
                break;
            case GET_WEATHER_STATUS:
                refreshWeather();
                break;
        }
    }

    @SuppressWarnings("unused")
    @UiThread
    public void onEventMainThread(CoreVehicleStatus vehicleStatus) {
        // No selected vehicle means the user logged off, so the status is dropped. A status for
        // another VIN, compared without case, is dropped as well.
        if (preferences3.getSelectedVehicle() == null) {
            Timber.d("User was logged off, ignore event");
        } else {
            if (!preferences3.getSelectedVehicleVin().equalsIgnoreCase(vehicleStatus.getVin())) {
                Timber.d("Ignore vin " + vehicleStatus.getVehicleStatus().getVin());
                return;
            } else {
                Timber.d("RVS 1: " + vehicleStatus.getStateValue("VEHICLE_STATE_TYPE") + ":" + vehicleStatus.getLastUpdated());
                // For the selected vehicle the overlay is hidden, the full status is redrawn with
                // cached attributes, climate flags are set under the timing rule and, when the
                // service is bound, the position is refreshed.
                getModel().hideUpdatingOverlay();
                updateVehicleStatus(vehicleStatus, getCyvoVelService().getVehicleAttributes(getActivity()));
                updateFromStatus(vehicleStatus.getVehicleStatus());

                if (hasLocationService()) {
                    updateVehiclePosition();
                } else {
                    Timber.d("onEventMainThread cannot update VehiclePosition, service is not bound");
                }
            }
        }
    }

    /**
     * Sets climate flags from a status. While a PRESERVER_RANGE result is cached, a successful
     * result lets a status through only when it is more than 2 seconds newer than that result's
     * timestamp; failed and timed-out results let any status through; any other state blocks it.
     * Example: result at time t, status at t+1500 ms is ignored, at t+2000 ms still ignored
     * because it is not after the threshold, at t+2500 ms applied.
     */
    private void updateFromStatus(VehicleStatus status) {
        ServiceStatus ss = VehicleDataCache.getInstance().getServiceStatus(Operation.Type.PRESERVER_RANGE);
        if (ss != null) {
            Date threshold = new Date();
            threshold.setTime(ss.getStatusTimestamp().getTime() + 2000L);

            boolean isNewVHS = status.getLastUpdated().after(threshold);
            if ((ss.isSuccessful() && isNewVHS) || ss.isFailed() || ss.isTimedOut()) {
                getModel().setClimateFlags(getPreconditionCode(status));
            } else {
                Timber.d("RVSEvent: Ignore! isNewVHS:" + isNewVHS + " lastKnown:" + ss.status);
            }
        } else {
            getModel().setClimateFlags(getPreconditionCode(status));
        }
    }

    @SuppressWarnings("unused")
    @UiThread
    public void onEventMainThread(RemoteClimateStatus status) {
        Timber.d("setEvPreconditionState " + status);

        // The flags are checked in a fixed order: engineRunning gives 2 even if the others are
        // set, then climateRunning gives 1, then engineHeating gives 8, and none gives 0. These
        // are the same values getPreconditionCode yields for the matching states.
        int evStateCode = 0;
        if (status.engineRunning) {
            evStateCode = 2;
        } else if (status.climateRunning) {
            evStateCode = 1;
        } else if (status.engineHeating) {
            evStateCode = 8;
        }

        getModel().setClimateFlags(evStateCode);
    }

    /**
     * Drawn when no status is available: zero odometer and fuel, range -1, no alerts and the
     * door-unknown security text.
     */
    private void showUnknownStatus() {
        getModel().updateVehicleStats(0, -1, 0f);
        getModel().setAlerts((List) null);
        getModel().setSecurityActive(R.string.security_door_unknown, false);
    }

    /**
     * Odometer in the unit from user preferences; any unit other than Miles gets kilometres.
     */
    private int getOdometer(VehicleStatusSource status) {
        UserPreferences.Distance distance = UserPreferences.getDistanceUnit();

        return distance == UserPreferences.Distance.Miles
                ? status.getOdometerInMiles()
                : status.getOdometerInKm();
    }

    /**
     * Range in the same unit rule as getOdometer.
     */
    private int getRange(VehicleStatusSource status) {
        UserPreferences.Distance distance = UserPreferences.getDistanceUnit();

        return distance == UserPreferences.Distance.Miles
                ? status.getRangeInMiles()
                : status.getRangeInKm();
    }

    private void updateDistanceAndFuel(@NonNull VehicleStatusSource status) {
        getModel().updateVehicleStats(getOdometer(status), getRange(status), status.getFuelLevel());
    }

    /**
     * Charge status goes through an ElectricVehicle built from the status, while the odometer
     * comes from the wrapped VehicleStatus.
     */
    private void updateElectricStatus(VehicleStatusSource status, EngineType engineType) {
        ElectricVehicle ev = new ElectricVehicle(status);

        getModel().updateChargeStatus(ev, engineType, getOdometer(status.getVehicleStatus()));
    }

    /**
     * Redraws the whole status: name from attributes first, then either the unknown state or
     * stats, security, alerts and climate flags. Without attributes the vehicle is drawn as a
     * combustion vehicle: fuel stats, combustion alerts, and updateSecurityStatus stops after
     * loading the security states.
     */
    private void updateVehicleStatus(VehicleStatusSource status, VehicleAttributes attrs) {
        updateVehicleName(attrs);

        if (status == null) {
            showUnknownStatus();
        } else {
            Timber.d("RVS 2: " + status.getStateValue("VEHICLE_STATE_TYPE") + " " + status.getLastUpdated());

            // Attributes decide between the charge display and the fuel display; missing
            // attributes fall to fuel.
            if (attrs != null && attrs.getEngineType().isElectric()) {
                updateElectricStatus(status, attrs.getEngineType());
            } else {
                updateDistanceAndFuel(status);
            }
            updateSecurityStatus(status, attrs);
            if (attrs != null) {
                getModel().setAlerts(status.getActiveAlerts(attrs.getEngineType()));
            } else {
                // attrs is not loaded yet
                getModel().setAlerts(status.getActiveAlerts(EngineType.INTERNAL_COMBUSTION_ENGINE));
                Timber.d("Unable to determine vehicle type, attrs is not ready yet, set to INTERNAL_COMBUSTION_ENGINE");
            }

            // With eccEnabled, climate flags come from updateFromStatus instead, which applies the
            // PRESERVER_RANGE timing rule.
            if (!eccEnabled) {
                getModel().setClimateFlags(getPreconditionCode(status));
            }
        }
    }

    /**
     * Null attributes clear both the location name and the status message, so a previous vehicle's
     * name does not stay on screen.
     */
    private void updateVehicleName(VehicleAttributes attrs) {
        if (attrs != null) {
            getModel().setLocationName(attrs.getVehicleName());
            getModel().showStatusMessage(attrs.nickname);
        } else {
            getModel().setLocationName((String) null);
            getModel().showStatusMessage(null);
        }
    }

    /**
     * Each call goes through VehicleDataCache.initialize with the current preferences rather than
     * a stored reference.
     */
    @Override
    public VehicleDataCache getCyvoVelService() {
        return VehicleDataCache.initialize(preferences3);
    }

    /**
     * Redraws only the name and nickname from cached attributes.
     */
    public void refreshAttributes() {
        updateVehicleName(getCyvoVelService().getVehicleAttributes(getActivity()));
    }

    /**
     * Shows the cached wake-up time text in the street name slot; with none cached, whatever text
     * is there stays.
     */
    private void showStoredVehicleId() {
        String text = getCyvoVelService().getWakeupTime();

        if (text != null) {
            getModel().setStreetName(text);
        }
    }

    /**
     * Redraws from the cached status only when logged in and the cached status belongs to the
     * selected VIN, case ignored. The status is passed through ServiceStorage.updateVehicleStatus
     * first, and the redraw uses what that returns.
     */
    private void loadVehicleStatus() {
        if (preferences3.isLoggedIn()) {
            VehicleAttributes attrs = getCyvoVelService().getVehicleAttributes(getActivity());

            VehicleStatus vehicleStatus = getCyvoVelService().getVehicleStatus(getActivity());

            if (vehicleStatus != null && vehicleStatus.getVin().equalsIgnoreCase(preferences3.getSelectedVehicleVin())) {
                updateVehicleStatus(ServiceStorage.getInstance().updateVehicleStatus(vehicleStatus), attrs);
            }
        }
    }

    /**
     * The model always gets the location; it is also kept for later when the service is unbound.
     */
    private void updateLocation(Location location) {
        getModel().onLocationUpdated(location);

        if (!hasLocationService()) {
            deferredLocation = location;
        }
    }

    /**
     * Runs after a connection or a mobile registration. It first sends the geocode and weather
     * requests left pending while unbound. On the first load it asks for theft alert services and
     * may hide the map; on the first load or a vehicle change it requests wake-up time, contact
     * info, attributes of every stored vehicle and, if none is stored, the selected vehicle's
     * status.
     */
    private void refreshRemoteData() {
        if (pendingStartLocation != null) {
            try {
                // The pending location is cleared only once the request was sent, so an unbound
                // service keeps it for the next call.
                lastOperation = getApi().reverseGeocode(pendingStartLocation);
                pendingStartLocation = null;
            } catch (ApiNotBoundException e) {
                e.printStackTrace();
            }
        }
        if (deferredLocation != null) {
            deferredLocation = null;
        }
        if (pendingLocation != null) {
            try {
                updateWeather(pendingLocation);
                pendingLocation = null;
            } catch (ApiNotBoundException e) {
                e.printStackTrace();
            }
        }

        // A change is seen only when the preferences name a vehicle that differs from the one
        // held; no selected vehicle counts as no change.
        boolean vehicleChanged = preferences3.getSelectedVehicle() != null &&
            !preferences3.getSelectedVehicle().equals(selectedVehicle);

        if (firstLoad) {
            try {
                getApi().getExistingServices(Operation.Type.THEFT_ALERT);
            } catch (ApiNotBoundException e) {
                e.printStackTrace();
            }

            UserData userData = null;
            try {
                // A database error leaves userData null, which skips the map check.
                userData = (UserData) DatabaseHelper.create(getActivity(), UserData.class).first();
            } catch (DatabaseException ignored) { }

            //only show if its not demo
            if (!preferences3.isDemoModeActive() && userData != null) {
                // A user whose marketing preferences were never updated gets the map hidden; demo
                // mode never hides it here.
                if (userData.marketingPrefsUpdatedAt == null) {
                    getModel().setMapVisible(false);
                }
            }

        }

        if (firstLoad || vehicleChanged) {
            Timber.i("Gathering new data from the server");

            preferences3.setCurrentCountryCode(CountryUtils.getCountryCode(getActivity()));

            // Taken from the preferences again so later vehicleChanged checks compare against this
            // vehicle.
            selectedVehicle = preferences3.getSelectedVehicle();

            try {
                getApi().getWakeUpTime(selectedVehicle);
                getApi().getContactInfo(selectedVehicle);
            } catch (ApiNotBoundException e) {
                e.printStackTrace();
            }

            // Attributes are requested for each stored vehicle, not only the selected one, once
            // the async load returns its list.
            DataCache.<Vehicle>loadAllAsync(DatabaseHelper.create(getActivity(), Vehicle.class), new DataCache.ListCallback<Vehicle>() {
                @Override
                public void onResults(List<Vehicle> vehicles) {
                    for (Vehicle vehicle : vehicles) {
                        try {
                            getApi().getVehicleAttributes(vehicle);
                        } catch (ApiNotBoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            DatabaseHelper query = DatabaseHelper.create(getActivity(), VehicleStatus.class);

            if (selectedVehicle == null) {
                Timber.d("User was logged-off");
            } else {
                VehicleDataCache wcs = VehicleDataCache.initialize(preferences3);
                VehicleStatus status = wcs.getCurrentVehicleStatus();

                boolean hasSavedStatus = status != null && status.getVin().equals(selectedVehicle.vin);

                // The overlay is shown only when the device is online and the cache has no status
                // for this VIN, so a cached status is not covered while fresh data loads.
                if (DeviceInfo.isNetworkConnected() && !hasSavedStatus) {
                    getModel().showUpdatingOverlay();
                }

                // A status is fetched from the service only when the database holds none for the
                // VIN. firstLoad is reset only when this lookup returns, and with no selected
                // vehicle this branch is skipped, so firstLoad stays true.
                DataCache.<VehicleStatus>findFirstAsync(query, "vin = ?", new String[]{selectedVehicle.vin}, new DataCache.ItemCallback<VehicleStatus>() {
                    @Override
                    public void onResult(VehicleStatus result) {
                        if (result == null) {
                            try {
                                getApi().getSelectedVehicleStatus();
                            } catch (ApiNotBoundException e) {
                                e.printStackTrace();
                            }
                        }
                        firstLoad = false;
                    }
                });
            }
        }
    }

    /**
     * Decides what to do with the cached vehicle position. Within 10 m of the last handled one, it
     * skips the geocode and at most refreshes weather. Otherwise it remembers the position, and
     * one with both coordinates non-zero starts a reverse geocode and a weather request; demo mode
     * shows the demo address and weather instead.
     */
    private void updateVehiclePosition() {
        VehicleDataCache vdc = getCyvoVelService();
        VehiclePosition vehiclePosition = vdc.getVehiclePosition(getActivity());

        Location vehicleLocation = null;

        boolean haveVehicleLocation = false;
        if (lastKnownLocation != null && vehiclePosition != null && vehiclePosition.getLocation() != null) {
            float distance = lastKnownLocation.distanceTo(vehiclePosition.getLocation());

            // Example: 9.5 m from the last location with weather drawn 2 minutes ago requests
            // weather only; 9.5 m with weather drawn 30 seconds ago, or never, does nothing; 12 m
            // goes on to a new geocode.
            if (distance < 10f) {
                Timber.d("Do not call reverse Geocode vehicle was not moved more than 10.0 meters, lastKnownLocation:" + lastKnownLocation);
                LocalDateTime weatherUpdatedBy = new LocalDateTime().minusMinutes(1);

                if (vehiclePosition.getLocation() != null && weatherUpdatedAt != null && weatherUpdatedAt.isBefore(weatherUpdatedBy)) {
                    try {
                        Timber.d("Just update weather for location " + vehiclePosition.getLocation());
                        updateWeather(vehiclePosition.getLocation());
                    } catch (ApiNotBoundException e) {
                        e.printStackTrace();
                    }
                }

                return;
            }
        }

        if (vehiclePosition != null) {
            lastKnownLocation = vehiclePosition.getLocation();

            vehicleLocation = vehiclePosition.getLocation();
            if (vehicleLocation != null) {
                // A latitude or longitude of exactly 0.0 counts as no location, so a position at
                // (0.0, 5.0) is treated like a missing one.
                haveVehicleLocation = vehicleLocation.getLatitude() != 0.0 && vehicleLocation.getLongitude() != 0.0;
            }
        }

        if (haveVehicleLocation && !preferences3.isDemoModeActive()) {
            try {
                // If the service is unbound, the location is kept in both pending fields for
                // refreshRemoteData to send.
                lastOperation = getApi().reverseGeocode(vehicleLocation);
                updateWeather(vehicleLocation);
            } catch (ApiNotBoundException e) {
                pendingStartLocation = vehicleLocation;
                pendingLocation = vehicleLocation;
                e.printStackTrace();
            }
        } else if (preferences3.isDemoModeActive()) {
            // Demo mode shows the demo address and asks for weather even when vehicleLocation is
            // null or at 0.0, passing it on as it is.
            getModel().setStreetName(DemoData.getInstance(getActivity()).vehicleAddress);
            try {
                updateWeather(vehicleLocation);
            } catch (ApiNotBoundException e) {
                pendingLocation = vehicleLocation;
                e.printStackTrace();
            }
        } else if (hasLocationService()) {
            // Outside demo mode with no usable position, weather is marked unavailable only when
            // the service is bound.
            getModel().showWeatherUnavailable();
        }

        // Outside demo mode an unusable position clears the model's vehicle location; demo mode
        // passes vehicleLocation even when it is null.
        if (!haveVehicleLocation && !preferences3.isDemoModeActive()) {
            getModel().onLocationUpdated((Location) null);
        } else {
            getModel().onLocationUpdated(vehicleLocation);
        }
    }

    /**
     * Asks for a weather location key; its success in submit leads to the weather request and then
     * to refreshWeather. Meanwhile missing or expired stored weather switches the model to
     * loading.
     */
    private void updateWeather(Location location) throws ApiNotBoundException {
        getApi().getWeatherLocationKey(location);
        answerWithWeatherIfExists(location);
    }

    /**
     * Fresh stored weather leaves the display unchanged here; refreshWeather draws it later.
     */
    private void answerWithWeatherIfExists(final Location location) {
        DataCache.<WeatherData>findFirstAsync(DatabaseHelper.create(getActivity(), WeatherData.class),
            "vin = ?", new String[]{preferences3.getSelectedVehicleVin()},
            new DataCache.ItemCallback<WeatherData>() {
                @Override
                public void onResult(WeatherData weatherData) {
                    if (weatherData == null || weatherData.isExpired()) {
                        getModel().showWeatherLoading();
                    }
                }
            });
    }

    /**
     * Picks one security message, checking in a fixed order and stopping at the first match:
     * service mode, each unknown state, each open part with its lock and alarm text, transport
     * mode, then the plain lock state. Without attributes nothing is drawn.
     */
    private void updateSecurityStatus(VehicleStatusSource status, VehicleAttributes attrs) {
        if (status == null) {
            Timber.e("updateVehicleSecurityStatus STATUS NULL");
            return;
        }

        VehicleStatus vehicleStatus = status.getVehicleStatus();
        if (vehicleStatus == null) {
            Timber.e("updateVehicleSecurityStatus STATUS NULL");
            return;
        }

        // The security states are loaded before any check reads them; without attributes the
        // method stops right after loading.
        vehicleStatus.loadSecurityStatusStates();

        if (attrs == null) {
            return;
        }

        // Rear doors count only when the vehicle has more than 3 doors, so a 3-door vehicle
        // ignores rear door positions and locks.
        int numberOfDoors = attrs.numberOfDoors;

        if (vehicleStatus.isServiceMode()) {
            getModel().setSecurityActive(R.string.service_mode, true);
            return;
        }

        if (vehicleStatus.isBonnetState(VehicleStatus.SecurityPositionState.POSITION_UNKNOWN)) {
            getModel().setSecurityActive(R.string.security_bonnet_status_unknown, true);
            return;
        }

        if (vehicleStatus.isBootState(VehicleStatus.SecurityPositionState.POSITION_UNKNOWN)) {
            getModel().setSecurityActive(R.string.security_boot_status_unknown, true);
            return;
        }

        if (vehicleStatus.anyFrontDoorsPositionIs(VehicleStatus.SecurityPositionState.POSITION_UNKNOWN) ||
            (numberOfDoors > 3 && vehicleStatus.anyRearDoorsPositionIs(VehicleStatus.SecurityPositionState.POSITION_UNKNOWN))) {
            getModel().setSecurityActive(R.string.security_door_unknown, true);
            return;
        }

        // The roof state matters only for the CABRIOLET roof type and the sunroof state only for
        // SUNROOF; a null roof type skips both checks.
        if (attrs.getRoofType() != null &&
            vehicleStatus.isRoofState(VehicleStatus.SecurityRoofPositionState.POSITION_UNKNOWN) &&
            attrs.getRoofType().equals("CABRIOLET")) {
            getModel().setSecurityActive(R.string.security_roof_status_unknown, true);
            return;
        }

        if (vehicleStatus.anyWindowsUnknown(attrs.getNumberOfWindows())) {
            getModel().setSecurityActive(R.string.security_status_window_unknown, true);
            return;
        }

        if (attrs.getRoofType() != null &&
            vehicleStatus.isSunroofState(VehicleStatus.SecurityRoofPositionState.POSITION_UNKNOWN) &&
            attrs.getRoofType().equals("SUNROOF")) {
            getModel().setSecurityActive(R.string.security_sunroof_status_unknown, true);
            return;
        }

        if (vehicleStatus.anyFrontDoorLockStateIs(VehicleStatus.SecurityLockState.LOCK_UNKNOWN) ||
            (numberOfDoors > 3 && vehicleStatus.anyRearDoorLockStateIs(VehicleStatus.SecurityLockState.LOCK_UNKNOWN))) {
            getModel().setSecurityActive(R.string.security_lock_unknown, true);
            return;
        }

        if (vehicleStatus.isAlarmState(VehicleStatus.SecurityAlarmState.ALARM_UNKNOWN)) {
            getModel().setSecurityActive(R.string.security_alarm_status_unknown, true);
            return;
        }

        // For each open part, updateLockStatus picks its unlocked, unarmed or armed text; if it
        // finds none of these, checking goes on to the next part.
        if (vehicleStatus.isBonnetState(VehicleStatus.SecurityPositionState.POSITION_OPEN) && updateLockStatus(
            vehicleStatus,
            numberOfDoors,
            R.string.security_unlocked_bonnet_open,
            R.string.security_alarm_unarmed_bonnet_open,
            R.string.security_alarm_armed_bonnet_open)) {

            return;
        }

        if (vehicleStatus.isBootState(VehicleStatus.SecurityPositionState.POSITION_OPEN) && updateLockStatus(
            vehicleStatus,
            numberOfDoors,
            R.string.security_unlocked_boot_open,
            R.string.security_alarm_unarmed_boot_open,
            R.string.security_alarm_armed_boot_open)) {

            return;
        }

        if (vehicleStatus.anyDoorsPositionOpen(numberOfDoors) && updateLockStatus(
            vehicleStatus,
            numberOfDoors,
            R.string.security_unlocked_door_open,
            R.string.security_alarm_unarmed_door_open,
            R.string.security_alarm_armed_door_open)) {

            return;
        }

        if (attrs.getRoofType() != null &&
            attrs.getRoofType().equals("CABRIOLET") &&
            vehicleStatus.isRoofState(VehicleStatus.SecurityRoofPositionState.POSITION_OPEN) &&
            updateLockStatus(
                vehicleStatus,
                numberOfDoors,
                R.string.security_unlocked_roof_open,
                R.string.security_alarm_unarmed_roof_open,
                R.string.security_alarm_armed_roof_open)) {

            return;
        }

        if (vehicleStatus.anyWindowsOpen(attrs.getNumberOfWindows()) &&
            updateLockStatus(
                vehicleStatus,
                numberOfDoors,
                R.string.security_unlocked_window_open,
                R.string.security_alarm_unarmed_window_open,
                R.string.security_alarm_armed_window_open)) {

            return;
        }

        if (attrs.getRoofType() != null &&
            attrs.getRoofType().equals("SUNROOF") &&
            vehicleStatus.isSunroofState(VehicleStatus.SecurityRoofPositionState.POSITION_OPEN) &&
            updateLockStatus(
                vehicleStatus,
                numberOfDoors,
                R.string.security_unlocked_sunroof_open,
                R.string.security_alarm_unarmed_sunroof_open,
                R.string.security_alarm_armed_sunroof_open)) {

            return;
        }

        // Transport mode is shown only when no lock is unlocked and the alarm is armed; otherwise
        // the plain lock texts below decide.
        if (vehicleStatus.isTransportMode() &&
            !vehicleStatus.anyLockUnlocked(numberOfDoors) &&
            vehicleStatus.isAlarmState(VehicleStatus.SecurityAlarmState.ALARM_ARMED)) {

            getModel().setSecurityStatus(R.string.security_status_ferry, R.drawable.vehicle_locked_icon, true);
            return;
        }

        // The plain lock texts come last, once no part was found open.
        if (updateLockStatus(
            vehicleStatus,
            numberOfDoors,
            R.string.security_status_unlocked,
            R.string.security_status_locked_unarmed,
            R.string.security_status_locked)) {

            return;
        }

        // Reached when no lock or alarm state matched; nothing new is set, so the previous
        // security text stays.
        Timber.i(
            "Lockstatus unknown: " +
                "bonnet: " + vehicleStatus.bonnetState +
                ", door: " + vehicleStatus.frontLeftDoorLockState +
                ", Alarm: " + vehicleStatus.alarmState
        );
    }

    /**
     * Returns true after setting a status: an unlocked lock wins over any alarm state, then
     * unarmed, armed and a sounding alarm, which uses one fixed text whatever part was passed.
     * Example: an armed alarm with one unlocked door shows the unlocked text. False means nothing
     * was set.
     */
    private boolean updateLockStatus(VehicleStatus status, int numberOfDoors, int stateUnlocked, int stateUnarmed, int stateArmed) {
        if (status.anyLockUnlocked(numberOfDoors)) {
            getModel().setSecurityStatus(stateUnlocked, R.drawable.vehicle_unlocked_icon, true);
            return true;
        }

        if (status.isAlarmState(VehicleStatus.SecurityAlarmState.ALARM_UNARMED)) {
            getModel().setSecurityStatus(stateUnarmed, R.drawable.vehicle_locked_icon, true);
            return true;
        }

        if (status.isAlarmState(VehicleStatus.SecurityAlarmState.ALARM_ARMED)) {
            getModel().setSecurityStatus(stateArmed, R.drawable.vehicle_locked_icon, true);
            return true;
        }

        if (status.isAlarmState(VehicleStatus.SecurityAlarmState.ALARM_ALARMING)) {
            getModel().applySecurityStatus(R.string.security_alarm_sounding, R.drawable.security_alarm_icon_medium, true, true);
            return true;
        }

        return false;
    }

    /**
     * Draws stored weather for the selected VIN; with no VIN nothing happens. Missing weather, or
     * expired weather outside demo mode, shows unavailable; demo mode shows expired weather too.
     */
    private void refreshWeather() {
        if (preferences3.getSelectedVehicleVin() != null) {
            DataCache.<WeatherData>findFirstAsync(DatabaseHelper.create(getActivity(), WeatherData.class), "vin = ?", new String[]{preferences3.getSelectedVehicleVin()}, new DataCache.ItemCallback<WeatherData>() {
                @Override
                public void onResult(WeatherData weatherData) {
                    if (weatherData == null || (weatherData.isExpired() && !preferences3.isDemoModeActive())) {
                        getModel().showWeatherUnavailable();
                    } else {
                        // Recorded for the one-minute weather check in updateVehiclePosition.
                        weatherUpdatedAt = new LocalDateTime();

                        float value;
                        String unit;

                        // A format of "C" takes the metric value and unit; any other format takes
                        // the imperial ones.
                        if (UserPreferences.getTemperatureUnitFormat().equals("C")) {
                            unit = weatherData.Temperature.Metric.Unit;
                            value = weatherData.Temperature.Metric.Value;
                        } else {
                            unit = weatherData.Temperature.Imperial.Unit;
                            value = weatherData.Temperature.Imperial.Value;
                        }

                        int icon = weatherData.WeatherIcon;
                        getModel().updateWeather(icon, value, unit);
                    }
                }
            });
        }
    }

    /**
     * Shows the address stored under this operation's id; if none is stored yet the street name
     * stays as it is.
     */
    private void loadAddress(Operation operation) {
        DataCache.<Address>findFirstAsync(DatabaseHelper.create(getActivity(), Address.class), "operationId = ?", new String[]{String.valueOf(operation.getId())}, new DataCache.ItemCallback<Address>() {
            @Override
            public void onResult(Address item) {
                if (item != null) {
                    getModel().setStreetName(item.formattedAddress);
                }
            }
        });
    }

    /**
     * Runs the position and address work on the first retry or complete; every later call does
     * nothing.
     */
    private void updateOnce() {
        if (!addressRequested) {
            updateVehiclePosition();
            if (lastOperation != null) {
                loadAddress(lastOperation);
            }

            addressRequested = true;
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(ServiceStatusBox statusBox) {
        // A SET_WAKE_UP_TIME status for the selected VIN fetches the wake-up time again so the
        // screen can show the new value.
        if (selectedVehicle != null && statusBox.getStatus().getVehicleId().equals(selectedVehicle.vin)) {
            Operation.Type action = statusBox.getStatus().getOperationType();
            if (action == Operation.Type.SET_WAKE_UP_TIME) {
                try {
                    getApi().getWakeUpTime(selectedVehicle);
                } catch (ApiNotBoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Status from a service result for the selected VIN. Without eccEnabled, only the REON, REOFF,
     * RHON and RHOFF types set climate flags, with no timing rule; with it, updateFromStatus
     * applies its rule to every type. During the first load the full status is also redrawn when
     * attributes are cached.
     */
    @SuppressWarnings("unused")
    public void onEvent(VehicleServicePair message) {
        ServiceStatus status = message.getServiceStatus();
        VehicleStatus vehicleStatus = message.getVehicleStatus();

        if (!status.getVehicleId().equals(selectedVehicle.vin)) {
            return;
        }

        String serviceType = status.getServiceType();

        if (!eccEnabled) {
            if (serviceType.equals("REON") || serviceType.equals("REOFF") || serviceType.equals("RHON") || serviceType.equals("RHOFF")) {
                getModel().setClimateFlags(getPreconditionCode(vehicleStatus));
            }
        }

        if (eccEnabled)
            updateFromStatus(vehicleStatus);

        if (firstLoad) {
            VehicleAttributes attrs = getCyvoVelService().getVehicleAttributes(getActivity());
            if (attrs != null) {
                updateVehicleStatus(vehicleStatus, attrs);
            }
        }
    }

    /**
     * When logged in, the attributes for the selected VIN are fetched through the cache with the
     * weakly held context and sent with the vehicle to registerNotificationTargets.
     */
    @SuppressWarnings("unused")
    public void onEvent(VehicleAttributesEvent event) {
        if (preferences3.isLoggedIn()) {
            VehicleAttributes attrs = VehicleDataCache.initialize(preferences3).fetchVehicleAttributes(contextRef.get(),
                                                                                                             selectedVehicle.vin);

            try {
                getApi().registerNotificationTargets(selectedVehicle, attrs);
            } catch (ApiNotBoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns a status into a climate flag code. A vehicle state of ENGINE_ON_REMOTE_START, case
     * ignored, is treated as PRECLIMWITHENGINERUNNING; otherwise ElectricVehicle supplies the
     * operating status. Example: PRECLIMVENT gives 1, PRECLIMBATTERYCOOLING gives 4 and
     * FFH_IS_ACTIVE gives 16.
     */
    private int getPreconditionCode(VehicleStatusSource status) {
        int evPreconditionState = 0;
        String operatingStatus;

        String vehicleState = status.getStateValue("VEHICLE_STATE_TYPE");

        if (vehicleState != null && vehicleState.equalsIgnoreCase("ENGINE_ON_REMOTE_START")) {
            operatingStatus = "PRECLIMWITHENGINERUNNING";
        } else {
            operatingStatus = ElectricVehicle.getPreconditionOperatingStatus(status);
        }

        switch (operatingStatus) {
            case "FFH_IS_ACTIVE":
                evPreconditionState = 16;
                break;
            case "PRECLIMWITHENGINERUNNING":
                evPreconditionState = 2;
                break;
            case "STARTUP":
            case "PRECLIMCOOL":
            case "PRECLIM":
            case "PRECLIMHEAT":
            case "PRECLIMVENT":
                evPreconditionState = 1;
                break;
            case "PRECLIMVENTANDBATTERYCOOLING":
            case "PRECLIMBATTERYCOOLING":
                evPreconditionState = 4;
                break;
            case "ENGINEHEAT":
                evPreconditionState = 8;
                break;
            // The listed finished, inhibited and waiting states and any string not named above all
            // give 0.
            case "CONTACTING":
            case "PRECLIMFINISHED":
            case "PRECLIMINHIBITEDHVPOWER":
            case "PRECLIMINHIBITEDSYSTEMFAULT":
            case "PRECLIMFINISHEDPARTIALPRECON":
            case "PRECLIMREQUIRESENGINE":
            case "PRECLIMGRACEPERIOD":
            case "OFF":
            default:
                return 0;
        }

        return evPreconditionState;
    }
}
