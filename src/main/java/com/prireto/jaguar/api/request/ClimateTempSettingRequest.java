package com.prireto.jaguar.api.request;

/**
 * Reads the climate target temperature the vehicle holds.
 */
public class ClimateTempSettingRequest extends VehicleRequest {

    @Override
    protected String getPath() {
        // A GET below the default request address, for the VIN getVin picks.
        return "vehicles/" + getVin() + "/settings/ClimateControlRccTargetTemp";
    }
}
