/*
 * POSTs a reset request to a path built from the email, which is also put in the body. The path
 * needs no user id.
 */
package com.prireto.jaguar.api.request;

import android.net.Uri;
import com.prireto.jaguar.app.models.Operation;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for a password reset mail to EMAIL.
 */
public class LostPasswordRequest extends BodyRequest {

    @Override
    protected String getPath() {
        // The email is encoded inside the path, so an @ becomes %40, while the body keeps it as
        // typed. A value that is not a String fails the cast.
        return "users/" + Uri.encode((String) getParameter2(Operation.Parameter.EMAIL)) + "/passwordreset";
    }

    @Override
    protected void fillBody(final JSONObject jsonBody) {
        try {
            jsonBody.put("email", getParameter2(Operation.Parameter.EMAIL));
        } catch (final JSONException e) {
            handleBuildError(e);
        }
    }
}
