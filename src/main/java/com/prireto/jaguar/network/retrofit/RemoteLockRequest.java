/*
 * Request body with no own fields, carrying only its token.
 */
package com.prireto.jaguar.network.retrofit;

class RemoteLockRequest extends ServiceTokenRequest {

    RemoteLockRequest(String token) {
        super(token);
    }
}
