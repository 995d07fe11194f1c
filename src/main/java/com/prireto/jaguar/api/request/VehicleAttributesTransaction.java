/*
 * Updates a vehicle's nickname and registration number on its attributes path. 204 counts as
 * success besides the superclass rule, and demo mode returns empty text.
 */
package com.prireto.jaguar.api.request;

import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.util.CountryUtils;
import com.squareup.okhttp.Headers;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleAttributesTransaction extends BodyRequest {

    @Override protected String getPath() {
        return "vehicles/" + getVin() + "/attributes";
    }

    @Override
    protected void addHeaders(Headers.Builder headers) {
        super.addHeaders(headers);
    }

    @Override
    protected void fillBody(final JSONObject settingsTarget) {
        try {
            // A null parameter drops its key, so setting only a nickname sends just {"nickname":
            // ...}.
            settingsTarget.put("nickname", getParameter2(Operation.Parameter.NICKNAME));
            settingsTarget.put("registrationNumber", getParameter2(Operation.Parameter.REGISTRATION_NUMBER));
        }
        catch (final JSONException e) {
            // Only logged, so a failed put leaves the body partly filled.
            CountryUtils.logException(e);
        }
    }


    @Override
    protected boolean isSuccessStatus(int statusCode) {
        // Accepts a bodiless 204 reply on top of the superclass's accepted codes.
        return statusCode == 204 ? true : super.isSuccessStatus(statusCode);
    }

    @Override
    protected String getDemoResponse() {
        return "";
    }
}
