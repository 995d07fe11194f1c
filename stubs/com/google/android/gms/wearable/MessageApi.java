/* Stand-in for Google Play services' Wearable Data Layer (not served here): sends a message to a node. */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface MessageApi {
    /**
     * Returns a plain Result here, unlike the Wearable API, whose SendMessageResult also carries a
     * request id.
     */
    PendingResult<Result> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data);
}
