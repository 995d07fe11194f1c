/*
 * Sends a GET to the markets path under a markets base address rather than the default request
 * address, and has a fixed reply for demo mode.
 */
package com.prireto.jaguar.api.request;

import com.jaguar.incontrolremote.ch.R;

/**
 * Lists the markets the service is sold in.
 */
public class AvailableMarketsRequest extends VehicleRequest {

    @Override
    protected String getPath() {
        return "markets";
    }

    @Override
    protected String getBaseUrl() {
        return preferences.getMarketsUrlAddress(context.getString(R.string.server_markets_url));
    }

    @Override
    protected String getDemoResponse() {
        // The demo reply lists a single market code.
        return "{\"markets\":[\"GBR\"]}";
    }
}
