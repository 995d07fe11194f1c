package com.prireto.jaguar.network.retrofit;

/**
 * Body of a remote command: the token that authenticating the command gave.
 */
class ServiceTokenRequest {

    /**
     * Final and set once; subclasses add fields but cannot replace it.
     */
    private final String token;

    ServiceTokenRequest(String token) {
        this.token = token;
    }
}
