/*
 * Shows the vehicle settings list and routes each tap on a settings item to a prompt, an alert or
 * another settings screen. onCreate registers this activity and two presenters on the EventBus as
 * sticky subscribers, and passes this activity to both presenters as their listener. The DateView,
 * CapabilitiesListener and ViewModelListener methods below then update item descriptions,
 * visibility and the wakeup block. RemoteWakeupStatus events set the asleep and availability flags
 * that onSettingInteraction checks before it opens the wakeup, ferry or service screens. The
 * vehicle name and registration number are kept in fields so that saving either one sends both
 * values to vehicleController.
 */
package com.prireto.jaguar.app.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.inject.Inject;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.VehicleAttributes;
import com.prireto.jaguar.app.models.WakeupTime;
import com.prireto.jaguar.app.presenters.NavigationPresenter;
import com.prireto.jaguar.app.presenters.VehicleSettingsPresenter;
import com.prireto.jaguar.app.views.contracts.DateView;
import com.prireto.jaguar.widget.dialog.DialogFactory;
import com.prireto.jaguar.widget.dialog.PromptDialog;
import com.prireto.jaguar.widget.view.SettingsItem;
import com.cyvovel.service.VehicleDataCache;
import com.cyvovel.tf2.app.error.CapabilityMapper;
import com.cyvovel.tf2.app.error.StatusPresenter;
import com.cyvovel.tf2.app.view.CapabilitiesListener;
import com.cyvovel.tf2.app.view.ViewModelListener;
import com.cyvovel.tf2.app.viewmodel.RemoteCommandState;
import com.cyvovel.tf2.app.viewmodel.VehicleCapabilities;
import com.cyvovel.tf2.app.wakeup.event.WakeupSavedEvent;
import com.cyvovel.tf2.events.OperationTypeHolder;
import com.cyvovel.tf2.events.RemoteWakeupStatus;
import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

