/*
 * Lists the signed-in user's vehicles, limited with primaryOnly=true; in demo mode it reads the
 * UserVehicles.json asset.
 */
package com.prireto.jaguar.api.request;

import com.prireto.jaguar.util.ResourceLoader;

/**
 * Lists the signed-in user's vehicles.
 */
public class UserVehiclesRequest extends VehicleRequest {

    @Override
    protected String getPath() {
        return "users/" + preferences.getUserId() + "/vehicles?primaryOnly=true";
    }

    @Override
    protected String getDemoResponse() {
        return ResourceLoader.loadAsset(context, "UserVehicles.json");
    }
}
