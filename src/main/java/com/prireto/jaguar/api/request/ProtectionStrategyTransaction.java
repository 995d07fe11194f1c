/*
 * Posts a protection-strategy switch to the vehicle's prov endpoint: the token from the parent
 * body, then the command key fixed at construction and the ACTIVE flag. Subclasses pick a strategy
 * only by the key they pass in.
 */
package com.prireto.jaguar.api.request;

import com.prireto.jaguar.app.models.Operation;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Switches one of the vehicle's protection strategies on or off (ACTIVE), by its command key.
 */
public class ProtectionStrategyTransaction extends TokenBodyRequest {

    /**
     * Sent unchanged as serviceCommand; set once per instance.
     */
    private final String serviceCommand;

    public ProtectionStrategyTransaction(final String serviceCommand) {
        this.serviceCommand = serviceCommand;
    }

    @Override
    protected String getPath() {
        return "vehicles/" + getVin() + "/prov";
    }

    @Override
    protected void fillBody(final JSONObject jsonBody) {
        super.fillBody(jsonBody);
        try {
            jsonBody.put("serviceCommand", serviceCommand);
            jsonBody.put("active", getParameter2(Operation.Parameter.ACTIVE));
        } catch (final JSONException e) {
            handleBuildError(e);
        }
    }
}
