package com.prireto.jaguar.api.request;

/**
 * Switches the remote heater off.
 */
public class HeaterOffRequest extends TokenBodyRequest {

    @Override
    protected String getPath() {
        // No body fields of its own; the body is what TokenBodyRequest fills.
        return "vehicles/" + getVin() + "/heaterOff";
    }
}
