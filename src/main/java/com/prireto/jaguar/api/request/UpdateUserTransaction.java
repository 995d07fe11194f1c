/*
 * Sends a user's data to a path named by that data's userId. The body text is the model's own
 * JSON, so fillBody has nothing to add, and demo mode returns empty text.
 */
package com.prireto.jaguar.api.request;

import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.UserData;
import com.squareup.okhttp.Headers;

import org.json.JSONObject;

public class UpdateUserTransaction extends BodyRequest {

    @Override protected String getPath() {
        // Path and body both read the USER_DATA parameter, which validate does not require here.
        return "users/" + ((UserData) getParameter2(Operation.Parameter.USER_DATA)).userId;
    }

    @Override
    protected void addHeaders(Headers.Builder headers) {
        super.addHeaders(headers);
        setHeader(headers,"Content-Type","application/vnd.cyvovel.ngtp.if9.User-v3+json");
    }

    @Override
    protected String getRequestBody() {
        return ((UserData) getParameter2(Operation.Parameter.USER_DATA)).toJson();
    }

    @Override
    protected void fillBody(final JSONObject jsonBody) {

    }

    @Override
    protected String getDemoResponse() {
        return "";
    }
}
