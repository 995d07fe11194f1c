/*
 * Loads and updates electric-vehicle notification preferences for the selected vehicle, and keeps
 * the view and a local database copy in step. A fetch starts when the API connects (only if logged
 * in) and when the network is restored. On success, submit shows the stored record; on failure,
 * submitWithCallback shows empty preferences or an error dialog. Each switch handler builds a
 * one-preference update and sends it through the API. If the update succeeds it is merged into the
 * stored record; if it fails, the toggles are flipped back and a connection error is shown.
 */
package com.prireto.jaguar.app.presenters;

import com.storage.db.DatabaseException;
import com.storage.db.DatabaseHelper;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.api.ApiErrorType;
import com.prireto.jaguar.app.models.NotificationPrefs;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.VehicleStatus;
import com.prireto.jaguar.app.models.ev.ElectricVehicle;
import com.prireto.jaguar.app.views.contracts.NotificationPrefsView;
import com.prireto.jaguar.widget.view.SwitcherContainer;

import timber.log.Timber;

public class NotificationPrefsPresenter extends NavigationPresenter<NotificationPrefsView> {

    /**
     * Asks the API for the selected vehicle's preferences and switches the view to its saved state
     * at once; the answer arrives later, in submit on success or in submitWithCallback on failure.
     */
    public void showVehicleDialogIfNeeded() {
        apiService.getNotificationPrefs(preferences.getSelectedVehicle());
        getModel().showSaved();
    }

    @Override
    protected void onApiConnected() {
        super.onApiConnected();
        // Fetching needs a logged-in user, so an API connection without a login loads nothing.
        if (preferences.isLoggedIn())
            showVehicleDialogIfNeeded();
    }

    @Override
    public void submitWithCallback(Operation operation, ApiErrorType errorType) {
        super.submitWithCallback(operation, errorType);

        String errorMessage = null;
        String errorTitle = null;

        // Any failed fetch ends the saving state before the specific error type is handled.
        if (operation.is(Operation.Type.GET_NOTIFICATION_PREFS)) {
            getModel().hideSaving();
        }

        // A missing record on the server is not shown as an error: an empty preference set is
        // displayed instead.
        if (operation.any(Operation.Type.GET_NOTIFICATION_PREFS) &&
                errorType == ApiErrorType.NOT_FOUND) {
            getModel().showPrefs(new NotificationPrefs());
        } else if (operation.is(Operation.Type.GET_NOTIFICATION_PREFS) &&
                (errorType == ApiErrorType.NETWORK_ERROR || errorType == ApiErrorType.COMMUNICATION_TIMED_OUT
                        || errorType == ApiErrorType.UNKNOWN_ERROR)) {
            errorMessage = getActivity().getString(R.string.ev_settings_error_message_no_data_retrieved_first_time);
            errorTitle = getActivity().getString(R.string.ev_settings_error_title_no_data_retrieved);
            getModel().showMessage(errorTitle, errorMessage, true);
        } else if (operation.is(Operation.Type.UPDATE_NOTIFICATION_PREFS)) {
            // The failed update still carries the preferences that were sent; flipping each
            // enabled flag puts back the switch the user just changed, e.g. a switch turned on is
            // shown off again.
            NotificationPrefs preferences = (NotificationPrefs) operation.getParameter(Operation.Parameter.NOTIFICATION_PREFS);

            if (preferences != null) {
                for (NotificationPrefs.NotificationPref pref : preferences.notificationSetting) {
                    pref.enabled = !pref.enabled;
                    getModel().showPref(pref);
                }
            }

            // Only a network error gets the no-internet title; timeout, unknown and not-found
            // share the connection-failure title, and any other error type leaves errorMessage
            // null, so no dialog appears.
            if (errorType == ApiErrorType.NETWORK_ERROR) {
                errorMessage = getActivity().getString(R.string.ev_settings_error_message_connection_error);
                errorTitle = getActivity().getString(R.string.ev_settings_error_title_no_internet_connection);
            } else if (errorType == ApiErrorType.COMMUNICATION_TIMED_OUT ||
                    errorType == ApiErrorType.UNKNOWN_ERROR || errorType == ApiErrorType.NOT_FOUND) {
                errorMessage = getActivity().getString(R.string.ev_settings_error_message_connection_error);
                errorTitle = getActivity().getString(R.string.ev_settings_error_title_connection_failure);
            }
            if (errorMessage != null) {
                getModel().showMessage(errorTitle, errorMessage, true);
            }
        } else {
            super.submitWithCallback(operation, errorType);
        }
    }

