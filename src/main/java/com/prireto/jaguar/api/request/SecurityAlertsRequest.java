/*
 * Posts the mail and SMS alert flags to the vehicle's security-alert service configuration; it
 * extends BodyRequest directly, so no token goes in the body.
 */
package com.prireto.jaguar.api.request;

import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.ServiceConfiguration;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Switches security alerts by mail and by text message on or off.
 */
public class SecurityAlertsRequest extends BodyRequest {

    @Override
    protected String getPath() {
        // ServiceConfigurationRequest reads this same path, so changing the constant moves both
        // the read and the write.
        return "vehicles/" + getVin() + "/serviceConfiguration/" + ServiceConfiguration.SECURITY_ALERTS;
    }

    @Override
    protected void fillBody(final JSONObject jsonBody) {
        try {
            jsonBody.put("mailActive", getParameter2(Operation.Parameter.MAIL_ACTIVE));
            jsonBody.put("smsActive", getParameter2(Operation.Parameter.SMS_ACTIVE));
        } catch (final JSONException e) {
            handleBuildError(e);
        }
    }
}
