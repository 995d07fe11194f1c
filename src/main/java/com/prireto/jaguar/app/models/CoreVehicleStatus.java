/*
 * Keeps the latest VehicleStatus and lays locally locked state values over it. A value the app
 * sets itself is shown until a server status at least as new arrives. Getters pass through to the
 * status when one exists and otherwise return neutral defaults: 0, null, the epoch, UNKNOWN or an
 * empty list. onEvent replaces the status and drops locks older than it. lockValue adds a lock
 * only if it is not older than the current status, then posts this object on the default EventBus.
 * Only getStateValue looks at the locks; isStateValueEqualTo, and so isRemoteClimateRunning, reads
 * the underlying status.
 */
package com.prireto.jaguar.app.models;

import de.greenrobot.event.EventBus;
import android.support.annotation.NonNull;

import timber.log.Timber;

import com.prireto.jaguar.app.models.interfaces.IAlert;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CoreVehicleStatus implements VehicleStatusSource {

    private static final String TAG = CoreVehicleStatus.class.getSimpleName();

    private VehicleStatus vehicleStatus;
    /**
     * Maps a state key to a locked value with its time in milliseconds. ConcurrentHashMap allows
     * the removals made while onEvent iterates.
     */
    private final ConcurrentHashMap<String, LockValue> lockedValues
            = new ConcurrentHashMap<>();

    @Override
    public String getStateValue(String key) {
        // With no status, the result is null even if a value is locked for this key.
        if (vehicleStatus == null) {
            return null;
        } else {
            final LockValue lockValue = lockedValues.get(key);
            if (lockValue == null) {
                return vehicleStatus.getStateValue(key);
            } else {
                return lockValue.value;
            }
        }
    }

    @Override
    public float getFuelLevel() {
        return vehicleStatus == null ? 0 : vehicleStatus.getFuelLevel();
    }

    @Override
    public Date getLastUpdated() {
        // With no status yet, the last update is the epoch.
        return vehicleStatus == null ? new Date(0) : vehicleStatus.getLastUpdated();
    }

    @Override
    public int getOdometerInKm() {
        return vehicleStatus == null ? 0 : vehicleStatus.getOdometerInKm();
    }

    @Override
    public int getRangeInMiles() {
        return vehicleStatus == null ? 0 : vehicleStatus.getRangeInMiles();
    }

    @Override
    public int getRangeInKm() {
        return vehicleStatus == null ? 0 : vehicleStatus.getRangeInKm();
    }

    @Override
    public List<IAlert> getActiveAlerts(EngineType currentEngineType) {
        return vehicleStatus == null ? Collections.<IAlert>emptyList()
                : vehicleStatus.getActiveAlerts(currentEngineType);
    }

    @Override
    public boolean isStateValueEqualTo(String key, String testValue) {
        return vehicleStatus != null && vehicleStatus.isStateValueEqualTo(key, testValue);
    }

    @Override
    public String getVin() {
        return vehicleStatus == null ? null : vehicleStatus.getVin();
    }

    @Override
    public VehicleStatus.PrioritySettingState getPrioritizeSetting() {
        return vehicleStatus == null ? VehicleStatus.PrioritySettingState.UNKNOWN
                : vehicleStatus.getPrioritizeSetting();
    }

    @Override
    public VehicleStatus.FFHSettingState getFFHSetting() {
        return vehicleStatus == null ? VehicleStatus.FFHSettingState.UNKNOWN : vehicleStatus.getFFHSetting();
    }

    @Override
    public VehicleStatus getVehicleStatus() {
        return vehicleStatus;
    }

    @Override
    public int getOdometerInMiles() {
        return vehicleStatus == null ? 0 : vehicleStatus.getOdometerInMiles();
    }

    @Override
    public boolean isRemoteClimateRunning() {
        // Running if the vehicle reports a remote engine start or the climate status is warming,
        // venting or heating.
        return vehicleStatus != null
               && (vehicleStatus.hasVehicleStateType("ENGINE_ON_REMOTE_START")
                   || isStateValueEqualTo("CLIMATE_STATUS_OPERATING_STATUS", "ENGINE_WARMING")
                   || isStateValueEqualTo("CLIMATE_STATUS_OPERATING_STATUS", "VENTING")
                   || isStateValueEqualTo("CLIMATE_STATUS_OPERATING_STATUS", "HEATING"));
    }

    public boolean isCreated() {
        return vehicleStatus != null;
    }

    /**
     * Older statuses of the same vehicle are dropped, so the state never goes back in time. An
     * equal timestamp, or another vehicle's status, still replaces the current status.
     */
    public void onEvent(@NonNull final VehicleStatus vehicleStatus) {
        if (this.vehicleStatus != null && android.text.TextUtils.equals(this.vehicleStatus.getVin(), vehicleStatus.getVin())
                && this.vehicleStatus.getLastUpdated().after(vehicleStatus.getLastUpdated())) {
            Timber.e("Warning! vehicleStatus.getLastUpdated().after(status.getLastUpdated())");
            return;
        }

        this.vehicleStatus = vehicleStatus;

        // Locks are compared against the time of the status just stored.
        final long vehicleStatusLastUpdated = getLastUpdatedMillis();

        synchronized (lockedValues) {
            for (Map.Entry<String, LockValue> entry : lockedValues.entrySet()) {
                // A lock whose time equals the status time survives. For a status at 1000 ms, a
                // lock at 1000 stays and a lock at 999 is dropped.
                if (entry.getValue().timestamp < vehicleStatusLastUpdated) {
                    lockedValues.remove(entry.getKey());
                }
            }
        }

    }

    public void lockValue(final String key, final String value, final Date date) {
        // Calls the millisecond overload with the date's epoch time.
        lockValue(key, value, date.getTime());
    }

    /**
     * Returns 0 when there is no status or no date, so any lock is accepted then.
     */
    private long getLastUpdatedMillis() {
        long vehicleStatusLastUpdated = 0;
        if (vehicleStatus != null) {
            final Date d = vehicleStatus.getLastUpdated();
            if (d != null) {
                vehicleStatusLastUpdated = d.getTime();
            }
        }
        return vehicleStatusLastUpdated;
    }

    public void lockValue(final String key, final String value, final long date) {
        // A lock with the same time as the status is accepted. Example: with a status at 5000 ms,
        // a lock at 4999 is ignored and no event is posted.
        if (getLastUpdatedMillis() > date) {
            // server has a newer status; ignore given values
            return;
        }

        lockedValues.put(key, new LockValue(value, date));

        // notify subscribers that the status changed
        EventBus.getDefault().post(this);
    }

    /**
     * Removes the lock without posting an event, so subscribers see the change only on their next
     * read.
     */
    public void unlockValue(String key) {
        lockedValues.remove(key);
    }

    private static final class LockValue {

        final String value;
        final long timestamp;

        public LockValue(String value, long timestamp) {
            this.value = value;
            this.timestamp = timestamp;
        }
    }
}
