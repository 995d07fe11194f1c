package com.prireto.jaguar.app.views.custom;

import android.support.annotation.NonNull;

/**
 * Implemented by a class that can display a message.
 *
 */
public interface MessageListener {
    /**
     * Display the message provided.
     *
     * @param message  The message to display.
     */
    void showMessage(@NonNull String message);

    /**
     * Clear the current message from display.
     */
    void clearMessage();
}
