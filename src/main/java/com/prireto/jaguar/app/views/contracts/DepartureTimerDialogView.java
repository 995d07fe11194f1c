package com.prireto.jaguar.app.views.contracts;

import com.prireto.jaguar.app.models.DepartureTimers;
import com.prireto.jaguar.app.presenters.DepartureTimersPresenter;
import com.prireto.jaguar.widget.dialog.ConfirmDialog;
import com.cyvovel.tf2.app.view.DataUpdateListener;
import com.cyvovel.tf2.app.notify.NotificationListener;

/**
 * Defines a view to show and let users change the settings of a timer.
 */
public interface DepartureTimerDialogView extends BaseView, DataUpdateListener, NotificationListener {

    /** Sets whether the timer is enabled. */
    void setInProgress(boolean enable);

    /** Sets whether saving is enabled. */
    void setSaveEnabled(boolean enable);

    /** Sets whether deleting is enabled. */
    void setDeleteEnabled(boolean enable);

    /** Shows a timer. */
    void showTimer(DepartureTimers.DepartureTimer timer);

    /**
     * Shows a dialog containing a time picker.
     *
     * @param hour  the initial hour.
     * @param minute  the initial minute.
     * @param disabledHour the unavailable hour.
     * @param disabledMinute the unavailable minute.
     * @param listener a confirmation listener.
     */
    void showTimePickerDialog(int hour, int minute, int disabledHour, int disabledMinute, @android.support.annotation.NonNull ConfirmDialog.ConfirmListener listener);

    /**
     * Presents a dialog with options to confirm or cancel an action.
     *
     * @param title the dialog title.
     * @param message the dialog body message.
     * @param inputListener handles the positive or negative outcome
     */
    void showConfirm(int title, int message, @android.support.annotation.NonNull ConfirmDialog.ConfirmListener inputListener);

    /** Dismisses the dialog. */
    void dismiss();

    /** Shows the validation state to the user. */
    void showResult(DepartureTimersPresenter.Result result);
}
