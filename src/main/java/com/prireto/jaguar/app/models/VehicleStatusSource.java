/*
 * Read-only view of a vehicle's status: fuel level, odometer and range in kilometres and miles,
 * named state values, active alerts for a given engine type, climate settings, the VIN and the
 * last update time.
 */
package com.prireto.jaguar.app.models;

import com.prireto.jaguar.app.models.interfaces.IAlert;

import java.util.Date;
import java.util.List;

public interface VehicleStatusSource {

    float getFuelLevel();

    int getOdometerInKm();

    int getOdometerInMiles();

    int getRangeInKm();

    int getRangeInMiles();

    String getStateValue(String name);

    boolean isStateValueEqualTo(String name, String value);

    List<IAlert> getActiveAlerts(EngineType engineType);

    VehicleStatus.FFHSettingState getFFHSetting();

    VehicleStatus.PrioritySettingState getPrioritizeSetting();

    VehicleStatus getVehicleStatus();

    String getVin();

    Date getLastUpdated();

    boolean isRemoteClimateRunning();
}
