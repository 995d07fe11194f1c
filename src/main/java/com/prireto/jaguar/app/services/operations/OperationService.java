/*
 * Declares the account and vehicle requests the app can make: login and user data, trips and
 * routes, alerts, vehicle settings, remote commands, charging and timers, weather, markets and
 * policy lookups. Most requests return an Operation that stands for the call. The refresh
 * scheduling, vehicle selection, notification registration and version check return nothing, and
 * getSubscriptions returns a list. Callers register an OperationCallback to receive the service's
 * events.
 */
package com.prireto.jaguar.app.services.operations;

import android.location.Location;

import com.prireto.jaguar.api.contracts.OperationCallback;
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
     * Registers an Operation Service listener to listen for all Operation Service events
     *
     * @param listener the Operation Service listener to be registered
     */
    void registerListener(OperationCallback listener);

    /**
     * Unregisters an Operation Service listener
     *
     * @param listener the Operation Service listener to be unregistered
     */
    void unregisterListener(OperationCallback listener);

    /**
     * Reads the attributes of the given vehicle; setVehicleAttributes is the matching write and
     * takes a nickname and a registration number.
     */
    Operation getVehicleAttributes(Vehicle vehicle);

    Operation getSelectedVehicleStatus();

    Operation getHealthStatus();

    Operation deleteTrip(Trip trip);

    Operation getContactInfo();

    Operation getContactInfo(Vehicle vehicle);

    Operation getJourneyLogExport();

    Operation getJourneyLogExport(Vehicle vehicle);

    /**
     * Takes a point size and a page index along with the trip whose route is wanted.
     */
    Operation getRoute(Trip trip, int pointSize, int page);

    Operation getSecurityAlerts();

    Operation getSecurityAlerts(Vehicle vehicle);

    Operation getTrip(Trip trip);

    Operation getTrips();

    Operation getTrips(Vehicle vehicle);

    /**
     * The getTrips overloads narrow the request by vehicle, by a from/to date range and by a
     * countLimit, alone or together.
     */
    Operation getTrips(Date from, Date to, int countLimit);

    Operation getTrips(Vehicle vehicle, Date from, Date to, int countLimit);

    /**
     * Takes a start and an end Date along with the on/off flag for the vehicle's privacy switch.
     */
    Operation setPrivacySwitch(Vehicle vehicle, boolean active, Date start, Date end);

    Operation setJourneyLogExport(Vehicle vehicle, boolean active);

    Operation setSecurityAlerts(boolean emailActive, boolean smsActive);

    Operation login(String username, String password);

    Operation logout();

    Operation getUserVehicles();

    void scheduleStatusRefresh();

    /**
     * Refreshes what the screens show of the account besides the vehicle status: the vehicles,
     * the trips and the selected vehicle's position.
     */
    void performFullRefresh();

    Operation getVehicleStatus(Vehicle vehicle);

    Operation reverseGeocode(Location location);

    Operation getExistingServices(Operation.Type services);

    Operation getExistingServices(Operation.Type services, boolean isDealers, int dealerCount);

    Operation getTariffs();

    Operation setVehicleAttributes(Vehicle vehicle, String nickname, String registrationNumber);

    /**
     * This mode switch and most of the remote commands further down take the user's PIN as a plain
     * String next to the vehicle.
     */
    Operation setServiceMode(Vehicle vehicle, String pin, boolean active);

    Operation setTransportMode(Vehicle vehicle, String pin, boolean active);

    Operation setPrioritySetting(Vehicle vehicle, String prioritySetting);

    Operation setFuelFiredHeater(Vehicle vehicle, String ffhSetting);

    Operation startPreconditioning(Vehicle vehicle);

    Operation stopPreconditioning(Vehicle vehicle);

    Operation revokeTokens(UserData user, JSONArray tokens);

    Operation updateUserData(UserData user);

    Operation changePin(String password, String newPin);

    Operation changePassword(UserData user, String password, String newPassword);

    Operation findUserByLoginName();

    /**
     * This is the only request here that returns a List of Operations rather than a single one.
     */
    List<Operation> getSubscriptions();

    Operation getUserData(UserData user);

    void registerNotificationTargets(Vehicle vehicle, VehicleAttributes attributes);

    Operation requestLostPassword(String email);

    Operation sendTrips(long[] tripIds);

    Operation deleteTrips(long[] tripIds);

    Operation setJourneyLog(Vehicle vehicle, String pin, boolean active);

    Operation getWeatherLocationKey(Location location);

    Operation getWeatherStatus(String locationKey);

    Operation getVehiclePosition();

    /**
     * Marked deprecated, so any caller gets a compiler warning; it takes an existing Operation and
     * returns one.
     */
    @Deprecated
    Operation refreshToken(Operation operation);

    Operation authenticateWithTargetTemperature(Vehicle vehicle, String pin);

    Operation startEngine(Vehicle vehicle, String pin);

    Operation stopEngine(Vehicle vehicle, String pin);

    /**
     * Takes the seat status as a JSONArray together with the vehicle and the PIN.
     */
    Operation foldSeats(Vehicle vehicle, String pin, JSONArray seatStatus);

    Operation setChargeNow(Vehicle vehicle, String chargeNow);

    Operation setChargingMode(Vehicle vehicle, String chargingMode);

    Operation setMaxSoc(Vehicle vehicle, MaxSocValue socSetting);

    Operation createDepartureTimer(Vehicle vehicle, DepartureTimers.DepartureTimer departureTimer);

    /**
     * Takes a list of timers, so several can be deleted in one call, while createDepartureTimer
     * takes a single timer.
     */
    Operation deleteDepartureTimers(Vehicle vehicle, List<DepartureTimers.DepartureTimer> departureTimers);

    Operation setTariffSettings(Vehicle vehicle, TariffSettings tariff);

    Operation lockDoors(Vehicle vehicle, String pin);

    Operation unlockDoors(Vehicle vehicle, String pin);

    Operation beepAndFlash(Vehicle vehicle, String pin);

    Operation setTargetTemperature(Vehicle vehicle, String targetTemperature);

    Operation startHeater(Vehicle vehicle, String pin);

    Operation stopHeater(Vehicle vehicle, String pin);

    Operation resetAlarm(Vehicle vehicle, String pin);

    Operation getWakeUpTime(Vehicle vehicle);

    /**
     * start is a boxed Long, so a caller can pass null where a primitive long would not allow it.
     */
    Operation setWakeUpTime(Vehicle vehicle, Long start, String command);

    void checkVersionValidity();

    Operation getMarkets();

    Operation getPrivacyPolicy();

    Operation checkPrivacyPolicy();

    void selectVehicle(Vehicle vehicle);

    Operation getDepartureTimers(Vehicle vehicle);

    Operation getNotificationPrefs(Vehicle vehicle);

    Operation updateNotificationPrefs(NotificationPrefs notificationPrefs);
}
