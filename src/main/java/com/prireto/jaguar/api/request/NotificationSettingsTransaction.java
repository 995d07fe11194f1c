/*
 * Sends a vehicle's notification preferences. The body text is the preferences model's own JSON,
 * so fillBody has nothing to add. A 202 reply counts as success besides whatever the superclass
 * accepts, and demo mode returns empty text.
 */
package com.prireto.jaguar.api.request;

import com.prireto.jaguar.app.models.NotificationPrefs;
import com.prireto.jaguar.app.models.Operation;
import com.squareup.okhttp.Headers;

import org.json.JSONObject;

public class NotificationSettingsTransaction extends BodyRequest {

    @Override protected String getPath() {
        return "notifications/settings/" + getVin();
    }

    @Override
    protected void addHeaders(Headers.Builder headers) {
        super.addHeaders(headers);
        setHeader(headers,"Content-Type","application/vnd.cyvovel.com.if9.NotificationSettings-v1+json");
    }

    @Override protected String getRequestBody() {
        // The body comes straight from the model's toJson; validate does not require this
        // parameter.
        return ((NotificationPrefs)getParameter2(Operation.Parameter.NOTIFICATION_PREFS)).toJson();
    }

    @Override
    protected void fillBody(final JSONObject jsonBody) {

    }

    @Override protected String getDemoResponse() {
        return "";
    }

    @Override
    protected boolean isSuccessStatus(int statusCode) {
        // 202 is accepted outright; any other code falls back to the superclass rule.
        return statusCode == 202  ? true : super.isSuccessStatus(statusCode);
    }
}
