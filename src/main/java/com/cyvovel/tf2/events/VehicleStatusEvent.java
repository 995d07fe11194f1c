package com.cyvovel.tf2.events;

import com.prireto.jaguar.app.models.VehicleStatus;

/**
 * Wraps a VehicleStatus for posting on the bus; the setter lets the status be replaced after
 * construction, so anyone holding the instance sees the change.
 */
public class VehicleStatusEvent {
    private VehicleStatus vehicleStatus;

    public VehicleStatusEvent(VehicleStatus vehicleStatus) {
        this.vehicleStatus = vehicleStatus;
    }

    public VehicleStatus getVehicleStatus() {
        return vehicleStatus;
    }

    public void setVehicleStatus(VehicleStatus vehicleStatus) {
        this.vehicleStatus = vehicleStatus;
    }
}
