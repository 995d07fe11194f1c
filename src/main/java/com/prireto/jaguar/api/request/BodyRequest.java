/*
 * Turns the GET of BaseRequest into a POST. prepare still builds the address and headers, then
 * sendRequest posts a JSON object that starts empty and that subclasses fill in fillBody.
 */
package com.prireto.jaguar.api.request;

import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONObject;

/**
 * A POST whose JSON body the subclass fills.
 */
public abstract class BodyRequest extends BaseRequest {

    /**
     * Empty by default, so a subclass that does not override it posts {}.
     */
    protected void fillBody(final JSONObject jsonBody) {
    }

    @Override
    protected String getRequestBody() {
        final JSONObject jsonBody = new JSONObject();
        fillBody(jsonBody);
        return jsonBody.toString();
    }

    @Override
    protected Response sendRequest() throws IOException {
        return configuration.post(uri, headers.build(), getRequestBody());
    }
}
