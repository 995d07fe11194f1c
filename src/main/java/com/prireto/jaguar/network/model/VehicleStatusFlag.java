package com.prireto.jaguar.network.model;

/**
 * One key and value of a vehicle status report.
 */
public class VehicleStatusFlag {

    /**
     * No code here assigns key or value, so both stay null unless set from outside this class.
     */
    private String key;

    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
