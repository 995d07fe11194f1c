/*
 * Eco charging screen that routes one switch row and two charge-period buttons through an injected
 * ChargeProfilePresenter. User input flows out through listeners: switch interactions call
 * presenter methods, and button clicks ask it to open the charge period. The presenter calls back
 * through the CredentialsView methods to set the switch state, enabled state and progress, the
 * period value, the last-updated line, and which of two content views is shown. Both listeners
 * skip the call when the presenter field is null, and the button listener also does nothing in
 * demo mode.
 */
package com.prireto.jaguar.app.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.google.inject.Inject;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.presenters.ChargeProfilePresenter;
import com.prireto.jaguar.app.presenters.NavigationPresenter;
import com.prireto.jaguar.app.services.JLRAnalytics;
import com.prireto.jaguar.app.views.contracts.CredentialsView;
import com.prireto.jaguar.util.DateUtils2;
import com.prireto.jaguar.widget.dialog.DialogFactory;
import com.prireto.jaguar.widget.view.ChargeElementButton;
import com.prireto.jaguar.widget.view.SwitcherContainer;

import java.util.Date;

import roboguice.inject.ContentView;
import roboguice.inject.ContextSingleton;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_eco_charge)
@ContextSingleton
public class EcoChargeActivity extends NavigationActivity implements CredentialsView {

    @Inject ChargeProfilePresenter presenter;
    @Inject JLRAnalytics analytics;

    @InjectView(R.id.status_last_updated) TextView lastUpdatedText;

    @InjectView(R.id.eco_switch) SwitcherContainer ecoSwitch;
    @InjectView(R.id.button_period) ChargeElementButton periodButton;
    @InjectView(R.id.button_set_charge_period) ChargeElementButton setChargePeriodButton;

    @InjectView(R.id.default_view) View defaultView;
    @InjectView(R.id.period_not_set_view) View periodNotSetView;

    /**
     * Builds a plain explicit intent with no extras, since nothing in this screen reads any.
     */
    public static Intent createIntent(@NonNull Context context) {
        return new Intent(context, EcoChargeActivity.class);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics.trackPage(JLRAnalytics.PageName.CHARGING_SCREEN);

        ecoSwitch.setOnSwitcherInteractionListener(switcherListener);

        // Both buttons share one listener, so either one opens the charge period screen.
        periodButton.setOnClickListener(clickListener2);
        setChargePeriodButton.setOnClickListener(clickListener2);

        setTitle(R.string.ev_charge_label_title_eco_charge);

    }

    /**
     * Maps each switcher interaction to a presenter call: a tap on the row asks for confirmation,
     * and the switch itself turns timed charging on or off. Other values and a null presenter are
     * ignored.
     */
    private final SwitcherContainer.OnSwitcherInteractionListener switcherListener = new SwitcherContainer.OnSwitcherInteractionListener() {
        @Override public void onSwitcherInteraction(SwitcherContainer.SwitcherInteraction switcherInteraction) {
            if (presenter != null) {
                switch (switcherInteraction) {
                    case ROW_CLICK:
                        presenter.showConfirmation();
                        break;
                    case SWITCH_ON:
                        presenter.activateTimedCharging();
                        break;
                    case SWITCH_OFF:
                        presenter.deactivateTimedCharging();
                        break;
                }
            }
        }
    };

    @Override public void close() {
        finish();
    }

    @Override public NavigationPresenter<?> getPresenter() {
        return presenter;
    }

    @Override public void onDataUpdated(final boolean updating, final Date lastUpdated) {
        // While updating, a fixed "updating" string replaces the date, and lastUpdated is
        // formatted only when updating is false.
        lastUpdatedText.setText(updating ? getString(R.string.last_updated_updating) : DateUtils2.lastUpdatedText(this, lastUpdated));
    }

    @Override public void setLoading(final boolean loading) {
        // The loading flag becomes the switch's checked state directly.
        ecoSwitch.setCheckedAnimated(loading, false);
    }

    @Override public void showUsername(final String value) {
        // The period button's value text is set only by this callback.
        periodButton.setValue(value);
    }

    @Override public void postErrorPanel(final String title, final String message) {
        // The dialog has a single OK button with no listener, so tapping it just dismisses the
        // dialog.
        AlertDialog.Builder builder = DialogFactory.createBuilder(EcoChargeActivity.this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    @Override public void showLogin() {
        // showLogin disables the switch and showLogout below enables it again.
        ecoSwitch.setEnableState(false);
    }

    @Override public void showLogout() {
        ecoSwitch.setEnableState(true);
    }

    @Override public void setSubmitEnabled(final boolean enabled) {
        // The submit flag drives the switch's progress state, not a separate button.
        ecoSwitch.setProgress(enabled);
    }

    @Override public void showForgotPassword() {
        // Flips whatever state the switch currently shows.
        ecoSwitch.toggle();
    }

    // Other views

    @Override public void clearCredentials() {
        // Swaps to the period-not-set content, and showRetry reverses this, so after either call
        // exactly one of the two views is visible.
        defaultView.setVisibility(View.GONE);
        periodNotSetView.setVisibility(View.VISIBLE);
    }

    @Override public void showRetry() {
        defaultView.setVisibility(View.VISIBLE);
        periodNotSetView.setVisibility(View.GONE);
    }

    private final View.OnClickListener clickListener2 = new View.OnClickListener() {
        @Override public void onClick(View v) {
            // In demo mode the click does nothing, so the period screen never opens.
            if (!preferences.isDemoModeActive()) {
                if (presenter != null) {
                    presenter.openChargePeriod();
                }
            }
        }
    };

}
