/*
 * Runs the charge period screen, where start and stop times for charging are set. Each time row's
 * click listener calls the presenter. showEventTime opens a time picker tagged START_TIMER or
 * STOP_TIMER, and the chosen hour and minute return to the presenter with that tag; showResult
 * then writes the formatted time into the matching row. setBusy swaps the save button for a
 * progress view, and navigateBack chooses between the main and charging screens by the size of the
 * task's activity stack.
 */
package com.prireto.jaguar.app.views;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.inject.Inject;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.interfaces.OnTimeSetListener;
import com.prireto.jaguar.app.models.tariff.EventTime;
import com.prireto.jaguar.app.presenters.ChargeTariffPresenter;
import com.prireto.jaguar.app.presenters.NavigationPresenter;
import com.prireto.jaguar.app.services.JLRAnalytics;
import com.prireto.jaguar.app.views.contracts.SubscriptionView;
import com.prireto.jaguar.util.DateUtils2;
import com.prireto.jaguar.widget.dialog.DialogFactory;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Date;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.ContextSingleton;
import roboguice.inject.InjectView;

/**
 * Charge Period activity.
 */

@ContentView(R.layout.activity_charge_period)
@ContextSingleton
public class ChargePeriodActivity extends NavigationActivity implements SubscriptionView {

