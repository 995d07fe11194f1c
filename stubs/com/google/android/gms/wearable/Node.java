/* Stand-in for Google Play services' Wearable Data Layer (not served here): a connected device. */
package com.google.android.gms.wearable;

/**
 * Has only getId, unlike the Wearable API's Node, which also gives getDisplayName and isNearby.
 */
public class Node {
    private final String id;

    Node(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
