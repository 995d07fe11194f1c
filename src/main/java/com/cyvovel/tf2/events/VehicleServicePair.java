/*
 * Mutable pair of a VehicleStatus and a ServiceStatus; each setter replaces one side and leaves
 * the other unchanged, and neither value is checked for null.
 */
package com.cyvovel.tf2.events;

import com.prireto.jaguar.app.models.ServiceStatus;
import com.prireto.jaguar.app.models.VehicleStatus;

public class VehicleServicePair {

    private VehicleStatus vehicleStatus;
    private ServiceStatus serviceStatus;

    /**
     * Either argument may be null, and the getters return whatever was stored.
     */
    public VehicleServicePair(VehicleStatus vehicleStatus, ServiceStatus serviceStatus) {
        this.vehicleStatus = vehicleStatus;
        this.serviceStatus = serviceStatus;
    }

    public VehicleStatus getVehicleStatus() {
        return vehicleStatus;
    }

    public void setVehicleStatus(VehicleStatus vehicleStatus) {
        this.vehicleStatus = vehicleStatus;
    }

    public ServiceStatus getServiceStatus() {
        return serviceStatus;
    }

    public void setServiceStatus(ServiceStatus serviceStatus) {
        this.serviceStatus = serviceStatus;
    }
}
