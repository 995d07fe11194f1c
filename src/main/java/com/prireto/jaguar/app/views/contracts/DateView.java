package com.prireto.jaguar.app.views.contracts;

import java.util.Date;

/**
 * Defines a view for choosing a date and time.
 */
public interface DateView extends ReadyView {
    /** Updates the enabled states of the date buttons. */
    void setDateButtonsState(boolean reduceYear, boolean addYear, boolean openCalendar);

    /** Sets the date of the view. */
    void setDate(Date date);

    /** Sets the state of the date field to be enabled or disabled. */
    void setDateEnabled(boolean enabled);

    /** Shows an error about the date. */
    void showDateError(String message);

    /** Updates the enabled states of the time buttons. */
    void setTimeButtonsState(boolean reduceYear, boolean addYear, boolean openCalendar);

    /** Shows an error about the time. */
    void showTimeError(String message);

    /** Updates the enabled states of the save buttons. */
    void setSaveButtonsState(boolean reduceYear, boolean addYear, boolean openCalendar);

    /** Shows a date picker. */
    void showDatePicker();

    /** Shows a time picker. */
    void showTimePicker();
}
