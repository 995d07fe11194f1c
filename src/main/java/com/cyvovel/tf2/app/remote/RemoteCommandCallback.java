package com.cyvovel.tf2.app.remote;

/**
 * Receives the outcome of a remote command when it is cancelled or fails.
 */
public interface RemoteCommandCallback {
    void onCancel();

    void onError(String message);
}
