package com.prireto.jaguar.api.request;

/**
 * Locks the doors of the vehicle.
 */
public class DoorLockRequest extends TokenBodyRequest {

    @Override
    protected String getPath() {
        // No body fields of its own; the body is what TokenBodyRequest fills.
        return "vehicles/" + getVin() + "/lock";
    }
}
