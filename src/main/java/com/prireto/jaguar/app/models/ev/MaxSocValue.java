/*
 * An immutable max SOC value paired with a one-off flag; getMethod maps the flag to the matching
 * MaxSOCMethod string.
 */
package com.prireto.jaguar.app.models.ev;

public class MaxSocValue {
    private final int value;
    private final boolean oneOff;

    public MaxSocValue(final int value, final boolean oneOff) {
        this.value = value;
        this.oneOff = oneOff;
    }

    public int getValue() {
        return value;
    }

    public boolean isOneOff() {
        return oneOff;
    }

    public String getMethod() {
        return oneOff ? MaxSOCMethod.SET_ONE_OFF_MAX_SOC : MaxSOCMethod.SET_PERMANENT_MAX_SOC;
    }
}
