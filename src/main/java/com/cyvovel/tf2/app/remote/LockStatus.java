/*
 * Status with separate locked and unlocked queries plus the enabled and available flags from
 * RemoteStatusBase.
 */
package com.cyvovel.tf2.app.remote;

public interface LockStatus extends RemoteStatusBase {
    boolean isLocked();

    boolean isUnlocked();
}