    @Override
    public void submit(Operation operation) {
        super.submit(operation);

        if (operation.is(Operation.Type.GET_NOTIFICATION_PREFS)) {
            getModel().hideSaving();
            NotificationPrefs preferences = null;
            // A database read failure is only logged and then treated like an empty database.
            try {
                preferences = DatabaseHelper.create(getActivity(), NotificationPrefs.class).first();
            } catch (DatabaseException e) {
                Timber.w(e.getMessage());
            }
            // saved preferences of another vehicle are ignored
            if (preferences != null && this.preferences.getSelectedVehicleVin() != null
                    && !this.preferences.getSelectedVehicleVin().equalsIgnoreCase(preferences.vin)) {
                Timber.w("Saved NotificationPrefs for different VIN!");
                preferences = null;
            }

            if (preferences != null) {
                showPrefs(preferences);
            } else {
                Timber.e("NotificationPrefs is empty!");
                // With nothing usable stored, empty preferences are shown and the view is put back
                // into its saving state.
                getModel().showPrefs(new NotificationPrefs());
                getModel().showSaving();
            }

        } else if (operation.is(Operation.Type.UPDATE_NOTIFICATION_PREFS)) {
            NotificationPrefs prefs = (NotificationPrefs)operation.getParameter(Operation.Parameter.NOTIFICATION_PREFS);
            //show preferences coming to submit
            if (prefs != null) {
                NotificationPrefs prefs2 = null;
                try {
                    // The stored record is loaded so that the confirmed change can be merged into
                    // it, rather than the one-entry update replacing all other preferences.
                    prefs2 = DatabaseHelper.create(getActivity(), NotificationPrefs.class).first();
                } catch (DatabaseException e) {
                    e.printStackTrace();
                }

                for (NotificationPrefs.NotificationPref pref : prefs.notificationSetting) {
                    getModel().showPref(pref);
                    if (prefs2 != null) {
                        prefs2.updateState(pref);
                    }
                }
                // If a stored record exists it is updated in place and saved; otherwise the
                // submitted one-entry set becomes the stored record.
                if (prefs2 != null) {
                    prefs2.save();
                } else {
                    prefs.save(getActivity());
                }
            }
        }
    }

    private void showPrefs(NotificationPrefs preferences) {
        getModel().showPrefs(preferences);
    }

    public void setBatteryFullyChargedNotification(SwitcherContainer.SwitcherInteraction value) {
        setNotification("EV_VEHICLE_BATTERY_FULLY_CHARGED", value);
    }

    public void setChargeLevelUnreachableNotification(SwitcherContainer.SwitcherInteraction value) {
        setNotification("EV_VEHICLE_BATTERY_CANNOT_REACH_USER_DEFINED_CHARGE_LEVEL", value);
    }

    public void setChargeStoppedNotification(SwitcherContainer.SwitcherInteraction value) {
        setNotification("EV_VEHICLE_CHARGE_STOP_UNEXPECTEDLY", value);
    }

    public void setPlugRemovedNotification(SwitcherContainer.SwitcherInteraction value) {
        setNotification("EV_VEHICLE_CHARGING_PLUG_REMOVED", value);
    }

    /**
     * Builds a one-entry preference set for the selected VIN; enabled is true only for SWITCH_ON,
     * and any other interaction disables the notification.
     */
    private void setNotification(String notificationType, SwitcherContainer.SwitcherInteraction switcherState) {
        NotificationPrefs.NotificationPref pref = new NotificationPrefs.NotificationPref();
        pref.notificationType = notificationType;
        pref.enabled = SwitcherContainer.SwitcherInteraction.SWITCH_ON == switcherState ? true : false;
        // The charge-level notification also sends the vehicle's current maximum state of charge
        // as a percentage threshold; with no cached status these fields stay unset.
        if ("EV_VEHICLE_BATTERY_CANNOT_REACH_USER_DEFINED_CHARGE_LEVEL".equals(notificationType)) {
            VehicleStatus status = com.cyvovel.service.VehicleDataCache.getInstance().getVehicleStatus(getActivity());
            if (status != null) {
                ElectricVehicle ev = new ElectricVehicle(status);
                pref.userDefinedLevel = ev.getMaxSOCValue().getValue();
                pref.unit = "PERCENTAGE";
            }
        }

        NotificationPrefs prefs = new NotificationPrefs(pref, preferences.getSelectedVehicleVin());
        apiService.updateNotificationPrefs(prefs);
    }

    @Override
    public void onNetworkRestored() {
        super.onNetworkRestored();

        // apiService may still be unbound when connectivity returns; in that case the fetch waits
        // for onApiConnected.
        if (apiService != null) {
            showVehicleDialogIfNeeded();
        }
    }
}
