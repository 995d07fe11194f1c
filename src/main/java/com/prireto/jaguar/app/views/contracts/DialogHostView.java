package com.prireto.jaguar.app.views.contracts;

import com.prireto.jaguar.app.ServerEnvironment;

import java.util.List;

/**
 * Defines a view that hosts dialogs, progress and toast messages.
 */
public interface DialogHostView {

    /**
     * Shows a dialog with the given message.
     * @param message the message.
     */
    void showDialog(@android.support.annotation.NonNull String message);

    /**
     * Displays a message.
     * @param personaMessage the message.
     * @param title the title.
     */
    void showMessageDialog(String personaMessage, String title);

    /**
     * Displays a confirmation dialog.
     * @param title the title.
     * @param message the content message.
     * @param autoDismiss whether the dialog dismisses automatically.
     */
    void showConfirmDialog(String title, String message, boolean autoDismiss);

    /** Shows a selection dialog. */
    void showSelectionDialog(String title, List<ServerEnvironment> values, ServerEnvironment selection);

    /**
     * Presents a progress view with a message.
     * @param dimmed whether the view is dimmed.
     * @param message a dialog message.
     */
    void showProgress(boolean dimmed, String message);

    /** Shows a toast message. */
    void showToast(String message);

    /** Sets whether the dialog is visible. */
    void openMainScreen(boolean showTour);

    /** Sets whether the positive and negative options are enabled or not. */
    void setButtonsEnabled(boolean positiveEnabled, boolean negativeEnabled);

    /** Sets whether the user can dismiss a dialog or not. */
    void setCancelable(boolean cancelable);

    /** Dismisses the active dialog. */
    void dismissDialog();

    /** Hides the progress view. */
    void hideProgress();

    /**
     * Returns whether a dialog or progress view is currently displayed. This interface does not
     * extend BaseView, so a caller holding only a DialogHostView can check this state without the
     * other view methods.
     */
    boolean isShowing();
}
