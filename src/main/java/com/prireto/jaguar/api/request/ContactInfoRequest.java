package com.prireto.jaguar.api.request;

import com.prireto.jaguar.app.models.Operation;

/**
 * Reads the customer service contacts of a market (COUNTRY_CODE).
 */
public class ContactInfoRequest extends VehicleRequest {

    @Override
    protected String getPath() {
        // Needs COUNTRY_CODE; the path names a market, not a vehicle.
        return "contactinfo/" + getParameter2(Operation.Parameter.COUNTRY_CODE);
    }
}
