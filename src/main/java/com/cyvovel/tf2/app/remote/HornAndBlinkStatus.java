/*
 * Same shape as the alarm status: open and closed queries plus the enabled and available flags of
 * RemoteStatusBase.
 */
package com.cyvovel.tf2.app.remote;

public interface HornAndBlinkStatus extends RemoteStatusBase {
    boolean isOpen();

    boolean isClosed();
}
