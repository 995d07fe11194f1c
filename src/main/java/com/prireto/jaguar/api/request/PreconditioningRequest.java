/*
 * POSTs a FUEL_FIRED_HEATER_SETTING service parameter to the preconditioning path, which
 * PreconditioningStartRequest also uses. The two differ only in the service parameters they put in
 * the body.
 */
package com.prireto.jaguar.api.request;

import com.prireto.jaguar.app.models.Operation;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Enables or disables the fuel fired heater for preconditioning.
 */
public class PreconditioningRequest extends TokenBodyRequest {

    @Override
    protected String getPath() {
        return "vehicles/" + getVin() + "/preconditioning";
    }

    @Override
    protected void fillBody(final JSONObject jsonBody) {
        // The parent's part of the body goes in before the heater setting.
        super.fillBody(jsonBody);
        try {
            putServiceParameter(jsonBody, "FUEL_FIRED_HEATER_SETTING", getParameter2(Operation.Parameter.FUEL_FIRED_HEATER_SETTING));
        } catch (final JSONException e) {
            handleBuildError(e);
        }
    }
}
