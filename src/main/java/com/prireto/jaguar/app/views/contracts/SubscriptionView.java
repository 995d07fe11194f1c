package com.prireto.jaguar.app.views.contracts;

import com.prireto.jaguar.app.models.tariff.EventTime;
import com.cyvovel.tf2.app.view.DataUpdateListener;
import com.cyvovel.tf2.app.notify.NotificationListener;

/**
 * Defines a view for a subscription flow that also receives data updates and notifications.
 * Implementers must honour the BaseView contract as well as both listener contracts.
 */
public interface SubscriptionView extends BaseView, DataUpdateListener, NotificationListener {
    /** Shows a panel with two messages. */
    void postErrorPanel(String panelStartMessage, String panelEndMessage);

    /** Shows an event time with a label. */
    void showEventTime(String label, EventTime event);

    /** Sets whether the view is enabled for user interaction. */
    void setSaveEnabled(boolean ready);

    /** Shows a result with two messages. */
    void showResult(String splitMessage, String requestMessage);

    /** Sets whether the view is busy. */
    void setBusy(boolean busy);

    /** Show a success message. */
    void showSuccess();

    /** Shows a cancel option. */
    void showCancel();

    void navigateBack();
}
