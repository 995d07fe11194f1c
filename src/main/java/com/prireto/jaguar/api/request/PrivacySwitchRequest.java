package com.prireto.jaguar.api.request;

import com.prireto.jaguar.app.models.Operation;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Switches journey logging off for privacy, or on again (ACTIVE).
 */
public class PrivacySwitchRequest extends ProtectionStrategyTransaction {

    public PrivacySwitchRequest() {
        super("privacySwitch_journeyLog");
    }

    @Override
    protected void fillBody(final JSONObject jsonBody) {
        super.fillBody(jsonBody);
        try {
            // The switch may be bounded by a start and an end time.
            jsonBody.putOpt("startTime", getParameter2(Operation.Parameter.START_TIME));
            // putOpt leaves a key out when its value is null, so either time bound, or both, may
            // be missing.
            jsonBody.putOpt("endTime", getParameter2(Operation.Parameter.END_TIME));
        } catch (final JSONException e) {
            handleBuildError(e);
        }
    }
}