import roboguice.inject.ContentView;
import roboguice.inject.ContextSingleton;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_settings_vehicle)
@ContextSingleton
public class VehicleSettingsActivity extends SettingsActivity implements DateView, CapabilitiesListener,
                                                             ViewModelListener {

    public final static String VEHICLE_VIN_EXTRA = "VehicleSettingsActivity.VIN";

    /**
     * Built in onCreate with the controller's vehicle, so it stays null until then; onDestroy
     * checks for null before unregistering.
     */
    private CapabilityMapper vehicleSettingsPresenter;
    private StatusPresenter statusPresenter;

    @Inject
    VehicleSettingsPresenter vehicleController;

    @InjectView(R.id.vehicle_settings_subscriptions)
    SettingsItem subscriptionsItem;

    @InjectView(R.id.vehicle_settings_wakeup)
    SettingsItem wakeupItem;

    @InjectView(R.id.vehicle_settings_journeys)
    SettingsItem journeysItem;

    @InjectView(R.id.vehicle_settings_ferry_mode)
    SettingsItem ferryModeItem;

    @InjectView(R.id.vehicle_settings_service_mode)
    SettingsItem serviceModeItem;

    /**
     * Looked up by hand in onCreate rather than injected, and the code allows the lookup to return
     * null.
     */
    SettingsItem notificationPrefsItem;

    protected ProgressDialog progressDialog;
    protected String registrationNumber;
    protected String vehicleName;

    /**
     * Zero means nothing blocks the wakeup screen. A non-zero value is the message resource that
     * onSettingInteraction shows instead of opening it, and onSwitcherInteraction sets or clears
     * it.
     */
    int wakeupErrorResId = 0;

    /**
     * Both flags change only in onEvent(RemoteWakeupStatus). Until the first such event both are
     * false, so a wakeup tap shows the "not available" alert.
     */
    private boolean vehicleAsleep = false;
    private boolean wakeupAvailable = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyHeaderTypeface();
        // Hidden from the start; setDateEnabled shows it again when the vehicle's capabilities
        // report service mode.
        ferryModeItem.setVisibility(View.GONE);

        // A sticky registration delivers the latest sticky event of each subscribed type straight
        // away, so a status posted before this screen opened still sets the wakeup flags.
        EventBus.getDefault().registerSticky(this);

        // Both presenters receive this activity as their listener, and both are registered on the
        // event bus together with the activity itself; onDestroy removes all three.
        vehicleSettingsPresenter = new CapabilityMapper(this, this, preferences, vehicleController.getVehicle());
        statusPresenter = new StatusPresenter(this, this, preferences);
        statusPresenter.register();

        EventBus.getDefault().registerSticky(vehicleSettingsPresenter);
        EventBus.getDefault().registerSticky(statusPresenter);

        notificationPrefsItem = (SettingsItem) findViewById(R.id.vehicle_settings_notification_prefs);
        // The item is shown only when cached vehicle attributes exist and report an electric
        // engine; missing attributes hide it.
        if (notificationPrefsItem != null) {
            VehicleAttributes vehicleAttributes = VehicleDataCache.getInstance().getVehicleAttributes(getApplicationContext());
            boolean isElecVeh = vehicleAttributes != null && vehicleAttributes.getEngineType().isElectric();
            notificationPrefsItem.setVisibility(isElecVeh ? View.VISIBLE : View.GONE);
        }

        vehicleController.openAnalytics();
    }

    protected void applyHeaderTypeface() {
        TextView title = (TextView) findViewById(R.id.header_title);
        title.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/brandfont_bold.otf"));
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (vehicleSettingsPresenter != null) {
            statusPresenter.unregister();
            EventBus.getDefault().unregister(vehicleSettingsPresenter);
        }
        if (statusPresenter != null) {
            EventBus.getDefault().unregister(statusPresenter);
        }

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the VIN in the saved state under this class's own key.
        outState.putString(VEHICLE_VIN_EXTRA, vehicleController.getVin());
    }

    @Override
    public void onSettingInteraction(SettingsItem settingsItem, SettingsItem.SettingInteraction interaction) {
        // In demo mode only the wakeup item responds; every other tap returns here without any
        // effect.
        if (preferences.isDemoModeActive() && settingsItem.getId() != R.id.vehicle_settings_wakeup) {
            return;
        }
        switch (settingsItem.getId()) {
            case R.id.vehicle_settings_vehicle_name:
                editVehicleName();
                break;
            case R.id.vehicle_settings_registration_number:
                editRegistrationNumber();
                break;
            case R.id.vehicle_settings_subscriptions:
                openSubscriptionSettings();
                break;
            case R.id.vehicle_settings_journeys:
                // Journeys opens only when preferences report no operation performed, or report
                // JOURNEY_LOG as performed; otherwise the tap is ignored without feedback.
                if (!preferences.isAnyOperationPerformed()
                        || preferences.isOperationPerformed(Operation.Type.JOURNEY_LOG)) {
                    openOperationSettings(Operation.Type.JOURNEY_LOG);
                }
                break;
            case R.id.vehicle_settings_wakeup:
                // The order decides which alert wins. A sleeping vehicle is reported first, then
                // missing availability, then a service-mode block, so a vehicle that is asleep
                // with service mode on shows only the sleep alert.
                if (vehicleAsleep) {
                    showAlert(R.string.error_vehicle_is_asleep_title, R.string.ev_alert_message_sleep_mode);
                } else if (!wakeupAvailable) {
                    showAlert(R.string.error_vehicle_wake_up_not_available, R.string.error_can_not_set_wakeup);
                } else if (wakeupErrorResId != 0) {
                    showAlert(R.string.error_vehicle_wake_up_not_available, wakeupErrorResId);
                } else {
                    openWakeupSettings();
                }
                break;
            case R.id.vehicle_settings_ferry_mode:
                if (!preferences.isAnyOperationPerformed()
                        || preferences.isOperationPerformed(Operation.Type.TRANSPORT_MODE)) {
                    // After the same operation check as journeys, a sleeping vehicle blocks ferry
                    // mode with the sleep alert.
                    if (vehicleAsleep) {
                        showAlert(R.string.error_vehicle_is_asleep_title, R.string.ev_alert_message_sleep_mode);
                    } else {
                        openOperationSettings(Operation.Type.TRANSPORT_MODE);
                    }
                }
                break;
            case R.id.vehicle_settings_service_mode:
                if (!preferences.isAnyOperationPerformed()
                        || preferences.isOperationPerformed(Operation.Type.SERVICE_MODE)) {
                    // Service mode follows the same two gates as ferry mode, each checked against
                    // its own operation type.
                    if (vehicleAsleep) {
                        showAlert(R.string.error_vehicle_is_asleep_title, R.string.ev_alert_message_sleep_mode);
                    } else {
                        openOperationSettings(Operation.Type.SERVICE_MODE);
                    }
                }
                break;
            case R.id.vehicle_settings_notification_prefs:
                startActivity(NotificationPrefsActivity.createIntent(this));
                break;
        }
    }

    private void showAlert(int titleId, int messageId) {
        AlertDialog.Builder builder = DialogFactory.createBuilder(this);
        builder.setTitle(titleId);
        builder.setMessage(messageId);
        // A null listener on the button means OK just closes the alert.
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    private void openOperationSettings(Operation.Type type) {
        Intent intent = new Intent(this, SwitchSettingsActivity.class);
        // The type travels as its enum ordinal, so the receiving screen must map the index back
        // through the same constant order in Operation.Type.
        intent.putExtra("SwitchSettingsActivity.operationType", type.ordinal());
        intent.putExtra("SwitchSettingsActivity.vehicleVin", vehicleController.getVin());
        startActivityForResult(intent, 0);
    }

    private void openSubscriptionSettings() {
        Intent intent = new Intent(this, SubscriptionSettingsActivity.class);
        intent.putExtra("SubscriptionSettingsActivity.vehicleId", vehicleController.isErrorDisplayDue());
        startActivity(intent);
    }

    private void openWakeupSettings() {
        Intent intent = new Intent(this, WakeupSettingsActivity.class);
        // WakeupSettingsActivity reads the VIN under this same key in its onCreate.
        intent.putExtra("SwitchSettingsActivity.vehicleVin", vehicleController.getVin());
        startActivity(intent);
    }

    @Override
    public void showDatePicker() {
        // Dismisses a dialog that may still be showing before a new one replaces the reference, so
        // no older dialog is left open without a handle.
        showTimePicker();
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Refreshing data...");
        progressDialog.setCanceledOnTouchOutside(false);
        // Touches outside the dialog are ignored, but cancelling it with back dismisses it and
        // closes this whole screen.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                finish();
            }
        });
        progressDialog.show();
    }

    @Override
    public void showTimePicker() {
        // Null until showDatePicker first runs, so the check lets this method be called at any
        // time.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showDateError(String text) {
        // Stores the registration number so that later prompts start from it and so that a vehicle
        // name save sends it along.
        registrationNumber = text;
        SettingsItem item = getSettingsContainer().getSettingsItem(R.id.vehicle_settings_registration_number);
        item.setDescriptionAnimated(text, true);
    }

    @Override
    public void showTimeError(String text) {
        // Stores the vehicle name, which is used as the prompt's starting text and as the first
        // value sent when the registration number is saved.
        vehicleName = text;
        SettingsItem item = getSettingsContainer().getSettingsItem(R.id.vehicle_settings_vehicle_name);
        item.setDescriptionAnimated(text, true);
    }

    /**
     * Maps two flags to a status string. (true, true) gives disabling, (true, false) gives on,
     * (false, true) gives enabling and (false, false) gives off.
     */
    private int getStatusTextResId(boolean isChecked, boolean isEnabled) {
        return isChecked ? (isEnabled ? R.string.vehicle_settings_disabling : R.string.vehicle_settings_on) : (isEnabled ? R.string.vehicle_settings_enabling : R.string.vehicle_settings_off);
    }

    @Override
    public void setDateButtonsState(boolean isEnabled, boolean isChecked, boolean isVehicleServiceMode) {
        SettingsItem item = getSettingsContainer().getSettingsItem(R.id.vehicle_settings_ferry_mode);
        // The sub text is enabled when either flag is set. The callers pass isEnabled and
        // isVehicleServiceMode as the two arguments, so isEnabled true with service mode false
        // shows "on".
        item.setSubTextEnabled(isChecked || isVehicleServiceMode);
        item.setDescriptionResAnimated(getStatusTextResId(isEnabled, isVehicleServiceMode), true);
    }

    @Override
    public void setTimeButtonsState(boolean isEnabled, boolean isChecked, boolean isVehicleServiceMode) {
        // Applies the same rule as the ferry item to the journeys item.
        SettingsItem item = getSettingsContainer().getSettingsItem(R.id.vehicle_settings_journeys);
        item.setSubTextEnabled(isChecked || isVehicleServiceMode);
        item.setDescriptionResAnimated(getStatusTextResId(isEnabled, isVehicleServiceMode), true);
    }

    @Override
    public void setDate(Date date) {
        // With no scheduled date the wakeup item reads "off".
        if (date == null) {
            SettingsItem item = getSettingsContainer().getSettingsItem(R.id.vehicle_settings_wakeup);
            item.setDescriptionResAnimated(R.string.vehicle_settings_off, true);
        } else {
            // The pattern shows the month name, the day and the year in the default locale, with
            // no time of day.
            SimpleDateFormat sdfFullDate = new SimpleDateFormat("MMMM d, yyyy");
            String wakeupText = sdfFullDate.format(date);
            SettingsItem item = getSettingsContainer().getSettingsItem(R.id.vehicle_settings_wakeup);
            item.setDescriptionAnimated(wakeupText, true);
        }
    }

    @Override
    public void setSaveButtonsState(boolean isEnabled, boolean isChecked, boolean isVehicleServiceMode) {
        // Applies the same rule as the ferry item to the service mode item.
        SettingsItem item = getSettingsContainer().getSettingsItem(R.id.vehicle_settings_service_mode);
        item.setSubTextEnabled(isChecked || isVehicleServiceMode);
        item.setDescriptionResAnimated(getStatusTextResId(isEnabled, isVehicleServiceMode), true);
    }

    @Override
    public NavigationPresenter<?> getPresenter() {
        return vehicleController;
    }

    private void editVehicleName() {
        // The prompt opens only when the flag reads false, and false is also the default passed
        // in.
        if (!preferences.getFeuFeatureFlag(false)) {
            new PromptDialog(this, R.string.vehicle_settings_vehicle_name, R.string.vehicle_settings_vehicle_name_desc,
                             vehicleName) {

                @Override
                public boolean onSubmit(String input) {
                    // Accepts 1 to 64 characters. An empty or 65-character name shows an alert
                    // whose OK reopens this prompt, so the user loops until a valid name is
                    // entered or the prompt is left.
                    if ((input.length() > 0) && (input.length() <= 64)) {
                        // Sends the new name together with the current registration number, then
                        // updates the field and the item through showTimeError.
                        vehicleController.saveNickname(input, registrationNumber);
                        showTimeError(input);
                    } else {
                        AlertDialog.Builder builder = DialogFactory.createBuilder(VehicleSettingsActivity.this);
                        builder.setMessage(R.string.settings_confirm_nickname_invalid);
                        builder.setCancelable(true);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                editVehicleName();
                            }
                        });
                        builder.show();
                    }
                    return true;
                }
            }.show();
        }
    }

    private void editRegistrationNumber() {
        if (!preferences.getFeuFeatureFlag(false)) {
            new PromptDialog(this, R.string.vehicle_settings_registration_number,
                             R.string.vehicle_settings_registration_number_desc, registrationNumber) {

                @Override
                public boolean onSubmit(String input) {
                    // matches() must cover the whole input, which allows 1 to 19 letters, digits,
                    // spaces or hyphens. For example, "AB12 CDE" passes, while "AB_12" and a
                    // 20-character value fail.
                    if (input.matches("^[\\p{L}[0-9] -]{1,19}")) {
                        // Saves the new registration number with the current vehicle name, then
                        // shows it through showDateError.
                        vehicleController.saveNickname(vehicleName, input);
                        showDateError(input);
                    } else {
                        AlertDialog.Builder builder = DialogFactory.createBuilder(VehicleSettingsActivity.this);
                        builder.setMessage(R.string.settings_confirm_registration_number_invalid);
                        builder.setCancelable(true);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                editRegistrationNumber();
                            }
                        });
                        builder.show();
                    }
                    return true;
                }
            }.show();
        }
    }

    @Override
    public void onReady() {
        // In demo mode subscriptions are made non-clickable as well; journeys, ferry and service
        // are made non-clickable in every case.
        if (preferences.isDemoModeActive()) {
            subscriptionsItem.setClickable(false);
        }

        journeysItem.setClickable(false);
        ferryModeItem.setClickable(false);
        serviceModeItem.setClickable(false);
    }

    @Override
    public void setDateEnabled(boolean enabled) {
        // Ferry and service mode items always share one visibility.
        final int visibility = enabled ? View.VISIBLE : View.GONE;
        ferryModeItem.setVisibility(visibility);
        serviceModeItem.setVisibility(visibility);
    }

    public void onEvent(WakeupSavedEvent event) {
        SettingsItem wakeupItem = getSettingsContainer().getSettingsItem(R.id.vehicle_settings_wakeup);
        // Placeholder text that stays until the next setDate call replaces it.
        wakeupItem.setDescription("Saving..");
    }

    public void onEvent(OperationTypeHolder operation) {
        // Only a wakeup-time operation refreshes the item from the stored time; a missing stored
        // time shows "off".
        if (operation.getType() == Operation.Type.SET_WAKE_UP_TIME) {
            Long wakeupTime = WakeupTime.getWakeUpTime(this);
            setDate(wakeupTime != null ? new Date(wakeupTime) : null);
        }
    }

    public void onEvent(RemoteWakeupStatus status) {

        // The date is refreshed before the flags are changed, for every state.
        setDate(status.getScheduledWakeupTime());

        // Polling and sleeping count as asleep. Running and the acceptance window allow wakeup,
        // and any other state leaves both flags false, which gives the "not available" alert.
        switch (status.getState()) {
        case POLLING:
        case SLEEPING:
            wakeupAvailable = false;
            vehicleAsleep = true;
            break;
        case RUNNING:
        case RECEIVING_SCHEDULE_ACCEPTANCE_WINDOW:
            wakeupAvailable = true;
            vehicleAsleep = false;
            break;
        default:
            wakeupAvailable = false;
            vehicleAsleep = false;
            break;
        }
    }

    @Override
    public void updateCapabilities(VehicleCapabilities capabilities, boolean enabled) {
        // Service mode capability drives both the ferry and service items through setDateEnabled.
        setDateEnabled(capabilities.hasServiceMode());
        findViewById(R.id.vehicle_settings_journeys).setVisibility(capabilities.hasJourneyLog() ? View.VISIBLE : View.GONE);
        // The wakeup row is hidden when the capabilities report no wakeup support.
        wakeupItem.setVisibility(capabilities.getIsWakeupAvailable() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSwitcherInteraction(RemoteCommandState state) {
        // While service mode is on, wakeup taps show the service-mode message; turning it off
        // clears the block by setting zero.
        if (state.isServiceModeOn()) {
            wakeupErrorResId = R.string.error_disabled_service_mode_on;
        } else {
            wakeupErrorResId = 0;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void showProgress() {
        super.showProgress();
    }
}
