/*
 * Request body adding no fields; it only passes the token upward.
 */
package com.prireto.jaguar.network.retrofit;

class EngineOnRequest extends ServiceTokenRequest {

    EngineOnRequest(String token) {
        super(token);
    }
}
