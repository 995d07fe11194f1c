package com.prireto.jaguar.app.views.contracts;

import android.content.DialogInterface;

import com.prireto.jaguar.app.models.DepartureTimers;
import com.cyvovel.tf2.app.view.DataUpdateListener;

import java.util.List;

/**
 * Defines a view to show departure timers.
 */
public interface DepartureTimersView extends BaseView, DataUpdateListener {
    /** Shows the departure timers. */
    void showTimers(List<DepartureTimers.DepartureTimer> timers);

    /** Shows the departure timers together with an enabled state. */
    void showTimersWithState(List<DepartureTimers.DepartureTimer> timers, boolean enabled);

    /** Sets the state of the view timers according to the supplied state data. */
    void setTimersState(boolean refreshing, boolean enabled, List<DepartureTimers.DepartureTimer> timers, boolean timerEnabled);

    /** Shows a timer. */
    void showTimer(DepartureTimers.DepartureTimer timer);

    /** Updates the data in the departure timers. */
    void updateTimers(List<DepartureTimers.DepartureTimer> timers);

    /** Removes the supplied departure timers from the view. */
    void removeTimers(List<DepartureTimers.DepartureTimer> timers);

    /** Adds the departure timers to the view. */
    void addTimers(List<DepartureTimers.DepartureTimer> timers);

    /**
     * Returns whether timers are currently enabled in the view. It takes no argument, so the
     * answer reflects state the view holds, such as the last enabled flag it was given.
     */
    boolean isTimerEnabled();

    /** Shows that there is no departure timer content. */
    void showEmpty3();

    /** Shows a loading indicator. */
    void showLoading();

    /** Hides the loading indicator. */
    void hideLoading();

    /** Refreshes the content of the view. */
    void refreshTimers();

    /** Shows a saving operation. */
    void showSaving();

    /** Provides feedback after a save operation. */
    void showSaved();

    /** Shows a dialog that confirms an action. */
    void showConfirmDialog(int title, int message, DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative);

    void closeView();
}
