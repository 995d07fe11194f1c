/*
 * Requests a vehicle's health status with the token body of its base class. It runs on the shared
 * thread pool, and in demo mode it returns a bundled service status asset.
 */
package com.prireto.jaguar.api.request;

import android.os.AsyncTask;

import com.prireto.jaguar.util.ResourceLoader;
import com.squareup.okhttp.Headers;

import java.util.concurrent.Executor;

public class HealthStatusTransaction extends TokenBodyRequest {

    @Override protected String getPath() {
        return "vehicles/" + getVin() + "/healthstatus";
    }

    @Override protected void addHeaders( final Headers.Builder headers) {
        super.addHeaders( headers );
    }

    @Override public Executor getExecutor() {
        // Lets this request run alongside others instead of queueing behind the serial default.
        return AsyncTask.THREAD_POOL_EXECUTOR;
    }

    @Override protected String getDemoResponse() {
        return ResourceLoader.loadAsset( context, "ServiceStatus.json" );
    }
}
