/*
 * Android settings activity for two communication opt-in switches that are saved through the
 * injected marketing preferences presenter. The presenter drives it through the toggle view
 * contract. showOptions and hideOptions show or hide a progress overlay and lock or unlock the
 * save button, setOptionA, setOptionB and refresh2 set the switches, and hideProgress collects the
 * switch states, stamps the update time and saves. When the login-flow extra is set, back presses
 * and showProgress raise a reminder dialog until hideOptions runs with user data present or after
 * a save. onSwitcherInteraction enables or disables the controls from the network availability it
 * is given.
 */
package com.prireto.jaguar.app.views;

import de.greenrobot.event.EventBus;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.inject.Inject;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.presenters.MarketingPreferencesPresenter;
import com.prireto.jaguar.app.presenters.NavigationPresenter;
import com.prireto.jaguar.app.views.contracts.ToggleOptionsView;
import com.prireto.jaguar.util.DateUtils2;
import com.prireto.jaguar.widget.dialog.DialogFactory;
import com.prireto.jaguar.widget.view.SettingsItem;
import com.cyvovel.tf2.app.error.StatusPresenter;
import com.cyvovel.tf2.app.view.ViewModelListener;
import com.cyvovel.tf2.app.viewmodel.RemoteCommandState;

import java.util.Date;

import roboguice.inject.ContentView;
import roboguice.inject.ContextSingleton;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_settings_communication_preferences)
@ContextSingleton
public class CommunicationPreferencesActivity extends SettingsActivity implements ToggleOptionsView, ViewModelListener {

    /**
     * Intent extra read in onCreate; true marks the login flow, and a missing extra counts as
     * false.
     */
    public static final String LOGIN_COMM_PREFERENCES_FLOW_KEY = "LOGIN_COMM_PREFERENCES_FLOW";
    @Inject
    MarketingPreferencesPresenter presenter;

    @InjectView(R.id.progressbar_overlay)
    View progressOverlay;

    @InjectView(R.id.header_save)
    Button saveButton;

    @InjectView(R.id.header_icon)
    ImageView headerIcon;

    @InjectView(R.id.settings_preferences_incontrol_offers)
    SettingsItem incontrolOffersItem;

    @InjectView(R.id.settings_preferences_vehicle_health_notifications)
    SettingsItem vehicleHealthItem;

    private StatusPresenter preferencesController;

    /**
     * Set once from the intent in onCreate; hideOptions uses it to decide whether a finished load
     * or save may clear pendingSave.
     */
    boolean loginFlow = false;

    /**
     * Boolean which is true if we are required to show the save selections dialog
     */
    boolean pendingSave = false;

    /**
     * Boolean which is true if we are performing a save operation
     */
    boolean saveRequested = false;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        headerIcon.setVisibility(View.GONE);

        loginFlow =  getIntent().getBooleanExtra(LOGIN_COMM_PREFERENCES_FLOW_KEY, false);

        // Outside the login flow pendingSave stays false, so back and showProgress leave without
        // the reminder.
        if (loginFlow) {
            pendingSave = true;
        }

        showTitle(getString(R.string.settings_communication_preferences));

        setSaveVisible(true);

        presenter.trackPageView();

        // The controller is created and registered here and unregistered in onDestroy. Both calls
        // on the event bus must stay paired with these, in this order.
        preferencesController = new StatusPresenter(this, this, preferences);
        preferencesController.register();
        // registerSticky also delivers any sticky events already posted, so the controller
        // receives the latest state as soon as it registers.
        EventBus.getDefault().registerSticky(preferencesController);
    }

    @Override
    protected void onDestroy() {
        preferencesController.unregister();
        EventBus.getDefault().unregister(preferencesController);
        super.onDestroy();
    }

    @Override public void showProgress() {

        if (pendingSave) {
            // Remind the user to save their selections before leaving.
            showSaveSelectionsDialog();
        } else {
            super.showProgress();
        }
    }

    /**
     * Switch changes are not acted on here; hideProgress reads their states straight from the
     * items when it saves.
     */
    @Override public void onSettingInteraction(SettingsItem menu, SettingsItem.SettingInteraction interaction) {
    }

    private void showSaveSelectionsDialog() {

        String message = getString(R.string.settings_preferences_save_selections);

        AlertDialog.Builder builder = DialogFactory.createBuilder(this);
        builder.setMessage(message);
        // OK only dismisses the dialog and leaves pendingSave unchanged, so the user stays on the
        // screen and sees the reminder again on the next back press.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * This brings a user that accidentally pressed the back button to a dialog that reminds them of the save option
     */
    @Override public void onBackPressed() {
        if (pendingSave) {
            showSaveSelectionsDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override public void showOptions() {
        // Save is disabled while the overlay is up and re-enabled in hideOptions.
        progressOverlay.setVisibility(View.VISIBLE);
        saveButton.setEnabled(false);
    }

    @Override public void hideOptions() {
        progressOverlay.setVisibility(View.GONE);

        if (loginFlow) {
            // In the login flow the reminder is cleared when user data is present, or when this
            // call follows hideProgress setting saveRequested, even if getUserData returns null.
            if (presenter.getUserData() != null || saveRequested) {
                pendingSave = false;
            }
        }
        // Reset on every call, so only the first hideOptions after a save counts as that save
        // finishing.
        saveRequested = false;
        saveButton.setEnabled(true);
    }

    @Override public void setOptionA(boolean optionA) {
        incontrolOffersItem.setChecked(optionA);
    }

    @Override public void setOptionB(boolean optionB) {
        vehicleHealthItem.setChecked(optionB);
    }

    @Override public void refresh2() {
        // Resets both switches to defaults taken from boolean resources, not to the user's stored
        // choices.
        incontrolOffersItem.setChecked(getResources().getBoolean(R.bool.marketingOffersAccepted));
        vehicleHealthItem.setChecked(getResources().getBoolean(R.bool.vhsMessagesAccepted));
    }

    @Override public void hideProgress() {
        super.hideProgress();
        // Both choices and the timestamp are set on the presenter before saveUserData, and
        // saveRequested is set before the save so the following hideOptions treats it as done.
        presenter.setMarketingOfferAccepted(incontrolOffersItem.isChecked());
        presenter.setVHSMessagesAccepted(vehicleHealthItem.isChecked());

        presenter.setMarketingPrefsUpdatedAt(DateUtils2.formatIsoDate(new Date()));


        saveRequested = true;

        presenter.saveUserData();
    }

    @Override public void onReady() {
        // Every onReady call logs this warning and closes the screen.
        timber.log.Timber.w("Somehow ended up in account settings activity while in demo mode. Finishing");
        finish();
    }

    @Override
    public NavigationPresenter<?> getPresenter() {
        return presenter;
    }

    private void setControlsEnabled(boolean enabled) {
        incontrolOffersItem.setSwitchEnabled(enabled);
        vehicleHealthItem.setSwitchEnabled(enabled);
        saveButton.setEnabled(enabled);
    }

    /**
     * Disables the preference controls while the network is unavailable.
     */
    @Override
    public void onSwitcherInteraction(final RemoteCommandState remoteCommandState) {
        // hideOptions runs first because it re-enables save, and setControlsEnabled(false) then
        // turns save and both switches off; hideOptions also resets saveRequested and, in the
        // login flow, may clear pendingSave.
        if (!remoteCommandState.isNetworkAvailable()) {
            hideOptions();
            setControlsEnabled(false);
        } else {
            setControlsEnabled(true);
        }
    }
}
