/*
 * POSTs to the charge profile path. The body is started by TokenBodyRequest and then extended with
 * a CHARGE_NOW_SETTING service parameter taken from CHARGE_PROFILE_VALUE.
 */
package com.prireto.jaguar.api.request;

import com.prireto.jaguar.app.models.Operation;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts or stops charging now, outside the charge profile.
 */
public class ChargeNowRequest extends TokenBodyRequest {

    @Override
    protected String getPath() {
        return "vehicles/" + getVin() + "/chargeProfile";
    }

    @Override
    protected void fillBody(final JSONObject jsonBody) {
        // Called first, so whatever the parent puts in the body is there before the service
        // parameter is added.
        super.fillBody(jsonBody);
        try {
            putServiceParameter(jsonBody, "CHARGE_NOW_SETTING", getParameter2(Operation.Parameter.CHARGE_PROFILE_VALUE));
        } catch (final JSONException e) {
            handleBuildError(e);
        }
    }
}
