/*
 * Writes a single vehicle setting, the climate target temperature, to the settings path as a key,
 * value and applied flag. Both 200 and 204 count as success, and demo mode returns empty text.
 */
package com.prireto.jaguar.api.request;

import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.util.CountryUtils;
import com.squareup.okhttp.Headers;

import org.json.JSONException;
import org.json.JSONObject;

public class ClimateTempTransaction extends BodyRequest {

    @Override protected String getPath() {
        return "vehicles/" + getVin() + "/settings";
    }

    @Override protected void addHeaders(Headers.Builder headers) {
        super.addHeaders(headers);
    }

    @Override protected void fillBody(final JSONObject settingsTarget) {
        try {
            settingsTarget.put("key", "ClimateControlRccTargetTemp");
            // The float is rounded to the nearest whole number and sent as a string, e.g. 21.5
            // becomes "22" and 21.4 becomes "21".
            float rcctargettemp = (Float) getParameter2(Operation.Parameter.TARGET_TEMP);
            settingsTarget.put("value", "" + Math.round(rcctargettemp));
            settingsTarget.put("applied", true);
        } catch (final JSONException e) {
            // Errors are only logged here, so the body may be sent partly filled.
            CountryUtils.logException(e);
        }
    }

    @Override protected boolean isSuccessStatus(int statusCode) {
        // A bodiless 204 reply is accepted alongside 200.
        return statusCode == 200 || statusCode == 204;
    }

    @Override protected String getDemoResponse() {
        return "";
    }
}
