/*
 * Turns vehicle events into updates of a shared VehicleUpdatingState. Wake-up, health and status
 * events set the sleeping flag, the health-service flag or the last-updated time, and each change
 * is announced by a sticky EventMarker.
 */
package com.prireto.jaguar.app.services;

import android.content.Context;
import android.support.annotation.NonNull;

import com.prireto.jaguar.app.models.VehicleStatus;
import com.prireto.jaguar.app.models.VehicleUpdatingState;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.cyvovel.tf2.app.vehicle.EventMarker;
import com.cyvovel.tf2.events.RemoteWakeupStatus;
import com.cyvovel.tf2.events.VehicleHealthEvent;
import com.cyvovel.tf2.events.VehicleServicePair;
import com.cyvovel.tf2.events.VehicleStatusEvent;

import de.greenrobot.event.EventBus;

/**
 * Listens to events and sets VehicleStatus LastUpdated
 */
public class VehicleUpdateListener {
    private final VehicleUpdatingState vehicleUpdatingState;
    /**
     * Supplies the selected vehicle's VIN, which decides whether health and status events are
     * used.
     */
    private final IPreferences preferences;
    private static final String TAG = VehicleUpdateListener.class.getSimpleName();

    public VehicleUpdateListener(@NonNull IPreferences preferences, @NonNull Context context, @NonNull VehicleUpdatingState vehicleUpdatingState) {
        this.preferences = preferences;
        this.vehicleUpdatingState = vehicleUpdatingState;
    }

    public void onEvent(RemoteWakeupStatus remoteWakeupStatus) {
        // POLLING and SLEEPING both count as sleeping; any other state counts as awake.
        boolean isSleeping = remoteWakeupStatus.getState().equals(RemoteWakeupStatus.ServiceState.POLLING) || remoteWakeupStatus.getState().equals(RemoteWakeupStatus.ServiceState.SLEEPING);
        vehicleUpdatingState.setSleeping(isSleeping);
        postStatusChanged();
    }

    public void onEvent(VehicleHealthEvent healthEvent) {
        // Health events without data, or with no selected vehicle, are ignored and nothing is
        // posted.
        if (healthEvent.getData() == null || preferences.getSelectedVehicleVin() == null) {
            // we are not interested in those events.
            return;
        }
        boolean vhsStarted = healthEvent.isActive();
        vehicleUpdatingState.setVHSStarted(vhsStarted);
        postStatusChanged();
    }

    public void onEvent(VehicleStatusEvent vehicleStatusEvent) {
        // Status events are matched by the VIN inside the status, service pairs by the service
        // status's vehicle id.
        updateLastUpdated(vehicleStatusEvent.getVehicleStatus(), vehicleStatusEvent.getVehicleStatus().vin);
    }

    public void onEvent(VehicleServicePair vehicleServicePair) {
        updateLastUpdated(vehicleServicePair.getVehicleStatus(), vehicleServicePair.getServiceStatus().getVehicleId());
    }

    private void updateLastUpdated(VehicleStatus vehicleStatus, String vehicleId) {
        // Only statuses for the selected vehicle update the time; e.g. selected "A" and an event
        // for "B" is ignored.
        if (vehicleId == null || preferences.getSelectedVehicleVin() == null || preferences.getSelectedVehicleVin() == null ||
                !preferences.getSelectedVehicleVin().equals(vehicleId)) {
            // we are not interested in those statuses.
            return;
        }
        vehicleUpdatingState.setLastUpdated(vehicleStatus.getLastUpdated());
        postStatusChanged();
    }

    private void postStatusChanged() {
        // Sticky, so subscribers that register later still receive the latest marker; greenrobot
        // keeps one sticky event per class, so each post replaces the previous marker.
        EventBus.getDefault().postSticky(new EventMarker());
    }
}
