package com.prireto.jaguar.api.request;

/**
 * Reads the vehicle's electricity tariff settings.
 */
public class TariffsRequest extends VehicleRequest {

    @Override
    protected String getPath() {
        // This class sets no Accept header of its own.
        return "vehicles/" + getVin() + "/tariffs";
    }
}
