package com.prireto.jaguar.network.retrofit;

/**
 * Body of a vehicle setting change: the setting's key, its new value and whether it is applied.
 */
class SetTargetTemperatureRequest {

    private final String key;

    private final int value;

    private final boolean applied;

    /**
     * The parameter order applied, key, value differs from the field order, so callers pass
     * applied first.
     */
    SetTargetTemperatureRequest(boolean applied, String key, int value) {
        this.applied = applied;
        this.key = key;
        this.value = value;
    }
}
