/*
 * Presenter for the main trips screen that turns API operation results, EventBus events and
 * activity lifecycle events into calls on the TripsView model. Journey groups are loaded through
 * an Rx pipeline built at activity creation. updateJourneys pushes the selected vehicle into
 * vehicleSubject, TripGroup.loadAll runs on the io scheduler, and the groups and the newest trip
 * end time are handled on the main thread. Vehicle status and attributes decide which service
 * controls, alarm banners and journey map are shown. Trip deletion is a chain driven by
 * DELETE_TRIP results, one trip per request.
 */
package com.prireto.jaguar.app.presenters;

import com.storage.db.DatabaseException;
import com.storage.db.DatabaseHelper;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.annotation.UiThread;

import rx.Subscription;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.api.ApiErrorType;
import com.prireto.jaguar.app.JLRApplication;
import com.prireto.jaguar.app.models.AvailableService;
import com.prireto.jaguar.app.models.Contact;
import com.prireto.jaguar.app.models.LatestIgnoredAlarm;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.RemainingRuntime;
import com.prireto.jaguar.app.models.Trip;
import com.prireto.jaguar.app.models.TripGroup;
import com.prireto.jaguar.app.models.UserData;
import com.prireto.jaguar.app.models.Vehicle;
import com.prireto.jaguar.app.models.VehicleAttributes;
import com.prireto.jaguar.app.models.VehicleStatus;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.app.views.contracts.TripsView;
import com.prireto.jaguar.util.CountryUtils;
import com.prireto.jaguar.util.DateUtils2;
import com.cyvovel.service.VehicleDataCache;
import com.cyvovel.tf2.app.vehicle.VehiclePair;
import com.cyvovel.tf2.app.vehicle.VehicleSnapshot;
import com.cyvovel.tf2.events.ChargeNotification;
import com.cyvovel.tf2.events.TimedFlag;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import roboguice.RoboGuice;
import roboguice.activity.event.OnActivityResultEvent;
import roboguice.activity.event.OnCreateEvent;
import roboguice.activity.event.OnDestroyEvent;
import roboguice.activity.event.OnPauseEvent;
import roboguice.activity.event.OnResumeEvent;
import roboguice.activity.event.OnStopEvent;
import roboguice.event.Observes;
import roboguice.inject.ContextSingleton;

/**
 * Main screen presenter: journeys, vehicle alarms, contacts and remote commands.
 */
@ContextSingleton
public class MainPresenter extends NavigationPresenter<TripsView> {
    /**
     * Holds the trip-group pipeline built in loadTripGroups; onDestroyUnsubscribe releases it.
     */
    private Subscription subscription;
    /**
     * Created in loadTripGroups on OnCreateEvent; updateJourneys calls onNext on it, so journeys
     * cannot be updated before activity creation.
     */
    private rx.subjects.PublishSubject<Vehicle> vehicleSubject;
    /**
     * Vehicle used by sendRemoteCommand; it is read from preferences only on create and on
     * activity result.
     */
    private Vehicle selectedVehicle;

    /**
     * Set by applyVehicleAttributes when an enabled, allowed ALOFF service is present; alarm
     * banners are shown only while it is true.
     */
    private boolean alarmServiceEnabled = false;
    /**
     * Tells completePendingAction which action to finish; set by requestDeleteTrips or sendTrips.
     */
    private PendingAction pendingAction;
    /**
     * End time of the first trip of the first loaded group, or null when nothing was loaded; it
     * feeds the latest-journey text.
     */
    private Date lastTripEndTime;
    /**
     * Trips still to delete, with the head being the one currently requested; null means no
     * deletion chain is running.
     */
    private List<Trip> trips;

