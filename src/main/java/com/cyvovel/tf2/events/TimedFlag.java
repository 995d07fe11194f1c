/*
 * Immutable pair of a long timeMillis value and an enabled flag, both set only in the constructor.
 */
package com.cyvovel.tf2.events;

public class TimedFlag {

    private long timeMillis;
    private boolean enabled;

    public TimedFlag(long timeMillis, boolean enabled) {
        this.timeMillis = timeMillis;
        this.enabled = enabled;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
