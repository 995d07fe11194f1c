/*
 * Request body carrying just the token passed up to ServiceTokenRequest.
 */
package com.prireto.jaguar.network.retrofit;

class HonkBlinkRequest extends ServiceTokenRequest {

    HonkBlinkRequest(String token) {
        super(token);
    }
}
