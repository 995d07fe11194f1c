/*
 * Deletes one journey: the path names the id of the Trip held in TRIP, and sendRequest replaces
 * the parent's call with an HTTP DELETE.
 */
package com.prireto.jaguar.api.request;

import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.Trip;
import com.squareup.okhttp.Response;
import java.io.IOException;

/**
 * Deletes one journey (TRIP).
 */
public class TripDetailRequest extends VehicleRequest {

    @Override
    protected String getPath() {
        return "vehicles/" + getVin() + "/trips/" + ((Trip) getParameter2(Operation.Parameter.TRIP)).id;
    }

    @Override
    protected Response sendRequest() throws IOException {
        // Sent with the URI and headers only, with no body.
        return configuration.delete2(uri, headers.build());
    }
}
