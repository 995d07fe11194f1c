/* Stand-in for Google Play services (not served here): the in-process layer finishes each call at once, so a callback
 * set here is called straight away with the outcome. */
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
