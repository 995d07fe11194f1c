/*
 * Posts a refresh_token grant to the OAuth server's tokens endpoint, trading the REFRESH_TOKEN
 * parameter for a new set of tokens.
 */
package com.prireto.jaguar.api.request;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.Operation;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Trades the REFRESH_TOKEN for new tokens.
 */
public class RefreshTokenRequest extends BodyRequest {

    @Override
    protected String getPath() {
        return "tokens";
    }

    @Override
    protected String getBaseUrl() {
        return preferences.getOAuthUrlAddress(context.getString(R.string.server_oauth_url));
    }

    @Override
    protected void fillBody(final JSONObject jsonBody) {
        // The parent fillBody is not called, so the body holds only these two grant fields and no
        // vehicle token.
        try {
            jsonBody.put("grant_type", "refresh_token");
            jsonBody.put("refresh_token", getParameter2(Operation.Parameter.REFRESH_TOKEN));
        } catch (final JSONException e) {
            handleBuildError(e);
        }
    }

    @Override
    protected String getDemoResponse() {
        // The demo reply has the same four fields as a real one, with a lifetime of 86400 seconds,
        // one day.
        return "{\"access_token\":\"demo\",\"authorization_token\":\"demo\",\"refresh_token\":\"demo\",\"expires_in\":\"86400\"}";
    }
}
