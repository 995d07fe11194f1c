package com.prireto.jaguar.feature.fuel;

import jlr.sharedlib.model.CurrentVehicle;

/**
 * Shows the fuel level on the fuel screen's gauge.
 */
final class FuelRangeUpdate {
    private FuelRangeUpdate() {
    }

    /**
     * Shows the vehicle captured here, even if a newer one arrives before the runnable runs.
     */
    static Runnable create(FuelActivity activity, CurrentVehicle vehicle) {
        return () -> {
            // A screen destroyed before the delay ends has no gauge left to show it.
            if (!activity.isDestroyed()) {
                activity.updateFuelLevel(vehicle);
            }
        };
    }
}
