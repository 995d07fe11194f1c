/*
 * Wraps one boolean set in the constructor and readable only through getValue.
 */
package com.cyvovel.tf2.events;

public class BooleanHolder {

    private boolean value;

    public BooleanHolder(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
