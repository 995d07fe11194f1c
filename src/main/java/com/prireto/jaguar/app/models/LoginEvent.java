/*
 * Event object that carries whether a login has started.
 */
package com.prireto.jaguar.app.models;

public class LoginEvent {
    private boolean started;

    public boolean isStarted() {
        return started;
    }

    public LoginEvent(boolean started) {
        this.started = started;
    }
}
