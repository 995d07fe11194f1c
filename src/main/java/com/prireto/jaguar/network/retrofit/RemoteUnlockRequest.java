/*
 * Request body that only forwards its token to ServiceTokenRequest.
 */
package com.prireto.jaguar.network.retrofit;

class RemoteUnlockRequest extends ServiceTokenRequest {

    RemoteUnlockRequest(String token) {
        super(token);
    }
}
