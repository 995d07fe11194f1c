package com.prireto.jaguar.app.views.contracts;

/**
 * Contract for a view with a panel that can be animated, enabled or shown as empty.
 */
public interface ToggleView extends ReadyView {

    /** Animates the panel to the given position. */
    void animatePanel(int position);

    /** Sets the state of this view to be enabled or disabled. */
    void showChangePasswordDialog(boolean enabled);

    /** Shows/flags that the requested content was not found. */
    void showChangePinDialog();
}
