package com.prireto.jaguar.app.views.contracts;

import com.cyvovel.tf2.app.view.DataUpdateListener;

/**
 * Defines a view with loading state, button states, errors and messages.
 */
public interface ConnectionView extends ReadyView, DataUpdateListener {

    /** Sets whether the view indicates data is being loaded or not. */
    void setLoading(boolean isLoading);

    /** Sets whether the start, stop and refresh options are enabled or not. */
    void setButtonsState(boolean start, boolean stop, boolean refresh);

    /** Shows an error message. */
    void showError(String message);

    /** Shows an informative message. */
    void showMessage(String message);

    void showDescription(String description);

    void showName(String title);

    void close();
}
