/*
 * Fetches the vehicle's last parked position, or reads the bundled position resource in demo mode.
 */
package com.prireto.jaguar.api.request;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.util.ResourceLoader;

/**
 * Reads where the vehicle was last parked.
 */
public class VehiclePositionRequest extends VehicleRequest {

    @Override
    protected String getPath() {
        return "vehicles/" + getVin() + "/position";
    }

    @Override
    protected String getDemoResponse() {
        return ResourceLoader.readRawResource(context, R.raw.vehicle_position);
    }
}
