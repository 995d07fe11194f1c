/*
 * Request body holding only the token it passes to ServiceTokenRequest.
 */
package com.prireto.jaguar.network.retrofit;

class EngineOffRequest extends ServiceTokenRequest {

    EngineOffRequest(String token) {
        super(token);
    }
}
