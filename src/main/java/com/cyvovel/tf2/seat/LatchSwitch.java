/*
 * Open/closed indicator on ToggleState: close() stores 0, which isClosed reports, and open()
 * stores 1, which isOpen reports.
 */
package com.cyvovel.tf2.seat;

import com.cyvovel.tf2.app.remote.AlarmStatus;

public class LatchSwitch extends ToggleState implements AlarmStatus {
    /**
     * Starts at 1, so a new latch reports open.
     */
    int state = 1;

    @Override
    public boolean isOpen() {
        return this.state == 1;
    }

    @Override
    public boolean isClosed() {
        return this.state == 0;
    }

    public void close() {
        this.state = 0;
    }

    public void open() {
        this.state = 1;
    }
}
