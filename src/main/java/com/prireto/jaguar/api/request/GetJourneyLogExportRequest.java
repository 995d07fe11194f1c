package com.prireto.jaguar.api.request;

import com.prireto.jaguar.app.models.ServiceConfiguration;

/**
 * Reads the journey log export configuration of the vehicle.
 */
public class GetJourneyLogExportRequest extends VehicleRequest {

    @Override
    protected String getPath() {
        // The same address JourneyLogExportRequest posts to; this request reads it with a GET.
        return "vehicles/" + getVin() + "/serviceConfiguration/" + ServiceConfiguration.SET_JOURNEY_EXPORT;
    }
}
