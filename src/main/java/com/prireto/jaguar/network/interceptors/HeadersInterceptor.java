/*
 * OkHttp interceptor that copies each outgoing request and sets the identification headers from
 * the constructor values, skipping any that are null. It then adds an Authorization bearer header
 * when an access token is set. Subclasses change only that last step, through addAuthorization, as
 * OAuthHeadersInterceptor does to leave it out.
 */
package com.prireto.jaguar.network.interceptors;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Adds the headers that tell the server which app, system, device and locale calls, and the
 * signed-in user's access token once one is set.
 */
public class HeadersInterceptor implements Interceptor {
    private final String originator;
    private final String osType;
    private final String osVersion;
    private final String clientVersion;
    private final String deviceId;
    private final String telematicsProgram;
    private final String locale;
    /**
     * Volatile so that a token set on one thread is seen by requests running on another.
     */
    private volatile String accessToken;

    public HeadersInterceptor(String originator, String osType, String osVersion, String clientVersion, String deviceId, String telematicsProgram, String locale) {
        this.originator = originator;
        this.osType = osType;
        this.osVersion = osVersion;
        this.clientVersion = clientVersion;
        this.deviceId = deviceId;
        this.telematicsProgram = telematicsProgram;
        this.locale = locale;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // builder.header replaces any header of the same name already on the request, so these
        // values win over the caller's.
        final Request.Builder builder = chain.request().newBuilder();
        header(builder, "X-Originator-Type", originator);
        header(builder, "X-OS-Type", osType);
        header(builder, "X-OS-Version", osVersion);
        header(builder, "X-Client-Version", clientVersion);
        header(builder, "X-Device-Id", deviceId);
        header(builder, "X-Telematics-Program", telematicsProgram);
        header(builder, "Accept-Language", locale);
        // Runs after every other header, so an override sees the builder with them already set.
        addAuthorization(builder);
        return chain.proceed(builder.build());
    }

    protected void addAuthorization(Request.Builder builder) {
        // With no token yet, the request goes out without any Authorization header.
        if (accessToken != null) {
            builder.header("Authorization", "Bearer " + accessToken);
        }
    }

    /**
     * A null value is skipped rather than passed on, since OkHttp refuses a null header value.
     */
    private static void header(Request.Builder builder, String name, String value) {
        if (value != null) {
            builder.header(name, value);
        }
    }
}
