/*
 * Posts one departure timer to the vehicle's chargeProfile endpoint: Gson turns the timer into
 * JSON, which goes as a one-element timers list under departureTimerSetting, next to the token.
 */
package com.prireto.jaguar.api.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.prireto.jaguar.app.models.DepartureTimers;
import com.prireto.jaguar.app.models.Operation;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates or changes one departure timer; the timer goes as its exposed JSON fields.
 */
public class SetDepartureTimersGsonRequest extends TokenBodyRequest {

    @Override
    protected String getPath() {
        return "vehicles/" + getVin() + "/chargeProfile";
    }

    @Override
    protected void fillBody(final JSONObject jsonBody) {
        super.fillBody(jsonBody);
        try {
            final DepartureTimers.DepartureTimer timer = (DepartureTimers.DepartureTimer) getParameter2(Operation.Parameter.CHARGE_PROFILE_VALUE);
            // Only fields marked @Expose are written, so a timer field without it is left out of
            // the request.
            final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            // Gson's string is parsed back into a JSONObject so it nests as an object, not a
            // quoted string.
            final JSONArray timers = new JSONArray().put(new JSONObject(gson.toJson(timer)));
            // Result: {"token":…,"departureTimerSetting":{"timers":[{…}]}}.
            jsonBody.put("departureTimerSetting", new JSONObject().put("timers", timers));
        } catch (final JSONException e) {
            handleBuildError(e);
        }
    }
}
