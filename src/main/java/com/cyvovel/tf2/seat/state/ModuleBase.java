/*
 * Holds the inhibition flag shared by seat parts: 1 means not inhibited, any other value means
 * inhibited, and inhibit() sets it to 0.
 */
package com.cyvovel.tf2.seat.state;

public class ModuleBase {

    int inhibitionState = 1;

    public boolean isInhibited() {
        switch (inhibitionState) {
            case 1:
                return false;
            default:
                return true;
        }
    }

    public void inhibit() {
        inhibitionState = 0;
    }
}
