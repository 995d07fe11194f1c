package com.prireto.jaguar.api.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provisions the vehicle for remote climate, with the token of the service mode PIN check.
 */
public class ProvStep extends TokenBodyRequest {

    @Override
    protected String getPath() {
        return "vehicles/" + getVin() + "/prov";
    }

    @Override
    protected void fillBody(final JSONObject jsonBody) {
        super.fillBody(jsonBody);
        try {
            // A fixed command key on the /prov path the protection strategies use; no "active"
            // flag is sent.
            jsonBody.put("serviceCommand", "provisioning");
        } catch (final JSONException e) {
            handleBuildError(e);
        }
    }
}
