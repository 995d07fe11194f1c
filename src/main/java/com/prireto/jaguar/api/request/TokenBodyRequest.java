package com.prireto.jaguar.api.request;

import com.prireto.jaguar.app.models.Operation;
import com.squareup.okhttp.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A POST for a vehicle service, carrying the token of the PIN check; the reply is the service's
 * status.
 */
public abstract class TokenBodyRequest extends BodyRequest {

    @Override
    protected void addHeaders(final Headers.Builder headers) {
        super.addHeaders(headers);
        // Every subclass body must keep this shape: the token, plus any serviceParameters.
        setHeader(headers, "Accept", "application/vnd.cyvovel.ngtp.if9.ServiceStatus-v4+json");
        setHeader(headers, "Content-Type", "application/vnd.cyvovel.ngtp.if9.StartServiceConfiguration-v2+json");
    }

    @Override
    protected void fillBody(final JSONObject jsonBody) {
        try {
            // Subclasses call this first, so every service body carries the TOKEN that the PIN
            // check set.
            jsonBody.put("token", getParameter2(Operation.Parameter.TOKEN));
        } catch (final JSONException e) {
            handleBuildError(e);
        }
    }

    /** Adds {"key":key,"value":value} to the body's list of service parameters. */
    protected void putServiceParameter(final JSONObject jsonBody, final String key, final Object value) throws JSONException {
        // Entries are appended to any existing list, so START then TARGET_TEMPERATURE_CELSIUS give
        // two entries in that order; values go as strings.
        final JSONArray parameters = jsonBody.optJSONArray("serviceParameters");
        jsonBody.put("serviceParameters", (parameters != null ? parameters : new JSONArray())
                .put(new JSONObject().put("key", key).put("value", String.valueOf(value))));
    }
}
