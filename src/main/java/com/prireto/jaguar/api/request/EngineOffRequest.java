package com.prireto.jaguar.api.request;

/**
 * Stops the remotely started engine.
 */
public class EngineOffRequest extends TokenBodyRequest {

    @Override
    protected String getPath() {
        // No body fields of its own; the body is what TokenBodyRequest fills.
        return "vehicles/" + getVin() + "/engineOff";
    }
}
