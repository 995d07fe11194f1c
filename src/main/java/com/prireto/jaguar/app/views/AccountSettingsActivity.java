/*
 * Shows the account settings screen and routes each tapped item either to a sub-screen or to the
 * password and PIN flows. Both flows first ask for the existing password in a prompt, keep it in
 * currentPassword, and pass it to the presenter. showChangePasswordDialog and showChangePinDialog
 * then send their results to the presenter together with that stored password. Validation errors
 * show an alert whose OK button reopens the dialog, refilled in the password case.
 * onSwitcherInteraction enables or disables the password and PIN items according to network state,
 * and animatePanel slides a confirmation banner in for five seconds.
 */
package com.prireto.jaguar.app.views;

import de.greenrobot.event.EventBus;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.google.inject.Inject;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.presenters.AccountPresenter;
import com.prireto.jaguar.app.presenters.NavigationPresenter;
import com.prireto.jaguar.app.services.JLRAnalytics;
import com.prireto.jaguar.app.views.contracts.ToggleView;
import com.prireto.jaguar.widget.dialog.ChangePasswordDialog;
import com.prireto.jaguar.widget.dialog.ChangePinDialog;
import com.prireto.jaguar.widget.dialog.DialogFactory;
import com.prireto.jaguar.widget.dialog.PromptDialog;
import com.prireto.jaguar.widget.view.SettingsItem;
import com.cyvovel.tf2.app.error.StatusPresenter;
import com.cyvovel.tf2.app.view.ViewModelListener;
import com.cyvovel.tf2.app.viewmodel.RemoteCommandState;

import roboguice.inject.ContentView;
import roboguice.inject.ContextSingleton;
import roboguice.inject.InjectView;

/**
 * Account settings view
 */
@ContentView(R.layout.activity_settings_account)
@ContextSingleton
public class AccountSettingsActivity extends SettingsActivity implements ToggleView, ViewModelListener {
    @Inject JLRAnalytics analytics;
    @InjectView(R.id.confirmation_panel) ViewGroup confirmationPanel;
    @InjectView(R.id.confirmation_description) TextView confirmationDescription;
    @InjectView(R.id.confirmation_confirm) TextView confirmationConfirm;
    @InjectView(R.id.confirmation_ok) TextView confirmationOk;
    @InjectView(R.id.confirmation_cancel) TextView confirmationCancel;
    @InjectView(R.id.settings_google_analytics) SettingsItem googleAnalyticsItem;
    @InjectView(R.id.settings_change_password) SettingsItem changePasswordItem;
    @InjectView(R.id.settings_change_pin) SettingsItem changePinItem;
    @Inject
    AccountPresenter presenter;
    /**
     * Created in onCreate with this activity as both of its first two arguments. It is registered
     * with itself and as a sticky EventBus subscriber, and unregistered from both in onDestroy.
     */
    private StatusPresenter vehicleListener;

    /**
     * Holds the existing password typed into the first prompt. Both the password and PIN dialogs
     * send it along with their new value, so it must be set before either dialog reports a change.
     */
    protected String currentPassword;
    /**
     * Holds the entries from the last failed change-password attempt, which are put back into the
     * dialog when it reopens after an error.
     */
    private String pendingOldPassword;
    private String pendingNewPassword;


