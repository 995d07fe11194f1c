/* Stand-in for Google Play services (not served here): an object that can give a copy that outlives its buffer. */
package com.google.android.gms.common.data;

public interface Freezable<T> {
    T freeze();

    boolean isDataValid();
}
