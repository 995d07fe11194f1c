/*
 * POSTs the new PIN and the token to the user's pin path. The user id comes from preferences, so
 * it must be stored before the request is prepared.
 */
package com.prireto.jaguar.api.request;

import com.prireto.jaguar.app.models.Operation;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets a new PIN (PIN_CODE), with the token the security answers gave.
 */
public class ChangePinRequest extends BodyRequest {

    @Override
    protected String getPath() {
        return "users/" + preferences.getUserId() + "/pin";
    }

    @Override
    protected void fillBody(final JSONObject jsonBody) {
        try {
            jsonBody.put("pin", getParameter2(Operation.Parameter.PIN_CODE));
            jsonBody.put("token", getParameter2(Operation.Parameter.TOKEN));
        } catch (final JSONException e) {
            // handleBuildError rethrows as IllegalStateException, which ends the send before
            // anything is posted.
            handleBuildError(e);
        }
    }
}
