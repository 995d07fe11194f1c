/*
 * POSTs to the charge profile path. Unlike the other charge profile requests, the service
 * parameter's name comes from the value itself: CHARGE_PROFILE_VALUE must be a MaxSocValue, whose
 * method names the parameter and whose value fills it.
 */
package com.prireto.jaguar.api.request;

import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.ev.MaxSocValue;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets the charge level at which charging stops, once or for good.
 */
public class MaxSocRequest extends TokenBodyRequest {

    @Override
    protected String getPath() {
        return "vehicles/" + getVin() + "/chargeProfile";
    }

    @Override
    protected void fillBody(final JSONObject jsonBody) {
        super.fillBody(jsonBody);
        try {
            // A value of any other type throws ClassCastException, which the JSONException handler
            // does not catch.
            final MaxSocValue maxSoc = (MaxSocValue) getParameter2(Operation.Parameter.CHARGE_PROFILE_VALUE);
            putServiceParameter(jsonBody, maxSoc.getMethod(), maxSoc.getValue());
        } catch (final JSONException e) {
            handleBuildError(e);
        }
    }
}
