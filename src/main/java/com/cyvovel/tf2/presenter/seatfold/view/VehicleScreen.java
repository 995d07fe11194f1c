/*
 * Common screen contract that extends NotificationListener with lock state, results, status,
 * errors, loading, seat row display and dismissal.
 */
package com.cyvovel.tf2.presenter.seatfold.view;

import com.cyvovel.tf2.app.notify.NotificationListener;
import com.cyvovel.tf2.service.engine.listener.EngineListener;

public interface VehicleScreen extends NotificationListener {

    void setEngineListener(EngineListener engineListener);

    /**
     * Takes a boxed Boolean, so callers may pass null as well as true or false.
     */
    void setLocked(Boolean isLocked);

    void showResult(String message, String failure);

    void showStatus(boolean visible, String message);

    void setVisible(Boolean visible);

    void showError(String message);

    void showLoading();

    void showSeatRow(int pos);

    void hideLoading();

    void dismiss();
}
