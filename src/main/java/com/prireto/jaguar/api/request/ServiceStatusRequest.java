package com.prireto.jaguar.api.request;

import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.ServiceStatus;

/**
 * Reads the current status of one started service (SERVICE).
 */
public class ServiceStatusRequest extends VehicleRequest {

    @Override
    protected String getPath() {
        // Addressed by the customerServiceId of the started service's status, not by the service
        // name.
        return "vehicles/" + getVin() + "/services/" + ((ServiceStatus) getParameter2(Operation.Parameter.SERVICE)).customerServiceId;
    }
}
