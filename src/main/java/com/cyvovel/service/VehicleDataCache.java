/*
 * Keeps a process-wide, in-memory store of vehicle data and pending remote operations. Status,
 * attributes, position and subscription packages are keyed by VIN, and service statuses by
 * operation type. Readers for the selected vehicle take its VIN from preferences. On a cache miss
 * they load the first matching database row through DataCache.findFirst and cache it. Storing a
 * status or attributes posts a VehicleSnapshot on the default EventBus. Most methods dereference
 * preferences, which starts null, so initialize must run before them.
 */
package com.cyvovel.service;

import com.storage.db.DatabaseHelper;
import android.content.Context;
import android.support.annotation.NonNull;

import com.prireto.jaguar.app.JLRApplication;
import com.prireto.jaguar.app.models.DepartureTimers;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.ServiceParameterKey;
import com.prireto.jaguar.app.models.ServiceStatus;
import com.prireto.jaguar.app.models.SubscriptionPackage;
import com.prireto.jaguar.app.models.Vehicle;
import com.prireto.jaguar.app.models.VehicleAttributes;
import com.prireto.jaguar.app.models.VehiclePosition;
import com.prireto.jaguar.app.models.VehicleStatus;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.util.DataCache;
import com.cyvovel.tf2.app.vehicle.VehicleSnapshot;
import timber.log.Timber;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VehicleDataCache {
    /**
     * Created when the class loads, so getInstance never returns null, but its preferences stay
     * null until initialize sets them.
     */
    private static VehicleDataCache instance = new VehicleDataCache();
    IPreferences preferences;

    /**
     * Unlike the maps, this list is not a concurrent collection, and getVehicles or hasVehicle may
     * replace it with a list loaded from the database.
     */
    private List<Vehicle> vehicles = new LinkedList<>();
    private ConcurrentHashMap<String, VehicleStatus> vehicleStatuses = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, VehicleAttributes> vehicleAttributes = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, VehiclePosition> vehiclePositions = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, List<SubscriptionPackage>> subscriptionPackages = new ConcurrentHashMap<>();
    private String wakeupTime = null;
    /**
     * Holds one status per operation type across all vehicles, so a newer save for another vehicle
     * overwrites it; getServiceStatus filters by the selected VIN.
     */
    private ConcurrentHashMap<Operation.Type, ServiceStatus> serviceStatuses = new ConcurrentHashMap<>();

    private VehicleDataCache() {
    }

    public static VehicleDataCache getInstance() {
        return instance;
    }

    public static VehicleDataCache initialize(IPreferences preferences) {
        if(instance == null) {
            instance = new VehicleDataCache();
        }

        VehicleDataCache.instance.preferences = preferences;

        return VehicleDataCache.instance;
    }

    /**
     * @return if the operation is still in progress and its first parameter matches the given key and value
     */
    public boolean isParameterMatching(Operation.Type operation, ServiceParameterKey key, String value) {
        // Only the first service parameter is compared. For example, a status whose first
        // parameter is key "X" with value "1" and no terminal state matches a key whose name() is
        // "X" and value "1". A null value argument throws, because equals is called on it.
        ServiceStatus status = getServiceStatus(operation);
        return status != null && status.serviceParameters != null && status.serviceParameters.length > 0
                && key.name().equals(status.serviceParameters[0].key)
                && value.equals(status.serviceParameters[0].value)
                && !(status.isSuccessful() || status.isFailed() || status.isTimedOut());
    }

    @NonNull
    public static List<DepartureTimers.DepartureTimer> parseDepartureTimers(String json) {
        // Never returns null. Any exception, such as a missing "timers" array or malformed or null
        // input, is printed, and the timers parsed before the failure are returned, so the list
        // may be partial or empty.
        List<DepartureTimers.DepartureTimer> timers = new ArrayList<>();

        try {
            JSONArray array = new  JSONObject(json).getJSONArray("timers");
            for(int i = 0; i < array.length(); i++) {
                JSONObject timer = array.getJSONObject(i);
                timers.add(new DepartureTimers.DepartureTimer(timer));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return timers;
    }

    /**
     * @return if a pending departure timer update contains an untargeted timer
     */
    public boolean hasUntargetedTimer() {
        // The && chain parses the JSON only after the update is known to be pending. A value that
        // cannot be parsed gives an empty list and therefore false.
        ServiceStatus status = getServiceStatus(Operation.Type.CHARGE_PROFILE);
        return status != null && status.serviceParameters != null && status.serviceParameters.length > 0
            && ServiceParameterKey.DEPARTURETIMER_SETTINGS.name().equals(status.serviceParameters[0].key)
            && !(status.isSuccessful() || status.isFailed() || status.isTimedOut())
            && status.serviceParameters.length > 0
            && parseDepartureTimers(status.serviceParameters[0].value)
            .stream()
            .filter(t -> t.timerTarget == null)
            .findAny().isPresent();
    }

    /**
     * @return if a pending departure timer update contains a targeted timer that is switched off
     */
    public boolean hasOffTimer() {
        // True only for a timer that has a target and whose type key is OFF; untargeted timers are
        // ignored here.
        ServiceStatus status = getServiceStatus(Operation.Type.CHARGE_PROFILE);
        return status != null && status.serviceParameters != null && status.serviceParameters.length > 0
                && ServiceParameterKey.DEPARTURETIMER_SETTINGS.name().equals(status.serviceParameters[0].key)
                && !(status.isSuccessful() || status.isFailed() || status.isTimedOut())
                && status.serviceParameters.length > 0
                && parseDepartureTimers(status.serviceParameters[0].value)
                .stream()
                .filter(t -> t.timerTarget != null && t.timerType.key == DepartureTimers.DepartureTimer.TimerType.TimerTypeEnum.OFF)
                .findAny().isPresent();
    }


    /**
     * @return if the departure timer update is still in progress
     */
    public boolean isDepartureTimerUpdateInProgress(){
        ServiceStatus status = getServiceStatus(Operation.Type.CHARGE_PROFILE);
        // Pending means there is a status for the selected vehicle, its first parameter key is
        // DEPARTURETIMER_SETTINGS, and it is neither successful, failed nor timed out.
        return status != null && status.serviceParameters != null && status.serviceParameters.length > 0
            && ServiceParameterKey.DEPARTURETIMER_SETTINGS.name().equals(status.serviceParameters[0].key)
            && !(status.isSuccessful() || status.isFailed() || status.isTimedOut());
    }

    /**
     * @return if a departure timer update, sent complete with its timers, is still pending at the
     * vehicle: its callers close the timer screen once the update has started, show its progress
     * when the list resumes, and keep the timers being changed across a reload meanwhile
     */
    public boolean isDepartureTimerStatusComplete() {
        return isDepartureTimerUpdateInProgress();
    }

    /**
     * @return if the operation is still in progress
     */
    public boolean isChargeProfileInProgress(){
        ServiceStatus status = getServiceStatus(Operation.Type.CHARGE_PROFILE);
        // Unlike the departure timer check, any parameter array qualifies, even an empty one; only
        // a non-null array and a non-terminal state are required.
        return status != null && status.serviceParameters != null
                && !(status.isSuccessful() || status.isFailed() || status.isTimedOut());
    }

    /**
     * @return if the operation is still in progress
     */
    public boolean isRemoteSeatFoldInProgress(){
        ServiceStatus status = getServiceStatus(Operation.Type.REMOTE_SEAT_FOLD);
        // Uses the same test as the charge profile check, applied to the seat fold operation's
        // status.
        return status != null && status.serviceParameters != null
                && !(status.isSuccessful() || status.isFailed() || status.isTimedOut());
    }

    public ServiceStatus getServiceStatus(Operation.Type  type) {
        // Returns null when no vehicle is selected or the stored status belongs to another
        // vehicle. The comparison ignores case, so a status saved for "abc" is returned while
        // "ABC" is selected.
        String vin = preferences.getSelectedVehicleVin();

        ServiceStatus result = null;

        if (vin != null) {
            result = serviceStatuses.get(type);
            if (result !=null && !vin.equalsIgnoreCase(result.getVehicleId())) {
                result = null;
            }
        }

        return result;
    }

    public void removeServiceStatus(Operation.Type operationType) {
        // Because the key is only the operation type, this removes the status whatever vehicle it
        // belongs to.
        serviceStatuses.remove(operationType);
    }

    public void saveServiceStatus(Operation.Type operationType,ServiceStatus serviceStatus) {
        Timber.d("saveServiceStatus " + operationType + " serviceStatus:" + serviceStatus);
        // A null status is ignored rather than clearing the entry; removeServiceStatus does that.
        if(serviceStatus != null) {
            serviceStatuses.put(operationType,serviceStatus);
        }
    }

    public void setVehicles(@NonNull Collection<Vehicle> vehicles) {
        this.vehicles.clear();
        this.vehicles.addAll(vehicles);
    }

    public VehicleStatus getVehicleStatus(Context ctx) {
        final String vin = preferences.getSelectedVehicleVin();

        VehicleStatus result = null;
        if (vin != null) {
            // The database is queried only when the map has no entry. putVehicleStatus then caches
            // the row and posts a snapshot, and the final map read returns either the cached or
            // the freshly loaded status.
            DatabaseHelper helper = DatabaseHelper.create(ctx, VehicleStatus.class);
            if(vehicleStatuses.get(vin)==null){
                result = (VehicleStatus) DataCache.findFirst(helper, "vin = ?", new String[]{vin});

                if (result != null) {
                    putVehicleStatus(result);
                }
            }
            result = vehicleStatuses.get(vin);
        }

        return result;
    }


    public List<VehicleStatus> getVehicleStatuses(Context ctx) {
        // Reads memory only: vehicles with no cached status are skipped, and the result keeps the
        // order of the vehicle list.
        List<VehicleStatus> result = new ArrayList<>();

        for(Vehicle vehicle : vehicles) {
            if(vehicleStatuses.containsKey(vehicle.vin)) {
                result.add(vehicleStatuses.get(vehicle.vin));
            }
        }

        return result;
    }

    public List<Vehicle> getVehicles(Context ctx) {
        // Loads from the database only while the list is empty, so with no stored vehicles every
        // call queries again. The returned list is the cache's own list.
        if(vehicles.isEmpty()) {
            vehicles =  DatabaseHelper.create(ctx, Vehicle.class).findAll();
        }
        return vehicles;
    }

    public Vehicle getVehicleByVin(Context ctx, String vin) {
        List<Vehicle> vehicleList = getVehicles(ctx);
        for (Vehicle vehicle : vehicleList) {
            // This match is exact and case-sensitive, unlike hasVehicle.
            if (vehicle.vin.equals(vin)) {
                return vehicle;
            }
        }

        return null;
    }


    public VehicleAttributes getVehicleAttributes(Context ctx) {
        final String vin = preferences.getSelectedVehicleVin();
        return fetchVehicleAttributes(ctx, vin);
    }

    public VehicleAttributes fetchVehicleAttributes(Context ctx, String vin) {
        VehicleAttributes result = null;

        if (vin == null) {
            Timber.d("Unable to fetchVehicleAttributes, vin is null, user was logged-off");
            return result;
        }

        DatabaseHelper helper = DatabaseHelper.create(ctx,
                VehicleAttributes.class);
        Timber.i("the vehicle service fetch vehicle attributes " + vehicleAttributes);
        // A missing row returns null without caching anything, so the next call queries the
        // database again.
        if(vehicleAttributes.get(vin)==null){
            result = (VehicleAttributes) DataCache.findFirst(helper, "vin = ?", new String[]{vin});

            if (result == null) {
                Timber.e("Vehicle attributes not found for " + vin);
                return null;
            }

            putVehicleAttributes(result);
        }

        return vehicleAttributes.get(vin);
    }

    public String getWakeupTime() {
        return wakeupTime;
    }

    public void putVehicleStatus(VehicleStatus vehicleStatus) {
        vehicleStatuses.put(vehicleStatus.vin, vehicleStatus);
        // The snapshot is posted after the put, so listeners see the new status.
        postVehicleEvent(vehicleStatus.vin);
    }

    public void putVehicleAttributes(VehicleAttributes vehicleAttributes) {
        this.vehicleAttributes.put(vehicleAttributes.vin, vehicleAttributes);
        postVehicleEvent(vehicleAttributes.vin);
    }

    public void setWakeupTime(String wakeupTime) {
        this.wakeupTime = wakeupTime;
    }

    public void clearAll() {
        Timber.i("the wakeup time all data is cleared");
        wakeupTime = null;
        // Replaces the maps instead of clearing them. Positions, service statuses and subscription
        // packages are not touched; the latter two have their own clear methods.
        vehicles = new LinkedList<>();
        vehicleStatuses = new ConcurrentHashMap<>();
        vehicleAttributes = new ConcurrentHashMap<>();
    }
    
    public void resetWakeupTime(Context ctx) {
        wakeupTime = null;
        // Reposts the selected vehicle's snapshot so listeners refresh; ctx is not used.
        postVehicleEvent(this.preferences.getSelectedVehicleVin());
    }

    /**
     * Posts only for the selected vehicle. Either snapshot field may be null; for example, if only
     * attributes are cached, the snapshot carries a null status.
     */
    private synchronized void postVehicleEvent(String vin) {
        if (this.preferences.getSelectedVehicleVin() == null) {
            Timber.e("Unable to postEvent, user is logged off?");
            return;
        }
        
        if (this.preferences.getSelectedVehicleVin().equals(vin)) {
            VehicleStatus vehicleStatus = vehicleStatuses.get(vin);
            VehicleAttributes vehicleAttribute = vehicleAttributes.get(vin);
            
            EventBus.getDefault().post(new VehicleSnapshot(vehicleStatus, vehicleAttribute));
        }
    }

    public void putVehiclePosition(VehiclePosition value) {
        // Unlike status and attributes, storing a position posts no event.
        vehiclePositions.put(value.vin, value);
    }

    public VehiclePosition getVehiclePosition(Context ctx) {
        DatabaseHelper helper = DatabaseHelper.create(ctx,
                VehiclePosition.class);

        VehiclePosition result = null;
        final String vin = preferences.getSelectedVehicleVin();

        if (vin == null) {
            Timber.d("User logged off, unable to fetchVehiclePosition");
            return result;
        }

        // This follows the same miss-then-database pattern as getVehicleStatus, with the result
        // always read back from the map.
        if(vehiclePositions.get(vin)==null){
            result = (VehiclePosition) DataCache.findFirst(helper, "vin = ?", new String[]{vin});

            if (result != null) {
                putVehiclePosition(result);
            }
        }
        return vehiclePositions.get(vin);
    }


    public boolean isElectricVehicle() {
        boolean isElectricVehicle = false;
        if (preferences == null || vehicleAttributes == null) {
            Timber.e("Unable to determine vehicle type!");
            return isElectricVehicle;
        }

        String vin = preferences.getSelectedVehicleVin();
        if (vin == null) {
            Timber.e("Unable to determine vehicle type!");
            return isElectricVehicle;
        }

        // Reads memory only, with no database fallback, so the answer is false until the selected
        // vehicle's attributes have been cached.
        VehicleAttributes vehicleAttribute = vehicleAttributes.get(vin);


        if (vehicleAttribute != null) {
            isElectricVehicle = vehicleAttribute.isBev();
        } else {
            Timber.e("Unable to determine vehicle type!");
        }
        return isElectricVehicle;
    }

    public void putSubscriptionPackages(String vin, List<SubscriptionPackage> subscriptionPackages) {
        // ConcurrentHashMap rejects a null key or value, so a null vin or list throws here.
        this.subscriptionPackages.put(vin, subscriptionPackages);
    }

    public List<SubscriptionPackage> getSubscriptionPackages(String vin) {
        // Returns null when nothing has been stored for the vin.
        return subscriptionPackages.get(vin);
    }
    
    public void clearSubscriptionPackages() {
        this.subscriptionPackages = new ConcurrentHashMap<String, List<SubscriptionPackage>>();
    }

    public void clearServiceStatuses() {
        this.serviceStatuses = new ConcurrentHashMap<Operation.Type, ServiceStatus>();
    }
    
    public VehicleStatus getCurrentVehicleStatus() {
        // Unlike getVehicleStatus, this never falls back to the database.
        final String vin = this.preferences.getSelectedVehicleVin();

        VehicleStatus result = null;

        if (vin == null) {
            Timber.e("Unable to getCurrentVehicleStatus, user is logged off?");
            return result;
        }

        result = vehicleStatuses.get(vin);
        return result;
    }

    public boolean hasVehicle(String vin) {
        boolean result = false;

        if(vehicles.isEmpty()) {
            // Uses the application instance as the context because no context is passed in.
            vehicles = DatabaseHelper.create(JLRApplication.getInstance(), Vehicle.class).findAll();
        }

        for(Vehicle vehicle : vehicles) {
            // The match ignores case, and a null vin argument throws here when the list is not
            // empty.
            if(vin.equalsIgnoreCase(vehicle.vin)) {
                result = true;
                break;
            }
        }
        return result;
    }
}