    /**
     * These four flags make onApiConnected send each start-up request once per presenter; the
     * request methods set them.
     */
    private boolean vehicleInfoRequested = false;
    private boolean remoteStatusRequested = false;
    private boolean departureTimersRequested = false;
    private boolean statusRequested = false;
    /**
     * When false, updateJourneys does nothing; it follows the vehicle status journey-log flag.
     */
    private boolean journeysEnabled = true;
    /**
     * Last value read from preferences when a GET_TRIPS result arrives.
     */
    private long tripReceivedTime = -1;

    /**
     * Anything posted on this handler is dropped in onPause and onStop.
     */
    private final Handler handler2 = new Handler();

    @Override
    public void submitWithCallback(Operation operation, ApiErrorType type) {
        super.submitWithCallback(operation, type);

        // Errors that are UNAUTHORIZED with an expired token are left to the superclass alone;
        // every other error also gets the handling below.
        if (type != ApiErrorType.UNAUTHORIZED || !operation.isTokenExpired()) {
            switch (operation.getType()) {
                case DELETE_TRIP:
                    // A failed deletion ends the whole chain, and the remaining trips are not
                    // tried.
                    onDeleteTripsFailed(operation);
                    break;
                case GET_CONTACT_INFO:
                    // Without contact info the assistance list is disabled.
                    getModel().setListEnabled(false);
                default:
                    break;
            }
        }
    }

    @Override
    public void submit(Operation operation) {
        super.submit(operation);

        switch (operation.getType()) {
            case DELETE_TRIP:
                // Each successful deletion removes the head of trips and requests the next one.
                onTripDeleted(operation);
                break;
            case SEND_TRIPS:
                getModel().hideFilter();
                break;
            case REMOTE_VEHICLE_STATUS:
            case GET_VEHICLE_ATTRIBUTES:
                // Both results refresh the same cached status and attributes, so both redraw
                // status, alarm banners and contact state.
                refreshVehicleStatus();
                updateContactState();
                break;
            case GET_TRIPS:
                // Stores when trips were received, then reloads the groups for the selected
                // vehicle.
                tripReceivedTime = preferences.getTripReceivedTime();
                updateJourneys();
                break;
            case CHECK_PRIVACY_POLICY:
                // When the policy was updated outside demo mode, acceptance is cleared and
                // reloadVehicleData calls logout.
                if ("China".equalsIgnoreCase("China") && preferences.wasPrivacyPolicyUpdated() && !preferences.isDemoModeActive()) {
                    preferences.setWasPrivacyPolicyAccepted(false);
                    reloadVehicleData();
                }
                break;
            case GET_DEPARTURE_TIMERS:
                getModel().showProgressDetail();
                break;
            case GET_CONTACT_INFO:
                // The list stays enabled only if Contact.get delivers an assistance contact to the
                // callback.
                Contact.get(getActivity(), Contact.ContactType.ASSISTANCE, new com.prireto.jaguar.util.DataCache.ItemCallback<Contact>() {
                    @Override
                    public void onResult(Contact contact) {
                        getModel().setListEnabled(contact != null);
                    }
                });
                break;
            default:
                break;
        }
    }

    @UiThread
    public void onEventMainThread(VehicleSnapshot snapshot) {
        // The snapshot carries status and attributes together, and both are redrawn in one pass.
        VehicleAttributes attributes = snapshot.getAttributes();
        VehicleStatus status = snapshot.getStatus();

        updateStatusAndAttributes(status, attributes);
    }

    @UiThread
    public void onEventMainThread(TimedFlag flag) {
        // Only the journey-log flag is taken from the current status; updateJourneys then reloads
        // the groups, or does nothing if the log is off.
        VehicleStatus status = getCyvoVelService().getCurrentVehicleStatus();
        setJourneysEnabled(status != null && status.isJourneyLogEnabled());
        updateJourneys();
    }

