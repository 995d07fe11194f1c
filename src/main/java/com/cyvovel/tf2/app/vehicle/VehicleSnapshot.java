/*
 * Bundles a VehicleStatus and a VehicleAttributes into one object returned through plain getters.
 */
package com.cyvovel.tf2.app.vehicle;

import com.prireto.jaguar.app.models.VehicleAttributes;
import com.prireto.jaguar.app.models.VehicleStatus;

/**
 * Vehicle snapshot.
 *
 */
public class VehicleSnapshot {
    /**
     * Package-visible and not final, so same-package code can replace either part after
     * construction.
     */
    VehicleStatus status;
    VehicleAttributes attributes;

    public VehicleSnapshot(VehicleStatus status, VehicleAttributes attributes) {
        this.status = status;
        this.attributes = attributes;
    }

    public VehicleStatus getStatus() {
        return status;
    }

    public VehicleAttributes getAttributes() {
        return attributes;
    }
}
