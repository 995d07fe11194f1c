package com.prireto.jaguar.api.request;

import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.Trip;

/**
 * Reads one page of a journey's route points (TRIP, PAGE_SIZE, PAGE).
 */
public class TripRouteRequest extends VehicleRequest {

    @Override
    protected String getPath() {
        // Both paging values go into the query as given, e.g. pageSize=50&page=2.
        return "vehicles/" + getVin() + "/trips/" + ((Trip) getParameter2(Operation.Parameter.TRIP)).id + "/route?pageSize=" + getParameter2(Operation.Parameter.PAGE_SIZE) + "&page=" + getParameter2(Operation.Parameter.PAGE);
    }
}
