package com.prireto.jaguar.app.views.contracts;

import android.support.annotation.StringRes;

import java.util.Date;

import com.cyvovel.tf2.app.view.DataUpdateListener;
import com.cyvovel.tf2.app.notify.NotificationListener;

/**
 * Contract for a calendar view.
 */
public interface CalendarView extends BaseView, DataUpdateListener, NotificationListener {
    /** Updates the enabled states of the buttons. */
    void setButtonsState(boolean highDetail, boolean previousMonth, boolean nextMonth);

    /** Sets whether the view is enabled for user interaction. */
    void setEnabled(boolean enable);

    /** Animates the panel to the given position. */
    void animatePanel(@android.support.annotation.ColorRes int position);

    /** Shows a message in the view. */
    void showMessage(String monthYear);

    /** Shows a resource as a message in the view. */
    void showMessageRes(@StringRes int pos);

    /** Shows the calendar picker. */
    void showPicker();

    /** Sets the number of columns in the view. */
    void setColumns(int columns);

    /** Shows a panel with two messages. */
    void postErrorPanel(String eventMessage, String secondaryMessage);

    /**
     * Overrides onDataUpdated from DataUpdateListener with a flag and the vehicle's date. The date
     * may be used to pick the month shown; the contract does not say whether null is allowed.
     */
    @Override
    void onDataUpdated(boolean updating, Date vehicleDate);
}
