package com.prireto.jaguar.util;

import jlr.sharedlib.model.CurrentVehicle;

/**
 * What the watch knows of the vehicle: the vehicle the phone sent, or that it is reported stolen,
 * or that nobody is signed in on the phone.
 */
public class VehicleState {
    private final CurrentVehicle vehicle;
    private final boolean stolen;
    private final boolean notSignedIn;

    /**
     * A state without a vehicle: getVehicle returns null.
     */
    public VehicleState(boolean stolen, boolean notSignedIn) {
        this.vehicle = null;
        this.stolen = stolen;
        this.notSignedIn = notSignedIn;
    }

    public VehicleState(CurrentVehicle vehicle) {
        this.vehicle = vehicle;
        // A state with a vehicle is never stolen or not signed in.
        this.stolen = false;
        this.notSignedIn = false;
    }

    public CurrentVehicle getVehicle() {
        return vehicle;
    }

    public boolean isStolen() {
        return stolen;
    }

    public boolean isNotSignedIn() {
        return notSignedIn;
    }
}
