/*
 * Builds the watch's remote climate state from the target temperature in preferences, the global
 * temperature unit setting, and the vehicle's running flag and remaining time.
 */
package com.prireto.jaguar.app.wear;

import android.support.annotation.NonNull;

import com.prireto.jaguar.app.models.UserPreferences;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.network.model.VehicleStatus;

import jlr.sharedlib.model.VehicleRemoteClimateControlState;

public class ClimateControlMapper {

    private ClimateControlMapper() {
        throw new AssertionError("No instances.");
    }

    @NonNull
    static VehicleRemoteClimateControlState buildClimateState(@NonNull IPreferences prefs, @NonNull VehicleStatus status) {
        // Fahrenheit only when the unit format equals "F" exactly; every other value, including
        // "f", reports Celsius.
        final boolean isFahrenheit = UserPreferences.getTemperatureUnitFormat().equals("F");
        final float targetTemperature = prefs.getSelectedTargetTemperatureValue();
        final boolean isOn = status.isClimateRunning();
        final int duration = status.getClimateRemainingTime();

        return new VehicleRemoteClimateControlState(targetTemperature, isFahrenheit, isOn, duration);
    }
}
