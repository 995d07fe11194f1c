package com.prireto.jaguar.network.interceptors;

import com.squareup.okhttp.Request;

/**
 * The headers of the token calls: the same as for other calls, but never an access token, since
 * these calls are what gets one.
 */
public class OAuthHeadersInterceptor extends HeadersInterceptor {

    public OAuthHeadersInterceptor(String originator, String osType, String osVersion, String clientVersion, String deviceId, String telematicsProgram, String locale) {
        super(originator, osType, osVersion, clientVersion, deviceId, telematicsProgram, locale);
    }

    /**
     * Empty so token calls never carry an access token, even after one is set.
     */
    @Override
    protected void addAuthorization(Request.Builder builder) {
    }
}
