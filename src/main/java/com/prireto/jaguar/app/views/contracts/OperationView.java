package com.prireto.jaguar.app.views.contracts;

import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.presenters.SecurityStatusPresenter;

/**
 * A view for showing the progress of an operation.
 */
public interface OperationView extends BaseView {
    /** Shows the passed operation type in a view. */
    void showOperationType(Operation.Type type);

    /** Animates the panel according to the supplied position. */
    void animatePanel(int panelPos);

    /** Shows progress details. */
    void showProgressDetail(int action, int currentStep, int totalSteps, boolean showRetry);

    /** Shows an error. */
    void showError(int errorResult);

    /** Shows that the operation is done. */
    void showDone();

    /** Returns the command queue. */
    SecurityStatusPresenter getCommandQueue();

    /**
     * Shows an option to retry the operation.
     */
    void showRetry();

    /**
     * Shows an option to cancel the operation.
     */
    void showCancel();
}
