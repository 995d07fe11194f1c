/*
 * Fetches the vehicle's latest status report as v2 health-status JSON, or reads a bundled raw
 * resource in demo mode.
 */
package com.prireto.jaguar.api.request;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.util.ResourceLoader;
import com.squareup.okhttp.Headers;

/**
 * Reads the vehicle's latest status report.
 */
public class RemoteVehicleStatusOperation extends VehicleRequest {

    @Override
    protected String getPath() {
        return "vehicles/" + getVin() + "/status";
    }

    @Override
    protected void addHeaders(final Headers.Builder headers) {
        super.addHeaders(headers);
        // Set after super.addHeaders, so this Accept value is the one set last.
        setHeader(headers, "Accept", "application/vnd.ngtp.org.if9.healthstatus-v2+json");
    }

    @Override
    protected String getDemoResponse() {
        return ResourceLoader.readRawResource(context, R.raw.vehicle_status);
    }
}
