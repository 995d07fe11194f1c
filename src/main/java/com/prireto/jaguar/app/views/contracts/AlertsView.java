package com.prireto.jaguar.app.views.contracts;

import com.prireto.jaguar.app.models.interfaces.IAlert;

import java.util.List;

/**
 * Defines a view to show alerts.
 */
public interface AlertsView extends BaseView {

    /** Shows a list of alerts. */
    void showAlerts(List<IAlert> alerts);

    /** Shows a single alert. */
    void showAlert(IAlert alert);

    void navigateBack();
}
