/*
 * Posts a password grant to the tokens path under the OAuth base address instead of the request
 * address. validate requires both credentials, and the demo reply carries placeholder tokens and a
 * lifetime.
 */
package com.prireto.jaguar.api.request;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.Operation;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in with USERNAME and PASSWORD; the reply holds the access, authorization and refresh tokens.
 */
public class CreateTokensRequest extends BodyRequest {

    @Override
    protected String getPath() {
        // getBaseUrl is overridden below, so this path is added to the OAuth address.
        return "tokens";
    }

    @Override
    protected String getBaseUrl() {
        return preferences.getOAuthUrlAddress(context.getString(R.string.server_oauth_url));
    }

    @Override
    protected void fillBody(final JSONObject jsonBody) {
        try {
            // A fixed grant type, sent in the same body as the username and password that follow
            // it.
            jsonBody.put("grant_type", "password");
            jsonBody.put("username", getParameter2(Operation.Parameter.USERNAME));
            jsonBody.put("password", getParameter2(Operation.Parameter.PASSWORD));
        } catch (final JSONException e) {
            handleBuildError(e);
        }
    }

    @Override
    protected void validate() throws IllegalStateException {
        // The parent's checks run first, and then USERNAME and PASSWORD are required as well.
        super.validate();
        requireParameter(Operation.Parameter.USERNAME);
        requireParameter(Operation.Parameter.PASSWORD);
    }

    @Override
    protected String getDemoResponse() {
        // expires_in is given as a string; read as an OAuth lifetime in seconds, 86400 is one day.
        return "{\"access_token\":\"demo\",\"authorization_token\":\"demo\",\"refresh_token\":\"demo\",\"expires_in\":\"86400\"}";
    }
}
