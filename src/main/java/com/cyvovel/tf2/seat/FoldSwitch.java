/*
 * Lock indicator on ToggleState: fold() sets 1, which isLocked reports, and unfold() sets 2, which
 * isUnlocked reports.
 */
package com.cyvovel.tf2.seat;

import com.cyvovel.tf2.app.remote.LockStatus;

public class FoldSwitch extends ToggleState implements LockStatus {
    /**
     * Starts at 0, so a new switch is neither locked nor unlocked until updateFlip sets it.
     */
    int state;

    @Override
    public boolean isLocked() {
        return state == 1;
    }

    @Override
    public boolean isUnlocked() {
        return state == 2;
    }

    public void fold() {
        this.state = 1;
    }

    public void unfold() {
        this.state = 2;
    }
}
