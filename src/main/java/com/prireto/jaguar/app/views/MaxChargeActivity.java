/*
 * Shows and edits a maximum charge level through a seek bar, a permanent switch and a save header.
 * User input goes to MaxSocController through the listeners attached in onCreate, and each
 * listener does nothing while the controller is null. The controller drives the screen back
 * through the CalendarView callbacks, which set the progress, texts, colors and button states. A
 * confirmation panel, filled in once by initConfirmPanel, appears on showPicker; its OK button
 * calls retrySend.
 */
package com.prireto.jaguar.app.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.inject.Inject;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.presenters.MaxSocController;
import com.prireto.jaguar.app.presenters.NavigationPresenter;
import com.prireto.jaguar.app.services.JLRAnalytics;
import com.prireto.jaguar.app.views.contracts.CalendarView;
import com.prireto.jaguar.util.DateUtils2;
import com.prireto.jaguar.widget.dialog.DialogFactory;
import com.prireto.jaguar.widget.view.SwitcherContainer;

import java.util.Date;

import roboguice.inject.ContentView;
import roboguice.inject.ContextSingleton;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_max_charge)
@ContextSingleton
public class MaxChargeActivity extends NavigationActivity implements CalendarView {

    @Inject
    MaxSocController presenter;

    @Inject
    JLRAnalytics analytics;

    @InjectView(R.id.status_last_updated)
    TextView lastUpdatedText;

    @InjectView(R.id.seek_bar)
    SeekBar chargeSeekBar;

    @InjectView(R.id.charge_level_value_text)
    TextView chargeLevelValueText;

    @InjectView(R.id.charge_level_description_text)
    TextView chargeLevelDescriptionText;

    @InjectView(R.id.header_save)
    Button saveButton;

    @InjectView(R.id.header_progress)
    View progressView;

    @InjectView(R.id.confirm_panel)
    View confirmPanel;

    @InjectView(R.id.disable_view)
    View disableView;

    @InjectView(R.id.permanent_switch)
    SwitcherContainer permanentSwitch;

    /**
     * Builds the explicit intent that starts this screen.
     */
    public static Intent createIntent(@NonNull Context context) {
        return new Intent(context, MaxChargeActivity.class);
    }

    /**
     * Attached to disableView, the overlay that setButtonsState shows while the controls are
     * blocked; tapping it asks the controller to show an alert if one is due.
     */
    private final View.OnClickListener disableClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (presenter != null) {
                presenter.showAlertIfNeeded();
            }
        }
    };

    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // setColumns moves the bar with fromUser false, so only touches by the user reach the
            // controller. This keeps controller-driven updates from being sent back to it.
            if (presenter != null && fromUser) {
                presenter.onSocChanged(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // not used
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // not used
        }
    };

    private final SwitcherContainer.OnSwitcherInteractionListener permanentSwitchListener = new SwitcherContainer.OnSwitcherInteractionListener() {
        @Override
        public void onSwitcherInteraction(SwitcherContainer.SwitcherInteraction interaction) {
            if (presenter != null) {
                // The mapping is inverted: switching on passes false and switching off passes
                // true. Any other interaction value does nothing.
                switch (interaction) {
                    case SWITCH_ON:
                        presenter.switchToNextVehicle(false);
                        break;
                    case SWITCH_OFF:
                        presenter.switchToNextVehicle(true);
                        break;
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The page view is recorded on each creation, including re-creation after a configuration
        // change.
        analytics.trackPage(JLRAnalytics.PageName.MAX_CHARGE_SCREEN);

        chargeSeekBar.setOnSeekBarChangeListener(seekBarListener);

        permanentSwitch.setOnSwitcherInteractionListener(permanentSwitchListener);

        disableView.setOnClickListener(disableClickListener);

        // The save button starts visible; setProgressVisible later swaps it with the spinner.
        saveButton.setVisibility(View.VISIBLE);

        initConfirmPanel();
        setTitle(R.string.ev_charge_label_title_max_charge_level);
    }

    @Override
    public void hideProgress() {
        if (presenter != null) {
            // Only calls isErrorDisplayDue on the controller; the returned value is not used here.
            presenter.isErrorDisplayDue();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void showProgress() {
        // Closes the screen; the header spinner is driven by setProgressVisible instead.
        finish();
    }

    @Override
    public NavigationPresenter<?> getPresenter() {
        return presenter;
    }

    @Override
    public void postErrorPanel(String title, String message) {
        // The positive button has a null listener, so OK only dismisses the dialog.
        AlertDialog.Builder builder = DialogFactory.createBuilder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    @Override
    public void onDataUpdated(boolean updating, Date date) {
        // While updating, a fixed "updating" string is shown; otherwise the date is formatted by
        // DateUtils2.
        lastUpdatedText.setText(updating ? getString(R.string.last_updated_updating) : DateUtils2.lastUpdatedText(this, date));
    }

    @Override
    public void animatePanel(@ColorRes int colorResId) {
        // The color resource is resolved once and applied to both charge texts; nothing is
        // animated.
        int color = getResources().getColor(colorResId);
        chargeLevelValueText.setTextColor(color);
        chargeLevelDescriptionText.setTextColor(color);
    }

    @Override
    public void showMessageRes(@StringRes int messageId) {
        chargeLevelDescriptionText.setText(messageId);
    }

    @Override
    public void showMessage(String message) {
        chargeLevelValueText.setText(message);
    }

    @Override
    public void setColumns(int columns) {
        // The value becomes the seek bar progress, which SeekBar keeps within 0 to its maximum.
        chargeSeekBar.setProgress(columns);
    }

    @Override
    public void showPicker() {
        confirmPanel.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE keeps the space of the hidden view, so the header does not shift
     * when the two swap.
     */
    public void setProgressVisible(boolean visible) {
        if (visible) {
            progressView.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.INVISIBLE);
        } else {
            progressView.setVisibility(View.INVISIBLE);
            saveButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setButtonsState(boolean allowed, boolean changed, boolean showProgress) {
        // Controls are usable when either flag is true. With allowed false and changed false, the
        // overlay appears and the save button, bar and switch are disabled. With changed true,
        // everything is enabled again.
        disableView.setVisibility(allowed || changed ? View.GONE : View.VISIBLE);
        saveButton.setEnabled(allowed || changed);
        chargeSeekBar.setEnabled(allowed || changed);
        permanentSwitch.setEnabled(allowed || changed);
        setProgressVisible(showProgress);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Sets only the switch's checked state; this call does not invoke the presenter.
        permanentSwitch.setCheckedAnimated(enabled, false);
    }

    /**
     * Sets the panel texts and buttons once. OK retries the send and hides the panel, while Cancel
     * only hides it.
     */
    private void initConfirmPanel() {
        ((TextView) confirmPanel.findViewById(R.id.confirmation_title)).setText(R.string.ev_error_title_warning);
        ((TextView) confirmPanel.findViewById(R.id.confirmation_description)).setText(R.string.ev_charge_error_message_max_charge_warning);
        confirmPanel.findViewById(R.id.confirmation_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.retrySend();
                }
                confirmPanel.setVisibility(View.GONE);
            }
        });
        ((TextView) confirmPanel.findViewById(R.id.confirmation_ok)).setText(R.string.ev_error_button_ok);

        confirmPanel.findViewById(R.id.confirmation_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPanel.setVisibility(View.GONE);
            }
        });
        ((TextView) confirmPanel.findViewById(R.id.confirmation_cancel)).setText(R.string.ev_label_button_cancel);
    }
}
