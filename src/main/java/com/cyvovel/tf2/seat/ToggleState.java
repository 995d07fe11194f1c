/*
 * Base for the indicator switches, adding availability and enabled flags next to each subclass's
 * own state.
 */
package com.cyvovel.tf2.seat;

import com.cyvovel.tf2.app.remote.RemoteStatusBase;

abstract class ToggleState implements RemoteStatusBase {
    /**
     * 0 means available; setPrimaryActive makes the switch unavailable.
     */
    private int primaryState = 0;
    private int secondaryState = 0;

    ToggleState() {
    }

    @Override
    public boolean isAvailable() {
        return this.primaryState == 0;
    }

    public void resetPrimary() {
        this.primaryState = 0;
    }

    public void setPrimaryActive() {
        this.primaryState = 1;
    }

    @Override
    public boolean isEnabled() {
        return this.secondaryState == 0;
    }

    /**
     * false stores 1, so isEnabled reports false; SeatController does this while a command is
     * pending.
     */
    public void setSecondaryActive(boolean value) {
        this.secondaryState = value ? 0 : 1;
    }
}
