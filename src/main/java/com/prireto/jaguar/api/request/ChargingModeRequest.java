/*
 * POSTs to the same charge profile path as ChargeNowRequest and differs from it only in the
 * service parameter name, CHARGING_MODE_CHOICE, whose value comes from CHARGE_PROFILE_VALUE.
 */
package com.prireto.jaguar.api.request;

import com.prireto.jaguar.app.models.Operation;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chooses how the vehicle charges (immediately or timed).
 */
public class ChargingModeRequest extends TokenBodyRequest {

    @Override
    protected String getPath() {
        return "vehicles/" + getVin() + "/chargeProfile";
    }

    @Override
    protected void fillBody(final JSONObject jsonBody) {
        // The parent fills its part of the body first, and the mode choice is added after it.
        super.fillBody(jsonBody);
        try {
            putServiceParameter(jsonBody, "CHARGING_MODE_CHOICE", getParameter2(Operation.Parameter.CHARGE_PROFILE_VALUE));
        } catch (final JSONException e) {
            handleBuildError(e);
        }
    }
}
