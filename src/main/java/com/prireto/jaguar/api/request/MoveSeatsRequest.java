/*
 * POSTs the SEAT_STATUS parameter as seatStatus to the seats path, after the token body the parent
 * builds. validate makes SEAT_STATUS required.
 */
package com.prireto.jaguar.api.request;

import com.prireto.jaguar.app.models.Operation;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Folds or raises the seats as the SEAT_STATUS list asks.
 */
public class MoveSeatsRequest extends TokenBodyRequest {

    @Override
    protected String getPath() {
        return "vehicles/" + getVin() + "/seats";
    }

    @Override
    protected void fillBody(final JSONObject jsonBody) {
        super.fillBody(jsonBody);
        try {
            // Put directly on the body, rather than through putServiceParameter as the charge
            // requests do.
            jsonBody.put("seatStatus", getParameter2(Operation.Parameter.SEAT_STATUS));
        } catch (final JSONException e) {
            handleBuildError(e);
        }
    }

    @Override
    protected void validate() throws IllegalStateException {
        // The parent's checks run before SEAT_STATUS is required.
        super.validate();
        requireParameter(Operation.Parameter.SEAT_STATUS);
    }
}
