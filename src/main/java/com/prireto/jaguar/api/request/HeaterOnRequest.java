package com.prireto.jaguar.api.request;

/**
 * Switches the remote heater on.
 */
public class HeaterOnRequest extends TokenBodyRequest {

    @Override
    protected String getPath() {
        // Only the path differs from heaterOff; the body is the same.
        return "vehicles/" + getVin() + "/heaterOn";
    }
}
