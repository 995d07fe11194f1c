package com.prireto.jaguar.api.request;

/**
 * Reads the vehicle's departure timers.
 */
public class DepartureTimersRequest extends VehicleRequest {

    @Override
    protected String getPath() {
        // A GET below the default request address, for the VIN getVin picks.
        return "vehicles/" + getVin() + "/departuretimers";
    }
}
