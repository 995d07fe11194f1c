/*
 * POSTs the mailActive flag to the same service configuration path that GetJourneyLogExportRequest
 * reads with a GET, so one address serves both reading and changing the export setting.
 */
package com.prireto.jaguar.api.request;

import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.ServiceConfiguration;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Switches the mailed journey log export on or off (MAIL_ACTIVE).
 */
public class JourneyLogExportRequest extends BodyRequest {

    @Override
    protected String getPath() {
        return "vehicles/" + getVin() + "/serviceConfiguration/" + ServiceConfiguration.SET_JOURNEY_EXPORT;
    }

    @Override
    protected void fillBody(final JSONObject jsonBody) {
        try {
            // Sends whatever object MAIL_ACTIVE holds; a Boolean becomes JSON true or false.
            jsonBody.put("mailActive", getParameter2(Operation.Parameter.MAIL_ACTIVE));
        } catch (final JSONException e) {
            handleBuildError(e);
        }
    }
}
