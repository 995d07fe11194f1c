package com.prireto.jaguar.app.models;

import timber.log.Timber;

import com.prireto.jaguar.util.DataCache;

/**
 * The tokens a sign-in or a token refresh returns; the version check answers in the same shape
 * with only its state.
 */
public class Tokens {
    public String state;
    public long expires_in;
    public String access_token;
    public String authorization_token;
    public String refresh_token;

    /**
     * Reads a reply; one that cannot be read gives empty tokens, and the error is logged.
     */
    public static Tokens create(String data) {
        try {
            // Any failure to read the reply, including null or malformed data, lands in the catch
            // below.
            return DataCache.getMapper().readValue(data, Tokens.class);
        } catch (Exception e) {
            Timber.e("Error:" + e);
            // All fields are null or 0 here, so a caller can only tell a failed read by checking
            // for nulls.
            return new Tokens();
        }
    }
}
