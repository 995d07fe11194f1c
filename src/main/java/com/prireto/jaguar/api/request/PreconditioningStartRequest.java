/*
 * POSTs PRECONDITIONING set to START to the preconditioning path, and adds
 * TARGET_TEMPERATURE_CELSIUS only when the operation carries that parameter.
 */
package com.prireto.jaguar.api.request;

import com.prireto.jaguar.app.models.Operation;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts preconditioning the cabin; an electric vehicle gets the target temperature in tenths of a degree.
 */
public class PreconditioningStartRequest extends TokenBodyRequest {

    @Override
    protected String getPath() {
        return "vehicles/" + getVin() + "/preconditioning";
    }

    @Override
    protected void fillBody(final JSONObject jsonBody) {
        super.fillBody(jsonBody);
        try {
            putServiceParameter(jsonBody, "PRECONDITIONING", "START");
            // Without the parameter, the body holds only the START service parameter. No
            // conversion happens here, so a value meant as tenths, such as 215 for 21.5 degrees,
            // must already be scaled by the caller.
            if (operation.hasParameter(Operation.Parameter.TARGET_TEMPERATURE_CELSIUS)) {
                putServiceParameter(jsonBody, "TARGET_TEMPERATURE_CELSIUS", getParameter2(Operation.Parameter.TARGET_TEMPERATURE_CELSIUS));
            }
        } catch (final JSONException e) {
            handleBuildError(e);
        }
    }
}
