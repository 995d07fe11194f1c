package com.prireto.jaguar.api.request;

/**
 * Sounds the horn and flashes the lights, to find the vehicle.
 */
public class HonkBlinkRequest extends TokenBodyRequest {

    @Override
    protected String getPath() {
        // No body fields of its own; the body is what TokenBodyRequest fills.
        return "vehicles/" + getVin() + "/honkBlink";
    }
}
