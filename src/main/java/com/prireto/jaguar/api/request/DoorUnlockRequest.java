package com.prireto.jaguar.api.request;

/**
 * Unlocks the doors of the vehicle.
 */
public class DoorUnlockRequest extends TokenBodyRequest {

    @Override
    protected String getPath() {
        // Only the path differs from the lock request; the body is the same.
        return "vehicles/" + getVin() + "/unlock";
    }
}
