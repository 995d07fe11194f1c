/*
 * Wraps one immutable boolean that reports whether something is enabled.
 */
package com.cyvovel.tf2.app.vehicle;

public class FlagState {
    private final boolean enabled;

    public FlagState(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