    @Inject
    ChargeTariffPresenter presenter;
    @Inject
    JLRAnalytics analytics;
    @InjectView(R.id.status_last_updated) TextView lastUpdatedText;
    @InjectView(R.id.start_time_view) View startTimeView;
    @InjectView(R.id.start_time_text) TextView startTimeText;
    @InjectView(R.id.stop_time_view) View stopTimeView;
    @InjectView(R.id.stop_time_text) TextView stopTimeText;
    @InjectView(R.id.header_save) Button saveButton;
    @InjectView(R.id.header_progress) View progressView;
    /**
     * Passes the picked hour and minute to the presenter, with the picker's tag turned into a
     * timer by OnTimeSetListener.Wrapper. The tag is the timer name the picker was shown with, and
     * the seconds are dropped.
     */
    private final TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
            if (presenter != null) {
                presenter.onTimeSet(hourOfDay, minute, OnTimeSetListener.Wrapper.toTimer(view.getTag()));
            }

        }
    };

    /**
     * The start row calls showVehicleDialogIfNeeded and the stop row calls isErrorDisplayDue; each
     * listener skips its call while presenter is null.
     */
    private final View.OnClickListener startTimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (presenter != null) {
                presenter.showVehicleDialogIfNeeded();
            }
        }
    };

    private final View.OnClickListener stopTimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (presenter != null) {
                presenter.isErrorDisplayDue();
            }
        }
    };

    @NonNull
    public static Intent createIntent(@NonNull Context context) {
        return new Intent(context, ChargePeriodActivity.class);
    }

    @Override
    public void showEventTime(String timer, EventTime eventTime) {
        // An empty timer name opens no picker.
        if (!"".equals(timer)) {
            // The final true selects 24-hour mode.
            final TimePickerDialog timePicker = TimePickerDialog.newInstance(timePickerListener,
                    eventTime.getHour(), eventTime.getMinute(), true);
            timePicker.setThemeDark(false);
            timePicker.vibrate(true);
            timePicker.dismissOnPause(false);
            // Hours step by 1 and minutes by 15, so only :00, :15, :30 and :45 can be picked;
            // seconds step by 60, leaving only 0.
            timePicker.setTimeInterval(1, 15, 60);
            timePicker.setAccentColor(getResources().getColor(R.color.header_color_from));
            timePicker.setOkText(R.string.ok);
            timePicker.setCancelText(R.string.cancel);

            // Only the two known timer names get a title; any other name shows an untitled picker.
            switch (timer) {
                case "START_TIMER":
                    timePicker.setTitle(getString(R.string.ev_eco_charge_label_text_start_time));
                    break;
                case "STOP_TIMER":
                    timePicker.setTitle(getString(R.string.ev_eco_charge_label_text_end_time));
                    break;
            }

            // The timer name becomes the fragment tag, which comes back through view.getTag() in
            // timePickerListener.
            timePicker.show(getFragmentManager(), timer);
        }
    }

    @Override
    public void postErrorPanel(String titleResource, String messageResource) {
        final AlertDialog.Builder builder = DialogFactory.createBuilder(this);
        builder.setTitle(titleResource);
        builder.setMessage(messageResource);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    @Override
    public void showResult(String tag, String formattedEventTime) {
        // Tags other than the two timer names change neither row.
        switch (tag) {
            case "START_TIMER":
                startTimeText.setText(formattedEventTime);
                break;
            case "STOP_TIMER":
                stopTimeText.setText(formattedEventTime);
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics.trackPage(JLRAnalytics.PageName.CHARGE_PERIOD_SCREEN);
        startTimeView.setOnClickListener(startTimeClickListener);
        stopTimeView.setOnClickListener(stopTimeClickListener);
        // Save starts visible but disabled until setBusy(false) or setSaveEnabled(true) enables
        // it.
        setSaveEnabled(false);
        setTitle(R.string.ev_eco_charge_label_title_charge_period);
    }

    private void openChargingScreen() {
        final Intent chargingIntent = ChargingActivity.createIntent(this);
        // CLEAR_TOP with SINGLE_TOP brings an existing instance to the front and finishes the
        // activities above it, instead of stacking a new copy.
        chargingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(chargingIntent);
    }

    private void openMainScreen() {
        final Intent intent = new Intent(this, MainActivity.class);
        // Marks the charging screen as the target for the main screen
        intent.putExtra(ChargingActivity.class.getSimpleName(), true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void navigateBack() {
        final ActivityManager activityManager = (ActivityManager)getSystemService(MainActivity.ACTIVITY_SERVICE);
        if (activityManager != null) {
            // Reads up to ten tasks, the current one first, and its numActivities decides the
            // target. For example, a stack of 4 leads to the main screen, while a stack of 3 or 5
            // leads to the charging screen. An empty list or a missing ActivityManager also leads
            // to the main screen.
            final List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(10);
            if (runningTaskInfos.size() == 0) {
                openMainScreen();
            } else {
                final int stackCount = runningTaskInfos.get(0).numActivities;
                // A stack of exactly four activities goes back through the main screen
                if (stackCount == 4) {
                    openMainScreen();
                } else {
                    openChargingScreen();
                }
            }
        } else {
            openMainScreen();
        }

    }

    @Override
    public void onBackPressed() {
        // Back never finishes this activity directly; it always goes through navigateBack.
        navigateBack();
    }

    @Override
    public void showSuccess() {
    }

    @Override
    public void showCancel() {
    }

    /**
     * Triggers presenter.onSaveClicked rather than changing any view.
     */
    @Override
    public void hideProgress() {
        if (presenter != null) {
            presenter.onSaveClicked();
        }
    }

    @Override
    public synchronized void setBusy(boolean busy) {
        // Synchronized on the activity, so concurrent calls run one at a time. When busy, it shows
        // progress and hides save; GONE must come after setSaveEnabled, because that call makes
        // the button visible. When idle, it hides progress, and setSaveEnabled(true) brings the
        // button back enabled.
        if (busy) {
            progressView.setVisibility(View.VISIBLE);
            setSaveEnabled(false);
            saveButton.setVisibility(View.GONE);
        } else {
            progressView.setVisibility(View.GONE);
            setSaveEnabled(true);
        }
    }

    @Override
    public NavigationPresenter<?> getPresenter() {
        return presenter;
    }

    @Override
    public void onDataUpdated(boolean updating, Date lastUpdated) {
        lastUpdatedText.setText(updating ? getString(R.string.last_updated_updating) : DateUtils2.lastUpdatedText(ChargePeriodActivity.this, lastUpdated));
    }

    @Override
    public void setSaveEnabled(boolean enabled) {
        // Always makes the button visible, so a caller that wants it hidden must set GONE
        // afterwards, as setBusy does.
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setEnabled(enabled);
    }
}
