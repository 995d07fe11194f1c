/*
 * Pairs an active flag with a string; the transaction dispatcher posts it sticky with true and the
 * vehicle VIN.
 */
package com.cyvovel.tf2.events;

public class VehicleHealthEvent {
    private boolean isActive;
    private String data;

    public VehicleHealthEvent(boolean isActive, String data) {
        this.isActive = isActive;
        this.data = data;
    }

    public boolean isActive() {
        return isActive;
    }

    public String getData() {
        return data;
    }
}
