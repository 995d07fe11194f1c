/*
 * Enabled and available flags shared by the alarm, horn-and-blink, lock and lock/unlock status
 * types.
 */
package com.cyvovel.tf2.app.remote;

public interface RemoteStatusBase {
    boolean isEnabled();

    boolean isAvailable();
}
