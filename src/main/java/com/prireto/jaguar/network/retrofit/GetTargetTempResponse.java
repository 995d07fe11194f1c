package com.prireto.jaguar.network.retrofit;

/**
 * A vehicle setting as read back: the target temperature in half degrees Celsius.
 */
class GetTargetTempResponse {

    private String key;

    /**
     * The value is in half degrees, so 44 means 22.0 °C.
     */
    private int value;

    private boolean applied;

    String getKey() {
        return key;
    }

    int getValue() {
        return value;
    }

    boolean isApplied() {
        return applied;
    }
}
