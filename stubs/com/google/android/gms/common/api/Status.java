/* Stand-in for Google Play services (not served here): success or a failure with its message. */
package com.google.android.gms.common.api;

public final class Status implements Result {
    public static final Status SUCCESS = new Status(null);

    private final String failure;

    public Status(String failure) {
        this.failure = failure;
    }

    public boolean isSuccess() {
        return failure == null;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return isSuccess() ? "Status{SUCCESS}" : "Status{" + failure + "}";
    }
}
