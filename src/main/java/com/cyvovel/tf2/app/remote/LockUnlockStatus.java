/*
 * Status with separate on and off queries plus the enabled and available flags from
 * RemoteStatusBase.
 */
package com.cyvovel.tf2.app.remote;

public interface LockUnlockStatus extends RemoteStatusBase {
    boolean isOn();

    boolean isOff();
}
