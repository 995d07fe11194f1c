/*
 * Stored address record tied to an operation id and a timestamp, kept as plain public fields.
 */
package com.prireto.jaguar.app.models;

import com.storage.db.Model;


public class Address extends Model {

    public String city;
    public String street;
    public String streetNumber;
    public String postalCode;
    public String formattedAddress;
    public long operationId;
    public String countryCodeISO2;
    public String country;
    public long timestamp;
}
