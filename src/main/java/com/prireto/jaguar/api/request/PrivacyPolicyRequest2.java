package com.prireto.jaguar.api.request;

import com.squareup.okhttp.Response;
import java.io.IOException;

/**
 * Checks whether the privacy policy changed: only the reply's etag header is read, so no body is fetched.
 */
public class PrivacyPolicyRequest2 extends PrivacyPolicyRequest {

    @Override
    protected Response sendRequest() throws IOException {
        // A HEAD call, so the headers come back without the policy text.
        return configuration.head2(uri, headers.build(), false);
    }
}
