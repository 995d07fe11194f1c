package com.prireto.jaguar.api.request;

import com.prireto.jaguar.app.models.Operation;

/**
 * Reads the hourly forecast for a weather location key (LOCATION_ID).
 */
public class AccuWeatherRequest extends VehicleRequest {

    @Override
    protected String getPath() {
        // Uses the default request address; only the path names the location key.
        return "weather/forecasts/" + getParameter2(Operation.Parameter.LOCATION_ID);
    }
}
