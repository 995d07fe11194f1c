/*
 * POSTs the ids of the chosen journeys, as a JSON array under trips, to the vehicle's trips export
 * path.
 */
package com.prireto.jaguar.api.request;

import com.prireto.jaguar.app.models.Operation;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mails the chosen journeys (TRIPS, their ids) to the user.
 */
public class ExportTripsRequest extends BodyRequest {

    @Override
    protected String getPath() {
        return "vehicles/" + getVin() + "/trips/export";
    }

    @Override
    protected void fillBody(final JSONObject jsonBody) {
        try {
            final JSONArray trips = new JSONArray();
            // TRIPS must hold a long[]. Any other type throws ClassCastException, which the
            // JSONException handler does not catch. For example, {3, 7} becomes {"trips":[3,7]}.
            for (long tripId : (long[]) getParameter2(Operation.Parameter.TRIPS)) {
                trips.put(tripId);
            }
            jsonBody.put("trips", trips);
        } catch (final JSONException e) {
            handleBuildError(e);
        }
    }
}
