/*
 * Carries a single token string that may be null. equals requires the exact same class, and treats
 * two null tokens as equal. hashCode returns 0 for a null token.
 */
package com.prireto.jaguar.network.retrofit;

/**
 * Internal response body for authentication.
 */
class AuthenticateResponse {

    private final String token;

    AuthenticateResponse(String token) {
        this.token = token;
    }

    String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "AuthenticateResponse{" +
                "token='" + token + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AuthenticateResponse that = (AuthenticateResponse) o;

        // A null token equals only another null token. Otherwise String.equals decides.
        return token != null ? token.equals(that.token) : that.token == null;

    }

    @Override
    public int hashCode() {
        return token != null ? token.hashCode() : 0;
    }
}
