/*
 * Shows one on/off vehicle setting as a switch item and turns the user's toggles into presenter
 * requests. A PIN dialog must be submitted before the operation is sent. SwitchSettingsPresenter
 * drives the view through the OperationStatusView callbacks. While the switch is disabled, a
 * rotating spinner that moves in steps is shown, and enabling the switch stops it. The
 * StatusPresenter is created in onCreate, registered on resume and unregistered in reverse order
 * on pause. onSwitcherInteraction uses RemoteCommandState to enable or disable the switch
 * depending on network availability.
 */
package com.prireto.jaguar.app.views;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import de.greenrobot.event.EventBus;
import timber.log.Timber;

import com.google.inject.Inject;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.presenters.NavigationPresenter;
import com.prireto.jaguar.app.presenters.SwitchSettingsPresenter;
import com.prireto.jaguar.app.views.contracts.OperationStatusView;
import com.prireto.jaguar.widget.dialog.PinCodeDialog;
import com.prireto.jaguar.widget.view.SettingsItem;
import com.cyvovel.tf2.app.error.StatusPresenter;
import com.cyvovel.tf2.app.view.ViewModelListener;
import com.cyvovel.tf2.app.viewmodel.RemoteCommandState;

import roboguice.inject.ContentView;
import roboguice.inject.ContextSingleton;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_settings_switch)
@ContextSingleton
public class SwitchSettingsActivity extends SettingsActivity implements OperationStatusView, ViewModelListener {

    /**
     * These are the intent extra keys for this screen. SwitcherActivity declares the same string
     * for its VIN key.
     */
    public static final String EXTRA_VEHICLE_VIN = "SwitchSettingsActivity.vehicleVin";
    public static final String EXTRA_OPERATION_TYPE = "SwitchSettingsActivity.operationType";

    @Inject
    SwitchSettingsPresenter presenter;
    @InjectView(R.id.vehicle_settings_switch_name)
    SettingsItem nameItem;
    @InjectView(R.id.wakeup_loading_spinner)
    View spinnerView;
    /**
     * Created in onCreate so that it exists before onResume registers it.
     */
    private StatusPresenter loadingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingHelper = new StatusPresenter(this, this, preferences);
    }

    private void startSpinner() {
        Animation animation = AnimationUtils.loadAnimation(
                SwitchSettingsActivity.this.getApplicationContext(),
                R.anim.rotate_spinner);
        // Advances the rotation in steps of 1/16
        animation.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float t) {
                // t is rounded down to a multiple of 0.0625. For example, t=0.10 gives
                // floor(1.6)=1, so 0.0625, and t=0.99 gives 15*0.0625=0.9375. Only t=1.0 reaches
                // 1.0.
                float f = 0.0625F * (float) Math.floor((double) (t / 0.0625F));
                return f;
            }
        });
        spinnerView.setVisibility(View.VISIBLE);
        spinnerView.startAnimation(animation);
    }

    private void stopSpinner() {
        // Clearing the animation and hiding the view together keep the spinner from staying on
        // screen while frozen.
        spinnerView.setAnimation(null);
        spinnerView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.trackAnalytics();
        loadingHelper.register();
        // EventBus throws if a subscriber that is already registered is registered again, so each
        // registration here must be matched by the unregister in onPause.
        EventBus.getDefault().register(loadingHelper);
    }

    @Override
    protected void onPause() {
        EventBus.getDefault().unregister(loadingHelper);
        loadingHelper.unregister();
        super.onPause();
    }

    @Override
    public void onSettingInteraction(SettingsItem item,
            SettingsItem.SettingInteraction interaction) {
        // Interactions other than SWITCH_ON and SWITCH_OFF are ignored.
        Operation.Type operationType = presenter.getOperationType();
        if (interaction == SettingsItem.SettingInteraction.SWITCH_ON) {
            presenter.requestChange(operationType, true);
        } else if (interaction == SettingsItem.SettingInteraction.SWITCH_OFF) {
            presenter.requestChange(operationType, false);
        }
    }

    @Override
    public NavigationPresenter<?> getPresenter() {
        return presenter;
    }

    @Override
    public void showError(String title) {
        // The error text replaces both the item's title and the screen title.
        nameItem.setTitle(title);
        showTitle(title);
    }

    @Override
    public void showMessage(String description) {
        nameItem.setDescription(description);
    }

    /**
     * The flag sets the switch's checked state; it does not show or hide a progress indicator.
     */
    @Override
    public void setLoading(boolean checked) {
        nameItem.setChecked(checked);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // When true, this flips the checked state and disables the switch, which starts the
        // spinner. When false, the switch is enabled again only if preferences say this operation
        // type has not been performed. Otherwise the switch stays as it is.
        if (enabled) {
            nameItem.setChecked(!nameItem.isChecked());
            setSwitchEnabled(false);
        } else if (!preferences.isOperationPerformed(presenter.getOperationType())) {
            setSwitchEnabled(true);
        }
    }

    @Override
    public void setSwitchEnabled(boolean enabled) {
        if (enabled) {
            stopSpinner();
        } else {
            startSpinner();
        }
        nameItem.setSwitchEnabled(enabled);
    }

    @Override
    public void showOperationType(final Operation.Type type, final boolean checked) {
        // Submitting sends the operation with the entered PIN and returns true. Dismissing asks
        // the presenter to update the state for the same type.
        new PinCodeDialog(this, preferences) {

            @Override
            public boolean onSubmit(String pinCode) {
                presenter.sendOperation(type, checked, pinCode);
                return true;
            }

            @Override
            public void dismiss(DialogInterface dialog) {
                presenter.updateState(type);
            }
        }.show();
    }

    @Override
    public void onReady() {
        Timber.d("Somehow ended up in switch settings activity while in demo mode. Finishing");
        finish();
    }

    @Override
    public void onSwitcherInteraction(RemoteCommandState state) {
        // Without a network, the switch is disabled and the spinner stopped directly, rather than
        // through setSwitchEnabled(false), which would start the spinner. With a network, the
        // switch is enabled only while no reconfiguration is pending.
        if (!state.isNetworkAvailable()) {
            nameItem.setSwitchEnabled(false);
            stopSpinner();
        } else {
            setSwitchEnabled(!presenter.hasPendingReconfiguration());
        }
    }
}
