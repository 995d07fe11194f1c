/*
 * Lets a part overwrite its state from another object of the same type.
 */
package com.cyvovel.tf2.seat.state;

import android.support.annotation.NonNull;

public interface Settable<T> {
    void copyFrom(@NonNull T other);
}
