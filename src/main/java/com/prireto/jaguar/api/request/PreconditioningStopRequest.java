/*
 * Builds the POST that stops cabin preconditioning: the token from the parent body goes in first,
 * then one service parameter tells the preconditioning endpoint to stop.
 */
package com.prireto.jaguar.api.request;

import com.prireto.jaguar.app.models.Operation;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stops preconditioning the cabin.
 */
public class PreconditioningStopRequest extends TokenBodyRequest {

    @Override
    protected String getPath() {
        return "vehicles/" + getVin() + "/preconditioning";
    }

    @Override
    protected void fillBody(final JSONObject jsonBody) {
        super.fillBody(jsonBody);
        try {
            // Appends {"key":"PRECONDITIONING","value":"STOP"} to the serviceParameters list.
            putServiceParameter(jsonBody, "PRECONDITIONING", "STOP");
        } catch (final JSONException e) {
            handleBuildError(e);
        }
    }
}
