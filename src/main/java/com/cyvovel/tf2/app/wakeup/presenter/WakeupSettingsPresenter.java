/*
 * Connects the wake-up timer screen to the remote API and keeps the locally stored wake-up time in
 * step. The constructor shows any stored time and installs a listener; setting or cancelling a
 * time sends setWakeUpTime with START or END and posts WakeupSavedEvent. The onEvent handlers,
 * called by greenrobot EventBus once this object is registered, handle the replies. A
 * SET_WAKE_UP_TIME status box re-reads the time, and any RemoteWakeupStatus is stored and shown.
 * Cached statuses or failed operations for SET_WAKE_UP_TIME show an error.
 */
package com.cyvovel.tf2.app.wakeup.presenter;

import de.greenrobot.event.EventBus;

import android.content.Context;

import com.prireto.jaguar.api.ApiErrorType;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.ServiceStatus;
import com.prireto.jaguar.app.models.Vehicle;
import com.prireto.jaguar.app.models.WakeupTime;
import com.prireto.jaguar.app.services.JLRAnalytics;
import com.prireto.jaguar.app.views.WakeupSettingsActivity;
import com.cyvovel.tf2.events.OperationResult;
import com.cyvovel.tf2.events.RemoteWakeupStatus;
import com.cyvovel.tf2.events.ServiceStatusBox;
import com.cyvovel.tf2.events.ServiceStatusCache;
import com.cyvovel.tf2.service.ServiceBinder;
import com.cyvovel.tf2.app.wakeup.event.WakeupSavedEvent;
import com.cyvovel.tf2.app.wakeup.listener.WakeupTimeListener;
import com.cyvovel.tf2.app.wakeup.view.WakeupSettingsView;

import java.util.Date;

public class WakeupSettingsPresenter extends ServiceBinder {
    private WakeupSettingsView view;
    /**
     * Target of every API call here; its vin also filters ServiceStatusCache events to this car.
     */
    private Vehicle vehicle;

    public WakeupSettingsPresenter(WakeupSettingsView view, Context context, Vehicle vehicle) {
        super(context);

        this.vehicle = vehicle;
        this.view = view;
        Long wakeUpTime = WakeupTime.getWakeUpTime(context);
        // Null means nothing is stored, so the view keeps its initial state and showSaved is
        // skipped.
        if (wakeUpTime != null) {
            view.setWakeupTime(new Date(wakeUpTime));
            view.showSaved();
        }
        new JLRAnalytics(context).trackPage(JLRAnalytics.PageName.WAKEUP_TIMER_SETTINGS);

        // The listener captures the constructor's vehicle parameter, which is the same object
        // stored in the field.
        this.view.setWakeupTimeListener(new WakeupTimeListener() {

            @Override
            public void onCancelled() {
                getView().showSettings();
                getApiClient().setWakeUpTime(vehicle, (Long) null, "END");
                // Posted as soon as the request is issued, before any SET_WAKE_UP_TIME status
                // comes back.
                EventBus.getDefault().post(new WakeupSavedEvent());
            }

            @Override
            public void onWakeupTimeSet(long wakeupTime) {
                getView().showSettings();
                getApiClient().setWakeUpTime(vehicle, Long.valueOf(wakeupTime), "START");
                // Shown at once from the local value, so 3600000 becomes one hour past the epoch;
                // a later RemoteWakeupStatus replaces it.
                getView().setWakeupTime(new Date(wakeupTime));
                EventBus.getDefault().post(new WakeupSavedEvent());

            }
        });
    }

    public void onEvent(ServiceStatusBox statusBox) {
        ServiceStatus status = statusBox.getStatus();
        switch (status.getOperationType()) {
            case SET_WAKE_UP_TIME:
                getView().showCleared();
                getApiClient().getWakeUpTime(vehicle);
                break;
        }
    }

    public void onEvent(RemoteWakeupStatus wakeupStatus) {
        Date date = wakeupStatus.getScheduledWakeupTime();
        WakeupTime.setWakeUpTime(date != null ? Long.valueOf(date.getTime()) : null, getAppContext());
        getView().setWakeupTime(date);
        // hideLoading exists only on the concrete activity, not on WakeupSettingsView, so other
        // view types skip it.
        if (getView() instanceof WakeupSettingsActivity) {
            ((WakeupSettingsActivity) getView()).hideLoading();
        }
    }

    public void onEvent(ServiceStatusCache statusCache) {
        if (statusCache.getStatus().getVehicleId().equals(vehicle.vin)) {
            switch (statusCache.getStatus().getOperationType()) {
                case SET_WAKE_UP_TIME:
                    getView().showError();
                    break;
            }
        }
    }

    public void onEvent(final OperationResult result) {
        // Skips only an UNAUTHORIZED result with no service error; UNAUTHORIZED with a service
        // error, or any other API error, is handled.
        if (!(result.getApiError().equals(ApiErrorType.UNAUTHORIZED)
                && result.getServiceError() == null)) {
            Operation operation = result.getOperation();
            // An authentication operation carries the operation it was started for
            if (operation.is(Operation.Type.AUTHENTICATE)) {
                operation = (Operation) operation.getParameter(Operation.Parameter.OPERATION);
            }

            switch (operation.getType()) {
                case SET_WAKE_UP_TIME:
                    getView().showError();
                    break;
            }
        }
    }

    public WakeupSettingsView getView() {
        return view;
    }
}
