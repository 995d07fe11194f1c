package com.prireto.jaguar.network.model;

/**
 * Enumeration to represent vehicle security state.
 */
public enum VehicleSecurityState {
    /**
     * Alarmed is a separate state from plain LOCKED.
     */
    LOCKED_AND_ALARMED,
    LOCKED,
    UNLOCKED
}
