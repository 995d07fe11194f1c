/*
 * Status with separate open and closed queries, on top of the enabled and available flags of
 * RemoteStatusBase.
 */
package com.cyvovel.tf2.app.remote;

public interface AlarmStatus extends RemoteStatusBase {
    boolean isOpen();

    boolean isClosed();
}
