package com.prireto.jaguar.app.wear;

import com.google.gson.FieldNamingPolicy;
import com.google.maps.OkHttpRequestHandler;
import com.google.maps.PendingResult;
import com.google.maps.internal.ApiResponse;
import com.google.maps.internal.ExceptionsAllowedToRetry;

/**
 * Sends the maps web service requests to the host that the server_maps_url setting names, as the
 * library's own handler sends them to its default host.
 */
final class MapsServerHandler extends OkHttpRequestHandler {
    private final String host;

    /**
     * Every request goes to this host.
     */
    MapsServerHandler(String host) {
        this.host = host;
    }

    @Override
    public <T, R extends ApiResponse<T>> PendingResult<T> handle(String hostName, String url, String userAgent, Class<R> clazz,
            FieldNamingPolicy fieldNamingPolicy, long errorTimeout, Integer maxRetries, ExceptionsAllowedToRetry exceptionsAllowedToRetry) {
        // The host passed in by the library is dropped for the configured one. Path, timeout and
        // retries pass through unchanged.
        return super.handle(host, url, userAgent, clazz, fieldNamingPolicy, errorTimeout, maxRetries, exceptionsAllowedToRetry);
    }
}
