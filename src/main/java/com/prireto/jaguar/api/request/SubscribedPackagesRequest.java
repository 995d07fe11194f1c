package com.prireto.jaguar.api.request;

/**
 * Reads the package the vehicle is subscribed to; a 404 means it has none.
 */
public class SubscribedPackagesRequest extends VehicleRequest {

    @Override
    protected String getPath() {
        // The path is singular, for the one package, unlike subscriptionpackages, which lists them
        // all.
        return "vehicles/" + getVin() + "/subscribedpackage";
    }
}
