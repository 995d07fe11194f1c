package com.prireto.jaguar.app.services.operations;

import android.location.Location;

import com.prireto.jaguar.app.models.DepartureTimers;
import com.prireto.jaguar.app.models.NotificationPrefs;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.Trip;
import com.prireto.jaguar.app.models.UserData;
import com.prireto.jaguar.app.models.Vehicle;
import com.prireto.jaguar.app.models.VehicleAttributes;
import com.prireto.jaguar.app.models.ev.MaxSocValue;
import com.prireto.jaguar.app.models.tariff.TariffSettings;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * Operation service.
 */
public interface OperationService {

    /**
     * Each call returns an Operation for the submitted request; implementations decide when it
     * runs, so callers follow progress through registered listeners.
     */
    Operation fetchTrips();

    Operation sendLocation(Location location);

    Operation updateNotificationPreferences(NotificationPrefs notificationPrefs);

    Operation startType(Operation.Type type);

    /**
     * The forceSync flag and the timeout travel with the type; the units of the timeout are set by
     * the implementation.
     */
    Operation startTypeWithOptions(Operation.Type type, boolean forceSync, int timeout);

    Operation updateTrip(Trip trip);

    /**
     * Fetches a window of the trip's data, starting at the given position and taking at most count
     * entries.
     */
    Operation fetchTrip(Trip trip, int start, int count);

    Operation updateContactDetails(UserData userData);

    Operation changeUserCredentials(UserData userData, String userId, String password);

    /**
     * Overload of updateContactDetails that also sends a set of roles as a JSON array.
     */
    Operation updateContactDetails(UserData userData, JSONArray roles);

    Operation lockVehicle(Vehicle vehicle);

    Operation updateDepartureTimers(Vehicle vehicle, DepartureTimers.DepartureTimer departureTimer);

    Operation setMaxChargeValue(Vehicle vehicle, MaxSocValue maxSoc);

    Operation setTariffSettings(Vehicle vehicle, TariffSettings tariffSettings);

    /**
     * The value is boxed as a Long, so callers may pass null; how null is handled depends on the
     * implementation.
     */
    Operation setVehicleValueById(Vehicle vehicle, Long value, String key);

    /**
     * Variants that take a parkingPermit exist alongside the plain ones for several remote
     * commands.
     */
    Operation lockVehicle(Vehicle vehicle, String parkingPermit);

    Operation setVehicleCredentials(Vehicle vehicle, String pin, String password);

    Operation updateVehicleData(Vehicle vehicle, String key, JSONArray values);

    Operation setVehicleFlag(Vehicle vehicle, String roleName, boolean value);

    /**
     * The two dates bound the window in which the scheduled execution may happen.
     */
    Operation scheduleVehicle(Vehicle vehicle, Date minScheduledExecutionTime,
                              Date maxScheduledExecutionTime, int timeout);

    Operation setDepartureTimers(Vehicle vehicle, List<DepartureTimers.DepartureTimer> timerList);

    Operation refreshVehicle(Vehicle vehicle, boolean force);

    /**
     * The from and to dates bound the requested range; refresh asks for fresh data rather than
     * cached data.
     */
    Operation fetchVehicleRange(Vehicle vehicle, boolean refresh, Date from, Date to);

    Operation fetchVehicleEvent(String eventType);

    Operation deleteVehicle(String vehicleId, String userId);

    /**
     * Results are paged; page selects which slice of the from-to range is returned.
     */
    Operation fetchRange(Date from, Date to, int page);

    Operation setBothFlags(boolean refresh, boolean force);

    /**
     * Takes raw trip ids, not Trip objects, so several trips can be deleted in one operation.
     */
    Operation deleteTrips(long[] tripIds);

    /**
     * Registers an Operation Service listener to listen for all Operation Service events
     *
     * @param listener the Operation Service listener to be registered
     */
    void register(com.prireto.jaguar.api.contracts.OperationServiceListener listener);

    /**
     * Returns no Operation, so the attributes are applied without a tracked request.
     */
    void applyAttributes(Vehicle vehicle, VehicleAttributes vehicleAttributes);

    Operation fetchVehicleHealthStatus();

    Operation publishLocation(Location location);

    Operation deleteTrip(Trip trip);

    Operation deleteContactDetails(UserData userData);

    Operation unlockVehicle(Vehicle vehicle);

    Operation unlockVehicle(Vehicle vehicle, String parkingPermit);

    /**
     * Companion to setVehicleFlag, with the same arguments.
     */
    Operation setVehicleFlagOnly(Vehicle vehicle, String roleName, boolean value);

    Operation setVehiclePreConditions(String tripEventId);

    Operation getTermAndConditions(String regOrSub, String countryOfResidence);

    /**
     * Unregisters an Operation Service listener
     *
     * @param listener the Operation Service listener to be unregistered
     */
    void unregister(com.prireto.jaguar.api.contracts.OperationServiceListener listener);

    Operation fetchContactDetails();

    Operation closeDoor(Vehicle vehicle);

    Operation closeDoor(Vehicle vehicle, String parkingPermit);

    Operation refreshVehicleFlag(Vehicle vehicle, String roleName, boolean refresh);

    Operation fetchVehicleDepartureTimers();

    Operation alignSteeringWheels(Vehicle vehicle);

    Operation alignSteeringWheels(Vehicle vehicle, String parkingPermit);

    Operation fetchVehicleFuelAndChargingTimers();

    /**
     * Deprecated; callers should start a new operation instead of resubmitting an existing one.
     */
    @Deprecated
    Operation resubmit(Operation operation);

    Operation foldMirrors(Vehicle vehicle);

    Operation foldMirrors(Vehicle vehicle, String parkingPermit);

    Operation deleteLastUsedVehicle();

    Operation unfoldMirrors(Vehicle vehicle);

    Operation unfoldMirrors(Vehicle vehicle, String parkingPermit);

    Operation deleteVehicleEvents();

    Operation activateVehicleAlarm(Vehicle vehicle);

    Operation activateVehicleAlarm(Vehicle vehicle, String parkingPermit);

    Operation fetchVehicleEventsDetails();

    Operation activateVehicleFlash(Vehicle vehicle);

    Operation activateVehicleFlash(Vehicle vehicle, String parkingPermit);

    Operation activateVehicleDataUpdate(Vehicle vehicle);

    Operation activateVehicleDataUpdate(Vehicle vehicle, String parkingPermit);

    /**
     * Returns nothing; listPending reports which operations are still queued.
     */
    void clearPending();

    Operation fetchVehicleAccounts();

    Operation fetchDistanceToEmpty(Vehicle vehicle, String vin);

    /**
     * Returns no Operation, so selecting a vehicle is not a tracked request.
     */
    void selectVehicle(Vehicle vehicle);

    Operation fetchNotificationPreferences();

    Operation locateVehicle(Vehicle vehicle);

    Operation locateVehicle(Vehicle vehicle, String parkingPermit);

    Operation lockHvac(Vehicle vehicle);

    Operation lockHvac(Vehicle vehicle, String parkingPermit);

    /**
     * Lists the operations that are still queued; clearPending empties this list.
     */
    List<Operation> listPending();

    Operation fetchSettings();

    Operation fetchTariffSettings(Vehicle vehicle, String vin);

    Operation fetchVehicleProfile(Vehicle vehicle, String vin);

    /**
     * Returns nothing, so the reload cannot be followed as a tracked Operation.
     */
    void reloadAll();

    Operation fetchAlerts();

    Operation fetchSummary();

    Operation fetchCapabilities();
}
