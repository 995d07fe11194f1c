/*
 * Fetches one journey by the id of the Trip held in TRIP, on the same path the delete request
 * uses.
 */
package com.prireto.jaguar.api.request;

import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.Trip;

/**
 * Reads one journey (TRIP).
 */
public class TripRequest extends VehicleRequest {

    @Override
    protected String getPath() {
        return "vehicles/" + getVin() + "/trips/" + ((Trip) getParameter2(Operation.Parameter.TRIP)).id;
    }
}
