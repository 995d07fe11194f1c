package com.prireto.jaguar.api;

/**
 * Why a server call did not succeed: an HTTP status the server answered with, or the kind of
 * network failure met on the way.
 */
public enum ApiErrorType {
    NO_CONTENT,
    MOVED_PERMANENTLY,
    MOVED_TEMPORARILY,
    BAD_REQUEST,
    UNAUTHORIZED,
    FORBIDDEN,
    NOT_FOUND,
    LOCKED,
    INTERNAL_SERVER_ERROR,
    BAD_GATEWAY,
    SERVICE_UNAVAILABLE,
    GATEWAY_TIMEOUT,
    HTTP_ERROR,
    INVALID_USER,
    SERVICE_ALREADY_STARTED,
    /**
     * NETWORK_ERROR through SSL_ERROR name failures met on the way rather than server answers.
     */
    NETWORK_ERROR,
    COMMUNICATION_TIMED_OUT,
    CONNECTION_TIMEOUT_EXCEPTION,
    UNKNOWN_HOST_EXCEPTION,
    SSL_ERROR,
    UNKNOWN_ERROR
}
