/*
 * Posts the INVALIDATE_TOKENS parameter as the tokens field to the signed-in user's revoketokens
 * endpoint; no vehicle token is added.
 */
package com.prireto.jaguar.api.request;

import com.prireto.jaguar.app.models.Operation;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Revokes the listed tokens of the user (INVALIDATE_TOKENS).
 */
public class RevokeTokensRequest extends BodyRequest {

    @Override
    protected String getPath() {
        return "users/" + preferences.getUserId() + "/revoketokens";
    }

    @Override
    protected void fillBody(final JSONObject jsonBody) {
        try {
            // The parameter object is put as it is, so its JSON shape is whatever the caller
            // stored.
            jsonBody.put("tokens", getParameter2(Operation.Parameter.INVALIDATE_TOKENS));
        } catch (final JSONException e) {
            handleBuildError(e);
        }
    }
}
