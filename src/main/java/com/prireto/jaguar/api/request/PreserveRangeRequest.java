/*
 * Posts the climate-or-range priority to the same preconditioning endpoint the stop request uses,
 * as the token plus one PRIORITY_SETTING service parameter.
 */
package com.prireto.jaguar.api.request;

import com.prireto.jaguar.app.models.Operation;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets whether climate or range has priority when preconditioning.
 */
public class PreserveRangeRequest extends TokenBodyRequest {

    @Override
    protected String getPath() {
        return "vehicles/" + getVin() + "/preconditioning";
    }

    @Override
    protected void fillBody(final JSONObject jsonBody) {
        super.fillBody(jsonBody);
        try {
            // Whatever object the operation holds is turned into text by putServiceParameter
            // through String.valueOf.
            putServiceParameter(jsonBody, "PRIORITY_SETTING", getParameter2(Operation.Parameter.PRIORITY_SETTING));
        } catch (final JSONException e) {
            handleBuildError(e);
        }
    }
}
