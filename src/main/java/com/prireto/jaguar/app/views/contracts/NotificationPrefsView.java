package com.prireto.jaguar.app.views.contracts;

import com.prireto.jaguar.app.models.NotificationPrefs;
import com.cyvovel.tf2.app.view.DataUpdateListener;
import com.cyvovel.tf2.app.notify.NotificationListener;

/**
 * Defines a screen to show notification preferences.
 */
public interface NotificationPrefsView extends BaseView, DataUpdateListener, NotificationListener {
    /** Shows a single notification preference. */
    void showPref(NotificationPrefs.NotificationPref notification);

    /** Shows notification preferences. */
    void showPrefs(NotificationPrefs notifications);

    /** Indicates that notification preferences are saving. */
    void showSaving();

    /** Shows saved notification state to the user. */
    void showSaved();

    /** Hides the notification preferences save state. */
    void hideSaving();
}
