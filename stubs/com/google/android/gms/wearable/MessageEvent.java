/* Stand-in for Google Play services' Wearable Data Layer (not served here): a message handed to onMessageReceived. */
package com.google.android.gms.wearable;

/**
 * Has no getSourceNodeId or getRequestId, unlike the Wearable API's MessageEvent.
 */
public class MessageEvent {
    private final String path;
    private final byte[] data;

    MessageEvent(String path, byte[] data) {
        this.path = path;
        this.data = data;
    }

    public String getPath() {
        return path;
    }

    public byte[] getData() {
        return data;
    }
}
