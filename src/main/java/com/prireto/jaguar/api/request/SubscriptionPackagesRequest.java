/*
 * Fetches the current vehicle's list of subscription packages.
 */
package com.prireto.jaguar.api.request;

/**
 * Lists the vehicle's subscription packages.
 */
public class SubscriptionPackagesRequest extends VehicleRequest {

    @Override
    protected String getPath() {
        return "vehicles/" + getVin() + "/subscriptionpackages";
    }

    @Override
    protected String getDemoResponse() {
        // Demo mode answers with an empty package list.
        return "{\"subscriptionPackages\":[]}";
    }
}
