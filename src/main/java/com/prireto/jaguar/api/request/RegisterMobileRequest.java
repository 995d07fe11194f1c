/*
 * Posts the stored access and authorization tokens and the device ID to the registration server,
 * under the login name's clients path; a 200 or a 204 counts as success.
 */
package com.prireto.jaguar.api.request;

import android.net.Uri;
import com.jaguar.incontrolremote.ch.R;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers this device as a client of the signed-in user, with the tokens it holds.
 */
public class RegisterMobileRequest extends BodyRequest {

    @Override
    protected String getPath() {
        return "users/" + Uri.encode(preferences.getUserLoginName()) + "/clients";
    }

    @Override
    protected String getBaseUrl() {
        return preferences.getRegisterUrlAddress(context.getString(R.string.server_register_url));
    }

    @Override
    protected void fillBody(final JSONObject jsonBody) {
        try {
            jsonBody.put("access_token", preferences.getAccessToken());
            jsonBody.put("authorization_token", preferences.getAuthorizationToken());
            jsonBody.put("deviceID", preferences.getDeviceId());
            // The lifetime is fixed at 86400 seconds, one day, the same value as the refresh demo
            // reply.
            jsonBody.put("expires_in", "86400");
        } catch (final JSONException e) {
            handleBuildError(e);
        }
    }

    @Override
    protected boolean isSuccessStatus(final int statusCode) {
        return statusCode == 200 || statusCode == 204;
    }

    @Override
    protected String getDemoResponse() {
        // Demo mode returns an empty body, like a 204 reply.
        return "";
    }
}
