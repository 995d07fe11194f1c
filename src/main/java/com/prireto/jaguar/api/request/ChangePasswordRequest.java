/*
 * POSTs the new password and the reset token to the signed-in user's password path. The user id is
 * read from preferences while the address is built.
 */
package com.prireto.jaguar.api.request;

import com.prireto.jaguar.app.models.Operation;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets a new password (PASSWORD), with the token the security answers gave.
 */
public class ChangePasswordRequest extends BodyRequest {

    @Override
    protected String getPath() {
        return "users/" + preferences.getUserId() + "/password";
    }

    @Override
    protected void fillBody(final JSONObject jsonBody) {
        try {
            jsonBody.put("password", getParameter2(Operation.Parameter.PASSWORD));
            jsonBody.put("token", getParameter2(Operation.Parameter.TOKEN));
        } catch (final JSONException e) {
            // handleBuildError throws IllegalStateException, and the body is built before
            // configuration.post is called, so a failure here means nothing is posted.
            handleBuildError(e);
        }
    }
}
