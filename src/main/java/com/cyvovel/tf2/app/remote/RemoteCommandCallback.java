package com.cyvovel.tf2.app.remote;

/**
 * Receives the PIN entered for a remote command, or its cancellation.
 */
public interface RemoteCommandCallback {
    void onCancel();

    void onPinEntered(String pin);
}
