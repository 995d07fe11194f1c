package com.prireto.jaguar.app.views.contracts;

/**
 * A user action listener.
 */
public interface ActionListener {

    /** Called when the action occurs. */
    void onAction();

    /** Called when the action occurs with a value. */
    void onActionWithValue(String value);
}