    /**
     * Kept as one instance so animatePanel can cancel a pending hide before posting a new one.
     */
    private Runnable hideConfirmationTask = new Runnable() {
        @Override
        public void run() {
            hideConfirmation();
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showCount(R.drawable.header_settings);
        setTitle(R.string.settings_account);
        googleAnalyticsItem.setVisibility(View.GONE);
		presenter.showVehicleDialogIfNeeded();
        vehicleListener = new StatusPresenter(this, this, preferences);
        vehicleListener.register();
        // registerSticky delivers the most recent sticky event at once, so the listener starts
        // with the current state instead of waiting for the next post.
        EventBus.getDefault().registerSticky(vehicleListener);
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations from onCreate before teardown, so the listener stops receiving
        // events for a destroyed activity.
        vehicleListener.unregister();
        EventBus.getDefault().unregister(vehicleListener);
        super.onDestroy();
    }

    @Override
    public void onSettingInteraction(SettingsItem item, final SettingsItem.SettingInteraction type) {
        final int id = item.getId();
        // Any item id not listed here falls through with no action.
        switch (id) {
            case R.id.settings_contact_details:
                openContactDetails();
                break;
            case R.id.settings_change_password:
                changePassword();
                break;
            case R.id.settings_change_pin:
                changePin();
                break;
            case R.id.settings_units_and_date:
                final Intent intent = new Intent(this, UnitAndDateFormatSettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.communication_preferences:
                final Intent communicationPref = new Intent(this, CommunicationPreferencesActivity.class);
                startActivity(communicationPref);
                break;
		}
    }

    private void openContactDetails() {
		final Intent intent = new Intent(this, ContactDetailsSettingsActivity.class);
		startActivity(intent);
	}

    @Override
    public NavigationPresenter<?> getPresenter() {
        return presenter;
    }

    private void changePassword() {
        // Asks for the existing password first. A non-blank entry is stored and sent to the
        // presenter with false, while the PIN prompt below sends true; that flag is the only
        // difference between the two prompts.
        PromptDialog dialog = new PromptDialog(this, R.string.settings_change_password,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                R.string.settings_existing_password) {

            @Override
            public boolean onSubmit(String input) {
                if (input != null && !input.trim().isEmpty()) {
                    currentPassword = input;
                    presenter.changePin(currentPassword, false);
                    return true;
                }

                // Blank or whitespace-only input, for example "  ", is not passed on: showDialog()
                // is called and false is returned.
                showDialog();
                return false;
            }
        };
        dialog.show();
    }

    private void changePin() {
        final PromptDialog dialog = new PromptDialog(this, R.string.settings_change_pin,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                R.string.settings_existing_password) {

            @Override
            public boolean onSubmit(String input) {
                if (input != null && !input.trim().isEmpty()) {
                    currentPassword = input;
                    presenter.changePin(currentPassword, true);
                    return true;
                }

                showDialog();
                return false;
            }
        };
        dialog.show();
    }

    @Override
    public void showChangePasswordDialog(boolean showError) {
        // Refill the fields with the previous entries only when reopened after an error
        String oldPass = showError ? pendingOldPassword : null;
        String newPass = showError ? pendingNewPassword : null;

        // A successful entry goes to the presenter with the stored currentPassword. Mismatched or
        // invalid entries are saved and lead to an alert that reopens this dialog prefilled.
        ChangePasswordDialog dialog = new ChangePasswordDialog(this, oldPass, newPass) {
            @Override
            public void onPasswordChanged(String password) {
                presenter.changePassword(currentPassword, password);
            }

            @Override
            public void onPasswordsDoNotMatch(String oldPass, String newPass) {
                onPasswordError(oldPass, newPass);
            }

            @Override
            public void onPasswordInvalid(String oldPass, String newPass) {
                AccountSettingsActivity.this.onPasswordInvalid(oldPass, newPass);
            }
        };

        dialog.show();
    }

    @Override
    public void showChangePinDialog() {
        final ChangePinDialog dialog = new ChangePinDialog(this) {
            @Override
            public void onPinChanged(String pin) {
                // Sends the new PIN together with the password kept from the earlier prompt.
                presenter.changeLogin(currentPassword, pin);
            }

            @Override
            public void onInvalidPin(String errorTitle, String errorMessage) {
                // Shows a fixed message resource, and the alert's OK button reopens a fresh, empty
                // PIN dialog.
                showErrorDialog(R.string.settings_confirm_pin_invalid);
            }

            @Override
            public void onPinMismatch(String errorTitle, String errorMessage) {
                showErrorDialog(R.string.settings_confirm_pin_mismatch);
            }
        };
        dialog.show();
    }


    @Override
    public void onReady() {
        // Closes the screen every time onReady is called, after logging a warning.
        timber.log.Timber.w("Somehow ended up in account settings activity while in demo mode. Finishing");
        finish();
    }

    /**
     * Stores the rejected entries before showing the alert, so the dialog reopened from its OK
     * button can refill them.
     */
    public void onPasswordError(String oldPassword, String newPassword) {
        pendingOldPassword = oldPassword;
        pendingNewPassword = newPassword;
        showPasswordError();
    }

    private void showPasswordError() {
        AlertDialog.Builder builder = DialogFactory.createBuilder(this);
        builder.setMessage(R.string.settings_confirm_password_error);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Reopens the dialog with showError true, which refills it from pendingOldPassword
                // and pendingNewPassword.
                showChangePasswordDialog(true);
            }
        });
        builder.show();
    }

    private void showErrorDialog(int messageRes) {
        AlertDialog.Builder builder = DialogFactory.createBuilder(this);
        builder.setMessage(messageRes);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showChangePinDialog();
            }
        });
        builder.show();
    }

    /**
     * Stores the entries the same way as onPasswordError, but leads to the invalid-password
     * message instead.
     */
    protected void onPasswordInvalid(String oldPassword, String newPassword) {
        pendingOldPassword = oldPassword;
        pendingNewPassword = newPassword;
        showPasswordInvalid();
    }

    private void showPasswordInvalid() {
        AlertDialog.Builder builder = DialogFactory.createBuilder(this);
        builder.setMessage(R.string.myAccount_changePW_invalid);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showChangePasswordDialog(true);
            }
        });
        builder.show();
    }
    
    @Override
    public void animatePanel(final int title) {
        // Turns the panel into a one-line banner in which only the confirm text stays visible.
        final String message = getString(title);
        confirmationConfirm.setText(message);
        confirmationOk.setVisibility(View.GONE);
        confirmationCancel.setVisibility(View.GONE);
        confirmationDescription.setVisibility(View.GONE);
        confirmationConfirm.setVisibility(View.VISIBLE);

        // Places the panel so its bottom edge sits at the header height, then slides it down by
        // its own height over 350 ms. With a 56 px header and a 100 px panel, it starts at y = -44
        // and ends at 56, just under the header. Before layout, getHeight() is 0, so the panel is
        // neither offset nor moved.
        float yOff = getResources().getDimension(R.dimen.header_height);
        confirmationPanel.setY(yOff - confirmationPanel.getHeight());
        ViewPropertyAnimator animator = confirmationPanel.animate();
        animator.yBy(confirmationPanel.getHeight());
        animator.setDuration(350);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
        confirmationPanel.setVisibility(View.VISIBLE);

        // Removing any pending hide first means repeated calls restart the five-second timer
        // instead of hiding the panel early.
        handler.removeCallbacks(hideConfirmationTask);
        handler.postDelayed(hideConfirmationTask, 5000);
    }

    /**
     * Slides the panel back up by its height, mirroring animatePanel with the same 350 ms
     * decelerating animation.
     */
    void hideConfirmation() {
        ViewPropertyAnimator animator = confirmationPanel.animate();
        animator.yBy(-confirmationPanel.getHeight());
        animator.setDuration(350);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }
    
    private void setSettingsEnabled(boolean enable) {
        changePasswordItem.setEnabled(enable);
        changePinItem.setEnabled(enable);
    }

    @Override
    public void onSwitcherInteraction(final RemoteCommandState viewModel) {
        // No network disables the password and PIN items; any other state enables them.
        if (viewModel.isNetworkAvailable() == false) {
            setSettingsEnabled(false);
        }
        else {
            setSettingsEnabled(true);
        }
    }
}
