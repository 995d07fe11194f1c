package com.prireto.jaguar.app.views.contracts;

import android.net.Uri;

import com.prireto.jaguar.api.ApiErrorType;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.presenters.MainPresenter;
import com.prireto.jaguar.app.presenters.NavigationPresenter;

/**
 * Base contract for a view that shows operations, their status and progress.
 */
public interface BaseView {

    /** Shows a spinner. */
    void showSpinner();

    /** Hides the spinner. */
    void hideSpinner();

    /** Shows the content view. */
    void showContent();

    /**
     * Returns the presenter that drives this view. The wildcard type means callers can only use
     * members that do not depend on the presenter's type parameter.
     */
    NavigationPresenter<?> getPresenter();

    /** Shows an image on a view. */
    void showImage(Uri uri);

    /** Shows a command on a view. */
    void showCommand(MainPresenter commandVO);

    /** Shows the status of an operation to the view. */
    void showOperationStatus(Operation.Type operation, String message);

    /** Shows an operation and its state to the view. */
    void showOperation(Operation operation);

    /** Shows an operation result to the view. */
    void showOperationResult(Operation operation, ApiErrorType errorType);

    /** Shows a message with a title. */
    void showMessage(String title, String message, boolean success);

    /** Shows a status with the supplied information. */
    void showStatus(boolean success, boolean ready, String message);

    /**
     * Shows a title.
     *
     * @param title the page title
     */
    void showTitle(String title);

    /** Shows progress. */
    void showProgress();

    /** Shows an error image. */
    void showImageError(Uri uri);

    /** Hides progress. */
    void hideProgress();

    /** Sets the view's enable state. */
    void setEnabled(boolean enabled);

    /** Shows a count value on a view surface. */
    void showCount(int count);

    /** Shows a view as visible or not. */
    void showLogin(boolean visible);

    /** Sets whether this view is checked or not. */
    void setChecked2(boolean checked);

    /** Shows a dialog. */
    void showDialog();

    /** Hides the dialog. */
    void hideDialog();

    /** Shows/flags that the requested content was not found. */
    void showEmpty();

    /** Hides or de-flags the content requested was not found. */
    void hideEmpty();

    /** Refreshes the data displayed in the view. */
    void refresh();

    /** Sets the title of the view. */
    void setTitle(int resource);
}
