package com.prireto.jaguar.widget.view.listeners;

/**
 * Told when the back key is pressed while a text field has the keyboard open.
 */
public interface BackKeyListener {
    /**
     * Carries no key event; the listener only learns that back was pressed.
     */
    void onBack();
}
