package com.prireto.jaguar.api.request;

/**
 * Starts the engine remotely, with the token of the PIN check.
 */
public class EngineOnRequest extends TokenBodyRequest {

    @Override
    protected String getPath() {
        // Only the path differs from engineOff; the body is what TokenBodyRequest fills.
        return "vehicles/" + getVin() + "/engineOn";
    }
}
