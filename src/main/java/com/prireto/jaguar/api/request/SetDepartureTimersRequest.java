/*
 * Deletes departure timers through the chargeProfile endpoint, sending only each timer's
 * timerIndex under deleteDepartureTimers.timerIndexes, after the token.
 */
package com.prireto.jaguar.api.request;

import com.prireto.jaguar.app.models.DepartureTimers;
import com.prireto.jaguar.app.models.Operation;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes the listed departure timers, named by their indexes.
 */
public class SetDepartureTimersRequest extends TokenBodyRequest {

    @Override
    protected String getPath() {
        return "vehicles/" + getVin() + "/chargeProfile";
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void fillBody(final JSONObject jsonBody) {
        super.fillBody(jsonBody);
        try {
            final JSONArray indexes = new JSONArray();
            // CHARGE_PROFILE_VALUE must hold a List of timers here, where the Gson request holds a
            // single timer; the cast is unchecked.
            for (DepartureTimers.DepartureTimer timer : (List<DepartureTimers.DepartureTimer>) getParameter2(Operation.Parameter.CHARGE_PROFILE_VALUE)) {
                indexes.put(timer.timerIndex);
            }
            // Timers with indexes 1 and 3 give {"timerIndexes":[1,3]}; an empty list sends an
            // empty array.
            jsonBody.put("deleteDepartureTimers", new JSONObject().put("timerIndexes", indexes));
        } catch (final JSONException e) {
            handleBuildError(e);
        }
    }
}
