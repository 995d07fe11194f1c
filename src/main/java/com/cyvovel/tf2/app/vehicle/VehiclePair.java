/*
 * Holds two Vehicle references set once at construction and returned by getFirst and getSecond;
 * nothing stops either being null.
 */
package com.cyvovel.tf2.app.vehicle;

import com.prireto.jaguar.app.models.Vehicle;

public class VehiclePair {
    private Vehicle first;
    private Vehicle second;

    public VehiclePair(Vehicle first, Vehicle second) {
        this.first = first;
        this.second = second;
    }

    public Vehicle getFirst() {
        return first;
    }

    public Vehicle getSecond() {
        return second;
    }
}
