package com.prireto.jaguar.app.models;

import c.a.c_2;

import com.prireto.jaguar.util.DataCache;

public class Authentication {
    public String token;

    /**
     * Returns null when the JSON cannot be read. The error is logged, not thrown.
     */
    public static Authentication create(String data) {
        Authentication auth = null;
        try {
            auth = DataCache.getMapper().readValue(data, Authentication.class);
        } catch (Exception e) {
            c_2.e("Error:" + e);
        }
        return auth;
    }
}
