/*
 * Fetches the vehicle's attributes as v3 VehicleAttributes JSON, or reads a bundled raw resource
 * in demo mode.
 */
package com.prireto.jaguar.api.request;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.util.ResourceLoader;
import com.squareup.okhttp.Headers;

/**
 * Reads the vehicle's attributes: model, nickname, registration and the services it has.
 */
public class VehicleAttributesRequest extends VehicleRequest {

    @Override
    protected String getPath() {
        return "vehicles/" + getVin() + "/attributes";
    }

    @Override
    protected void addHeaders(final Headers.Builder headers) {
        super.addHeaders(headers);
        // Set after the parent headers, so this Accept value is the last one set for the request.
        setHeader(headers, "Accept", "application/vnd.ngtp.org.VehicleAttributes-v3+json");
    }

    @Override
    protected String getDemoResponse() {
        return ResourceLoader.readRawResource(context, R.raw.vehicle_attributes);
    }
}
