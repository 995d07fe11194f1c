/*
 * Posts a user's security answers together with a PIN, password and auth token. The path is built
 * from the stored login name. Only the password is required by validate; the other fields are put
 * as they are.
 */
package com.prireto.jaguar.api.request;

import com.prireto.jaguar.app.models.Operation;
import com.squareup.okhttp.Headers;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityAnswersTransaction extends BodyRequest {

    @Override
    protected void fillBody (final JSONObject jsonBody) {
        try {
            // With org.json, putting a null value removes the key, so any of these parameters that
            // is not set is simply absent from the body.
            jsonBody.put("pin", getParameter2(Operation.Parameter.PIN_CODE));
            jsonBody.put("password",getParameter2(Operation.Parameter.PASSWORD));
            jsonBody.put("authToken", getParameter2(Operation.Parameter.AUTH_TOKEN));
            jsonBody.put("answers",getParameter2(Operation.Parameter.ANSWERS));

        }
         catch (final JSONException e) {handleBuildError(e);}}


        @Override
    protected void addHeaders( final Headers.Builder headers) {
            super.addHeaders( headers );

    }

    @Override
    protected String getPath() {
        return "users/" + preferences.getUserLoginNameOrEmpty() + "/answers";
    }

    @Override
    protected void validate() throws IllegalStateException {
        super.validate();
        // Runs after the superclass checks, so a base-level failure is reported first.
        requireParameter(Operation.Parameter.PASSWORD);
    }
}
