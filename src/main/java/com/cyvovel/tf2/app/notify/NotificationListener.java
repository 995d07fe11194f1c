/*
 * Single callback for showing the user a text title and message, with an optional sound.
 */
package com.cyvovel.tf2.app.notify;

public interface NotificationListener {
    void showMessage(String title, String message, boolean withSound);
}
