/*
 * Declares blocking DELETE, POST, GET and HEAD calls that return OkHttp responses; HttpClient
 * passes the boolean on get and head2 to JLRApplication.getHttpClient.
 */
package com.prireto.jaguar.api.contracts;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URI;

public interface HttpTransport {
    Response delete2(URI url, Headers headers) throws IOException;

    Response post(URI url, Headers headers, String body) throws IOException;

    Response get(URI url, Headers headers, boolean isVesionCheck) throws IOException;

    Response head2(URI url, Headers headers, boolean isVesionCheck) throws IOException;
}
