package com.prireto.jaguar.app.views.contracts;

import com.prireto.jaguar.app.models.Operation;

/**
 * Defines a view which shows the status of an operation.
 */
public interface OperationStatusView extends ReadyView {

    /** Shows the supplied operation type. */
    void showOperationType(Operation.Type type, boolean refreshEnabled);

    /** Sets whether the status is loading. */
    void setLoading(boolean isLoading);

    /** Shows an error message. */
    void showError(String message);

    /** Sets whether a component as enabled or disabled. */
    void setEnabled(boolean enabled);

    void setSwitchEnabled(boolean enabled);

    /**
     * Shows a message. This one-argument overload is separate from the three-argument showMessage
     * inherited from BaseView.
     */
    void showMessage(String s);

    /**
     * Sets visibility. This is separate from setVisible in BaseView, so implementers provide both.
     */}
