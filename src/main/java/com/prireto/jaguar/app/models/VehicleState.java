package com.prireto.jaguar.app.models;

/**
 * Maps to the vehicle state JSON model.
 */
@SuppressWarnings("unused")
public class VehicleState {
    /**
     * One name/value pair of the vehicle state.
     */
    public String key;

    public String value;
}
