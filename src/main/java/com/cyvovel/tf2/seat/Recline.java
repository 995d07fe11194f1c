/*
 * On/off indicator on ToggleState: turnOn stores 1, which isOn reports, and turnOff stores 0,
 * which isOff reports.
 */
package com.cyvovel.tf2.seat;

import com.cyvovel.tf2.app.remote.LockUnlockStatus;

public class Recline extends ToggleState implements LockUnlockStatus {
    /**
     * Starts at 0, so a new recline reports off.
     */
    int state;

    @Override
    public boolean isOn() {
        return this.state == 1;
    }

    @Override
    public boolean isOff() {
        return this.state == 0;
    }

    public void turnOn() {
        this.state = 1;
    }

    public void turnOff() {
        this.state = 0;
    }
}
