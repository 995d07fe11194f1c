package com.prireto.jaguar.api.request;

import android.location.Location;
import com.prireto.jaguar.app.models.Operation;

/**
 * Finds the address of a position (LOCATION), in the given LANGUAGE.
 */
public class ReverseGeocodeRequest extends VehicleRequest {

    @Override
    protected String getPath() {
        final Location location = (Location) getParameter2(Operation.Parameter.LOCATION);
        // Coordinates go as double text: 51.5 and -0.12 with language en give
        // geocode/reverse/51.5/-0.12/en.
        return "geocode/reverse/" + location.getLatitude() + "/" + location.getLongitude() + "/" + getParameter2(Operation.Parameter.LANGUAGE);
    }
}
