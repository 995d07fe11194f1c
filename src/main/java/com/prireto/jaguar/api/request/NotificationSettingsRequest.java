package com.prireto.jaguar.api.request;

/**
 * Reads which notifications the vehicle sends.
 */
public class NotificationSettingsRequest extends VehicleRequest {

    @Override
    protected String getPath() {
        // Unlike the vehicles paths, the VIN comes last here.
        return "notifications/settings/" + getVin();
    }
}
