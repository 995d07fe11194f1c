/*
 * Fetches a user's record again by the userId of the UserData in USER_DATA, asking for v3 user
 * JSON.
 */
package com.prireto.jaguar.api.request;

import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.UserData;
import com.squareup.okhttp.Headers;

/**
 * Reads the user's data again (USER_DATA).
 */
public class UserUpdateRequest extends VehicleRequest {

    @Override
    protected String getPath() {
        // Uses the id inside USER_DATA rather than the stored user id that the vehicle-list
        // request reads.
        return "users/" + ((UserData) getParameter2(Operation.Parameter.USER_DATA)).userId;
    }

    @Override
    protected void addHeaders(final Headers.Builder headers) {
        super.addHeaders(headers);
        setHeader(headers, "Accept", "application/vnd.cyvovel.ngtp.if9.User-v3+json");
    }
}