    public void loadTripGroups(@Observes OnCreateEvent event) {

        // Builds the journey pipeline on each activity creation. Every vehicle pushed by
        // updateJourneys is loaded on the io scheduler, wrapped by just inside flatMap, and
        // handled on the main thread, where it sets lastTripEndTime and passes the groups to the
        // view.
        selectedVehicle = preferences.getSelectedVehicle();
        vehicleSubject = rx.subjects.PublishSubject.create();
        subscription = vehicleSubject.observeOn(rx.schedulers.Schedulers.io())
                .flatMap(new rx.functions.Func1<Vehicle, rx.Observable<ArrayList<TripGroup>>>() {
                    @Override
                    public rx.Observable<ArrayList<TripGroup>> call(Vehicle vehicle) {
                        ArrayList<TripGroup> groups = TripGroup.loadAll(JLRApplication.getInstance(), vehicle, preferences.isDemoModeActive());
                        return rx.Observable.just(groups);
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<ArrayList<TripGroup>>() {
                    @Override
                    public void call(ArrayList<TripGroup> tripGroups) {

                        // Takes the end time from the first trip of the first group; an empty or
                        // null result clears it. For example, a single group with no trips gives
                        // null.
                        if (tripGroups != null && tripGroups.size() > 0) {

                            List<Trip> trips = tripGroups.get(0).getTrips();
                            if (trips.size() > 0) {
                                lastTripEndTime = trips.get(0).getEndTime();
                            } else {
                                lastTripEndTime = null;
                            }
                        } else {
                            lastTripEndTime = null;
                        }

                        // tripGroups is passed on as is, even when null or empty.
                        getModel().showTripGroups(tripGroups);
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The error is only logged; under RxJava rules it also ends this
                        // subscription, so vehicles pushed later are not loaded.
                        timber.log.Timber.e(throwable);
                    }
                });
    }

    @Override
    public void onResume(@Observes OnResumeEvent event) {
        super.onResume(event);

        timber.log.Timber.w("Main presenter on resume refresh RVS ");
        // The refresh strategy is restarted only when a vehicle is selected and the injected
        // members are present.
        if (preferences != null && refresher != null && preferences.getSelectedVehicle() != null) {
            timber.log.Timber.w("Run RVS refresher after resume the App");
            refresher.restartStrategy();
        }
    }

    @Override
    public void onPause(@Observes OnPauseEvent event) {
        super.onPause(event);

        // Drops callbacks still queued on handler2 so none run while paused.
        handler2.removeCallbacksAndMessages(null);
    }

    public void onDestroyUnsubscribe(@Observes OnDestroyEvent event) {
        // Skips a pipeline that is already gone or unsubscribed.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    public void onActivityResultRefresh(@Observes OnActivityResultEvent event) {

        // Reads the selected vehicle from preferences again; when no theft alert is active,
        // showStatus(false, false, ...) is sent for the selected VIN.
        selectedVehicle = preferences.getSelectedVehicle();
        if (!preferences.isTheftAlertActive()) {
            getModel().showStatus(false, false, preferences.getSelectedVehicleVin());
        }
    }

    public void refreshVehicleStatus() {
        // Does nothing when logged out; otherwise it reads cached attributes and status from the
        // service and redraws both.
        if (preferences.isLoggedIn()) {
            VehicleAttributes attributes = getCyvoVelService().getVehicleAttributes(getActivity());
            updateStatusAndAttributes(getCyvoVelService().getVehicleStatus(getActivity()), attributes);
        }
    }

    private void disableJourneys() {
        setJourneysEnabled(true);
    }

    /**
     * Attributes are applied first because that sets alarmServiceEnabled, which the alarm checks
     * below read.
     */
    private void updateStatusAndAttributes(VehicleStatus status, VehicleAttributes attributes) {
        applyVehicleAttributes(attributes);

        // Without a status only disableJourneys runs; alarms and the journey text stay as they
        // were.
        if (status == null) {
            disableJourneys();
        } else {
            if (status.isAlertActive("VEHICLE_ALARM")) {
                Date alarmTriggerDate = status.getActiveAlert("VEHICLE_ALARM").getFormatTriggerDate();

                // A banner appears only when theft alert is off, the alarm service is enabled, and
                // the alarm has no trigger date or a date that LatestIgnoredAlarm does not report
                // as ignored.
                if (!theftAlertEnabled &&
                        alarmServiceEnabled &&
                        (alarmTriggerDate == null || !LatestIgnoredAlarm.isCurrentAlarmIgnored(alarmTriggerDate, getActivity()))) {
                    getModel().showStatus(true, theftAlertEnabled, status.vin);
                }
            }
            // Repeats the same check for every cached vehicle status, so an alarm on a vehicle
            // that is not selected also shows a banner with that vehicle's VIN.
            List<VehicleStatus> vehicleStatusList = getCyvoVelService().getVehicleStatuses(getActivity());
            for (VehicleStatus s : vehicleStatusList) {
                if (s.isAlertActive("VEHICLE_ALARM")) {
                    if (!theftAlertEnabled && alarmServiceEnabled) {
                        Date alarmTriggerDate = s.getActiveAlert("VEHICLE_ALARM").getFormatTriggerDate();
                        if (alarmTriggerDate == null || !LatestIgnoredAlarm.isCurrentAlarmIgnored(alarmTriggerDate, getActivity())) {
                            getModel().showStatus(true, theftAlertEnabled, s.vin);
                        }
                    }
                }
            }
            // updateJourneys loads on the io scheduler, so the text below still uses
            // lastTripEndTime from the previous load.
            setJourneysEnabled(status.isJourneyLogEnabled());
            updateJourneys();
            // While a refresh is in progress, the updating text replaces the latest-journey text.
            if (isRefreshInProgress())
                getModel().showError(getActivity().getString(R.string.journey_updating));
            else
                getModel().showError(DateUtils2.latestJourneyText(getActivity(), lastTripEndTime));
        }
    }

    /**
     * The map follows the same flag that gates updateJourneys.
     */
    private void setJourneysEnabled(boolean jourEnabled) {
        timber.log.Timber.d("setJourneysEnabled " + jourEnabled);
        journeysEnabled = jourEnabled;
        getModel().setMapVisible(jourEnabled);
    }

    public void updateAttributesView() {
        applyVehicleAttributes(getCyvoVelService().getVehicleAttributes(getActivity()));
    }

    /**
     * Scans the available services and derives three view flags. A service counts only if
     * serviceEnabled is the string "true" and CountryUtils allows it for the VIN. For RDL, RDU, TN
     * and SVT, vehicleCapable must also be "true".
     */
    private void applyVehicleAttributes(VehicleAttributes attributes) {
        boolean carFinder = false;
        boolean theftAlert = false;
        boolean svtEnabled = false;

        if (attributes != null) {

            String vin = attributes.vin;
            // Reset before the scan, so attributes without ALOFF turn it off; with null attributes
            // the previous value is kept.
            alarmServiceEnabled = false;

            for (AvailableService service : attributes.availableServices) {

                if (service.serviceType.equals("RDL") && service.serviceEnabled.equals("true") && CountryUtils.isServiceAllowed(vin, "RDL")) {
                    if (service.vehicleCapable.equals("true")) {
                        carFinder = true;
                    }
                } else if (service.serviceType.equals("RDU") && service.serviceEnabled.equals("true") && CountryUtils.isServiceAllowed(vin, "RDU")) {
                    if (service.vehicleCapable.equals("true")) {
                        theftAlert = true;
                    }
                } else if (service.serviceType.equals("TN") && service.serviceEnabled.equals("true") && CountryUtils.isServiceAllowed(vin, "TN")) {
                    // TN and SVT both set the same flag.
                    if (service.vehicleCapable.equals("true")) {
                        svtEnabled = true;
                    }
                } else if (service.serviceType.equals("SVT") && service.serviceEnabled.equals("true") && CountryUtils.isServiceAllowed(vin, "SVT")) {
                    if (service.vehicleCapable.equals("true")) {
                        svtEnabled = true;
                    }
                } else if (service.serviceType.equals("ALOFF") && service.serviceEnabled.equals("true") && CountryUtils.isServiceAllowed(vin, "ALOFF")) {
                    alarmServiceEnabled = true;
                }
            }
        }

        // True only if both RDL and RDU are capable. For example, RDL alone gives false, and so do
        // null attributes.
        getModel().setRefreshing(carFinder && theftAlert);

        // The header is left as it was when attributes are missing.
        if (attributes != null)
            getModel().setHeaderVisible(svtEnabled);
    }

    public void updateJourneys() {
        // With journeys off or no selected vehicle nothing is loaded, and the groups already shown
        // stay.
        if (journeysEnabled) {
            Vehicle vehicle = preferences.getSelectedVehicle();
            if (vehicle != null) {
                vehicleSubject.onNext(vehicle);
            } else {
                timber.log.Timber.w("Unable to updateJourneys, vehicle is not selected");
            }
        }
    }

    public void reloadVehicleData() {
        // Delegates to logout(true, false).
        logout(true, false);
    }


    public void requestDeleteTrips() {
        // Ignored in demo mode; otherwise it records the delete action and shows the filter.
        if (!preferences.isDemoModeActive()) {
            pendingAction = PendingAction.DELETE_TRIPS;
            getModel().showFilter();
        }
    }

    public void deleteTrips(List<Trip> trips) {
        // Keeps the caller's list itself, which onTripDeleted shrinks as deletions succeed. For
        // [A, B, C], A is requested first, B after A's DELETE_TRIP result, then C, and the empty
        // list triggers the final reload.
        this.trips = trips;
        processNextTrip();
    }

    // Trips are deleted one by one; each confirmed deletion triggers the next
    private void processNextTrip() {
        // An empty list ends the chain: trips are fetched again, groups are reloaded and the view
        // is told that deletion finished. trips is not cleared here.
        if (trips.size() > 0) {
            apiService.deleteTrip(trips.get(0));
        } else {
            apiService.getTrips();
            updateJourneys();
            getModel().finishTripDeletion();
        }
    }

    private void onTripDeleted(Operation operation) {
        // A deletion result outside a chain only reloads the groups.
        if (trips == null) {
            updateJourneys();
        } else {
            // An already empty list goes straight to the finishing branch of processNextTrip.
            if (trips.size() > 0) {
                trips.remove(0);
            }
            processNextTrip();
        }
    }

    private void onDeleteTripsFailed(Operation operation) {
        // Clearing trips makes later DELETE_TRIP results only reload the groups.
        trips = null;
        getModel().finishTripDeletion();
    }

    public void callAssistanceContact() {
        // Nothing happens in demo mode or without a contact; devices without telephony get the
        // number through showImageError instead.
        Contact.get(getActivity(), Contact.ContactType.ASSISTANCE, new com.prireto.jaguar.util.DataCache.ItemCallback<Contact>() {
            @Override
            public void onResult(Contact contact) {
                if (contact != null && !preferences.isDemoModeActive()) {
                    if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                        getModel().showImage(contact.getPhoneNumber());
                    } else {
                        getModel().showImageError(contact.getPhoneNumber());
                    }
                }
            }
        });

    }

    public void updateContactState() {

        // Shows VIN and registration and sets the header from isSvtEnabled, whereas
        // applyVehicleAttributes uses the TN/SVT scan.
        VehicleAttributes attributes = getCyvoVelService().getVehicleAttributes(getActivity());

        if (attributes != null) {
            getModel().showMessage(attributes.vin, attributes.registrationNumber);

            getModel().setHeaderVisible(attributes.isSvtEnabled());
        }

        Contact.get(getActivity(), Contact.ContactType.ASSISTANCE, new com.prireto.jaguar.util.DataCache.ItemCallback<Contact>() {
            @Override
            public void onResult(Contact contact) {
                // In demo mode the list is enabled even without a contact; otherwise it needs an
                // assistance contact.
                if (contact == null && !preferences.isDemoModeActive()) {
                    getModel().setListEnabled(false);
                } else {
                    getModel().setListEnabled(true);
                }
            }
        });

        Contact.get(getActivity(), Contact.ContactType.STOLEN_CENTRE, new com.prireto.jaguar.util.DataCache.ItemCallback<Contact>() {
            @Override
            public void onResult(Contact contact) {
                // The footer follows the same rule for the STOLEN_CENTRE contact.
                if (contact == null && !preferences.isDemoModeActive()) {
                    getModel().setFooterVisible(false);
                } else {
                    getModel().setFooterVisible(true);
                }
            }
        });
    }

    @Override
    public void stop() {
        super.stop();

        // Demo mode keeps the current journey text.
        if (!preferences.isDemoModeActive())
            getModel().showError(getActivity().getString(R.string.journey_updating));
    }

    @Override
    public void start() {
        super.start();

        // Shows the text for the last known trip end time, passing null when no trips were loaded.
        getModel().showError(DateUtils2.latestJourneyText(getActivity(), lastTripEndTime));
    }

    public void sendTrips(int numTrips) {
        // Only records the action and animates the panel; sendTripsById makes the request.
        pendingAction = PendingAction.SEND_TRIPS;
        getModel().animatePanel(numTrips);
    }

    public void sendTripsById(List<Trip> tripsSelected) {
        // Copies the ids in selection order; an empty selection sends an empty array.
        int numTrips = tripsSelected.size();
        long[] tripIds = new long[numTrips];

        for (int idx = 0; idx < numTrips; idx++) {
            tripIds[idx] = tripsSelected.get(idx).id;
        }

        apiService.sendTrips(tripIds);
    }

    public void completePendingAction() {
        // Needs pendingAction to be set by requestDeleteTrips or sendTrips first; a switch on null
        // throws NullPointerException.
        switch (pendingAction) {
            case DELETE_TRIPS:
                getModel().showSort();
                break;

            case SEND_TRIPS:
                getModel().hideSort();
                break;
        }
    }

    public String getUserEmail() {
        String email;

        try {
            // Reads the first stored UserData row; a DatabaseException gives the localized
            // not_available text instead.
            UserData userData = (UserData) DatabaseHelper.create(getActivity(), UserData.class).first();
            email = userData.getEmail();

        } catch (DatabaseException e) {
            timber.log.Timber.e(e, "Could not find the data for the current user");
            email = getActivity().getString(R.string.not_available);
        }
        return email;
    }

    public boolean startOperations(Context context, Operation.Type... types) {

        // Requests are added in the order given and scheduled as one queue, and the result of
        // scheduleRefresh is returned.
        RequestQueueBuilder requestQueueBuilder = new RequestQueueBuilder(refresher, context);

        for (Operation.Type type : types) {
            requestQueueBuilder.addRequest(type);
        }

        return scheduleRefresh(requestQueueBuilder.build());
    }

    public void onEventMainThread(ChargeNotification notification) {

        Context context = getActivity().getApplicationContext();

        // Recoverable notifications go to showNote; all others go to showMessage with true.
        if (notification.isRecoverable()) {
            getModel().showNote(notification.getTitle(context, true), notification.getMessage(context, true));
        } else {
            getModel().showMessage(notification.getTitle(context, true), notification.getMessage(context, true), true);
        }
    }

    public void onEvent(final VehiclePair vehiclePair) {
        // The view update is posted to the UI thread; without an activity the event is dropped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getModel().onVehiclePairChanged(vehiclePair);
                }
            });
        }
    }

    @Override
    protected void onApiConnected() {
        super.onApiConnected();

        // A logged-in user gets each of the four requests once, guarded by the flags;
        // requestLocation fetches trips.
        if (preferences.isLoggedIn()) {
            if (!statusRequested) {
                requestStatusRefresh();
            }

            if (!vehicleInfoRequested) {
                requestVehicleDetails();
            }

            if (!remoteStatusRequested) {
                requestSecurityStatus();
            }

            if (!departureTimersRequested) {
                requestLocation();
            }
        }

        // Demo mode sets the remaining runtime to 30 and fetches trips, position and status on
        // every connect, without the once-only flags.
        if (preferences.isDemoModeActive()) {
            RemainingRuntime.setRemainingRuntime(30, getActivity());
            apiService.getTrips();
            apiService.getVehiclePosition();
            apiService.getVehicleStatus(preferences.getSelectedVehicle());
        }
    }

    private void requestStatusRefresh() {
        apiService.getSelectedVehicleStatus();
        statusRequested = true;
    }

    public void requestVehicleDetails() {
        apiService.getVehicleAttributes(preferences.getSelectedVehicle());
        vehicleInfoRequested = true;
    }

    public void requestSecurityStatus() {
        apiService.getSecurityAlerts(preferences.getSelectedVehicle());
        remoteStatusRequested = true;
    }

    public void requestLocation() {
        apiService.getTrips();
        departureTimersRequested = true;
    }

    private enum PendingAction {
        DELETE_TRIPS,
        SEND_TRIPS,
    }

    public void beepAndFlash() {
        String vin = preferences.getSelectedVehicleVin();
        // The VIN needs at least four characters for substring. For example, a VIN ending in 1234
        // sends 1234.
        if (vin != null) {
            // the last four characters of the VIN serve as the PIN
            vin = vin.substring(vin.length() - 4, vin.length());
            sendRemoteCommand(Operation.Type.BEEP_AND_FLASH, vin);
        } else {
            timber.log.Timber.e("Unable to beep and flash, vehicle not selected!");
        }
    }

    private void sendRemoteCommand(final Operation.Type type, final String vin) {
        // Every type except BEEP_AND_FLASH stores its code as the pin. The code goes to the API
        // with selectedVehicle, and types outside the six cases send nothing.
        if (type != Operation.Type.BEEP_AND_FLASH) {
            preferences.setPin(vin);
        }
        switch (type) {
            case BEEP_AND_FLASH:
                apiService.beepAndFlash(selectedVehicle, vin);
                break;

            case ENGINE_ON:
                apiService.startEngine(selectedVehicle, vin);
                break;

            case HEATER_ON:
                apiService.startHeater(selectedVehicle, vin);
                break;

            case REMOTE_DOOR_LOCK:
                apiService.lockDoors(selectedVehicle, vin);
                break;

            case ENGINE_OFF:
                apiService.stopEngine(selectedVehicle, vin);
                break;

            case HEATER_OFF:
                apiService.stopHeater(selectedVehicle, vin);
                break;
        }
    }

    public IPreferences getPreferences() {
        return preferences;
    }

    @Override
    public void onStop(@Observes OnStopEvent event) {
        super.onStop(event);
        handler2.removeCallbacksAndMessages(null);
    }

    private final Runnable updateJourneysRunnable = new Runnable() {
        @Override
        public void run() {
            updateJourneys();
        }
    };

    /**
     * Redraws status and contact state from cached data, then reloads the journey groups.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {

            refreshVehicleStatus();
            updateContactState();
            updateJourneys();
        }
    };

    public boolean isLeftHandDrive() {
        // Uses its own injected preferences and a VehicleDataCache for the selected VIN; missing
        // attributes count as left-hand drive.
        IPreferences preferences = RoboGuice.getInjector(getActivity()).getInstance(IPreferences.class);
        VehicleDataCache dataCache = VehicleDataCache.initialize(preferences);
        VehicleAttributes attributes = dataCache.fetchVehicleAttributes(getActivity(), preferences.getSelectedVehicleVin());

        return attributes == null || !attributes.isRightHandDriver();
    }
}
