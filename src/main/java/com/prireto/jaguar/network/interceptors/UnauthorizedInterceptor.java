package com.prireto.jaguar.network.interceptors;

import com.prireto.jaguar.network.retrofit.RetrofitVehicleService;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Tells the callback when the server refuses a call as unauthorized, so the app can sign the
 * user out; demo mode never reaches the server and is left alone.
 */
public class UnauthorizedInterceptor implements Interceptor {

    public interface UnauthorizedCallback {
        void onUnauthorized();
    }

    private final RetrofitVehicleService service;
    private final UnauthorizedCallback callback;

    public UnauthorizedInterceptor(RetrofitVehicleService service, UnauthorizedCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The call goes ahead first, and the response is returned unchanged either way.
        final Response response = chain.proceed(chain.request());
        // Only 401 triggers the callback. A null callback is allowed, and demo mode is left alone.
        if (response.code() == 401 && callback != null && !service.isDemoActive()) {
            callback.onUnauthorized();
        }
        return response;
    }
}
