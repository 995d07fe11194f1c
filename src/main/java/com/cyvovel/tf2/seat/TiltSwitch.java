/*
 * Open/closed indicator on ToggleState: open() sets 1 and close() sets 2.
 */
package com.cyvovel.tf2.seat;

import com.cyvovel.tf2.app.remote.HornAndBlinkStatus;

public class TiltSwitch extends ToggleState implements HornAndBlinkStatus {
    /**
     * Starts at 0, so a new switch is neither open nor closed.
     */
    int state;

    @Override
    public boolean isOpen() {
        return this.state == 1;
    }

    @Override
    public boolean isClosed() {
        return this.state == 2;
    }

    public void open() {
        this.state = 1;
    }

    public void close() {
        this.state = 2;
    }
}
