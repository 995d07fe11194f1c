/*
 * Holds an auth token read from JSON with the shared DataCache mapper.
 */
package com.prireto.jaguar.app.models;

import timber.log.Timber;

import com.prireto.jaguar.util.DataCache;

public class Authentication {
    public String token;

    /**
     * Returns null when the JSON cannot be read; the error is only logged.
     */
    public static Authentication create(String data) {
        Authentication auth = null;
        try {
            auth = DataCache.getMapper().readValue(data, Authentication.class);
        } catch (Exception e) {
            Timber.e("Error:" + e);
        }
        return auth;
    }
}
