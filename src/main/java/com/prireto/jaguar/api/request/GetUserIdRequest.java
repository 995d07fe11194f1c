/*
 * GETs the user lookup by login name under the default request address and asks for a versioned
 * User media type. In demo mode the reply is read from a raw resource.
 */
package com.prireto.jaguar.api.request;

import android.net.Uri;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.util.ResourceLoader;
import com.squareup.okhttp.Headers;

/**
 * Finds the signed-in user by login name, with the user's id, contact and preferences.
 */
public class GetUserIdRequest extends VehicleRequest {

    @Override
    protected String getPath() {
        // Uri.encode escapes the login name for the query string, so an @ in the name is sent as
        // %40.
        return "users?loginName=" + Uri.encode(preferences.getUserLoginName());
    }

    @Override
    protected void addHeaders(final Headers.Builder headers) {
        super.addHeaders(headers);
        // set replaces the generic Accept header that the parent added, so only the versioned type
        // is sent.
        setHeader(headers, "Accept", "application/vnd.cyvovel.ngtp.if9.User-v3+json");
    }

    @Override
    protected String getDemoResponse() {
        return ResourceLoader.readRawResource(context, R.raw.userid);
    }
}
