package com.prireto.jaguar.api.request;

import android.location.Location;
import com.prireto.jaguar.app.models.Operation;

/**
 * Finds the weather service's key for a position (LOCATION).
 */
public class WeatherLocationKeyRequest extends VehicleRequest {

    @Override
    protected String getPath() {
        final Location location = (Location) getParameter2(Operation.Parameter.LOCATION);
        // Latitude and longitude go as one comma-joined q value, e.g. q=51.5,-0.12.
        return "weather/locations?q=" + location.getLatitude() + "," + location.getLongitude();
    }
}
