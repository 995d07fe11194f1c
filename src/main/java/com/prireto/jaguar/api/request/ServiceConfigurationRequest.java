package com.prireto.jaguar.api.request;

import com.prireto.jaguar.app.models.ServiceConfiguration;

/**
 * Reads the security alert configuration of the vehicle.
 */
public class ServiceConfigurationRequest extends VehicleRequest {

    @Override
    protected String getPath() {
        // The same path SecurityAlertsRequest writes to; only the security alerts are read.
        return "vehicles/" + getVin() + "/serviceConfiguration/" + ServiceConfiguration.SECURITY_ALERTS;
    }
}
