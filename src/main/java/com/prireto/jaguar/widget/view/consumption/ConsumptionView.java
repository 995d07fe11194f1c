package com.prireto.jaguar.widget.view.consumption;

import com.prireto.jaguar.app.models.ev.ElectricVehicle;

/**
 * Shows what an electric or hybrid vehicle has left: charge, fuel, range and odometer.
 */
public interface ConsumptionView {
    void hide();

    void show();

    /**
     * All figures refresh in one call, from the vehicle and the odometer passed.
     */
    void update(ElectricVehicle electricVehicle, int odometer);
}
