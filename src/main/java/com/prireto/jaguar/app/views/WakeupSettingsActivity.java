/*
 * Lets the user switch a scheduled vehicle wakeup on or off and pick its day. onCreate sets up the
 * switch and date items, finds the vehicle by the VIN from the intent, and builds
 * WakeupSettingsPresenter, StatusPresenter and ServiceErrorPresenter with this activity as their
 * view. A WakeupTimeListener arrives through setWakeupTimeListener and receives the chosen time or
 * the cancellation. The callbacks showSettings, hideLoading, showSaved, showError and showCleared
 * drive the spinner, revert the screen or close it. wakeupDate holds the date on screen, while
 * savedWakeupDate holds the last one confirmed by showSaved, and errors restore savedWakeupDate.
 */
package com.prireto.jaguar.app.views;

import com.storage.db.DatabaseHelper;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.Vehicle;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.util.DataCache;
import com.prireto.jaguar.util.DateUtils2;
import com.prireto.jaguar.widget.view.ErrorPanelContainer;
import com.prireto.jaguar.widget.view.SettingsItem;
import com.cyvovel.tf2.app.error.ServiceErrorPresenter;
import com.cyvovel.tf2.app.error.StatusPresenter;
import com.cyvovel.tf2.app.view.ViewModelListener;
import com.cyvovel.tf2.app.view.widget.WakeupDatePickerDialog;
import com.cyvovel.tf2.app.viewmodel.RemoteCommandState;
import com.cyvovel.tf2.app.wakeup.listener.WakeupTimeListener;
import com.cyvovel.tf2.app.wakeup.presenter.WakeupSettingsPresenter;
import com.cyvovel.tf2.app.wakeup.view.WakeupSettingsView;
import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;

import roboguice.RoboGuice;

public class WakeupSettingsActivity extends com.cyvovel.tf2.app.view.activity.NavigationActivity
        implements SettingsItem.OnSettingInteractionListener, ViewModelListener, WakeupSettingsView {

    /**
     * Null until setWakeupTimeListener is called; the switch-off path and the picker's OK button
     * both call it.
     */
    private WakeupTimeListener wakeupDatePresenter;

    /**
     * The date currently shown, which may not be saved yet.
     */
    private Date wakeupDate;
    /**
     * The last date confirmed through showSaved. It stays null until then, so an early error
     * clears the screen.
     */
    private Date savedWakeupDate;

    private SettingsItem wakeupDateItem;
    private SettingsItem wakeupSwitch;

    private ErrorPanelContainer errorPanel;

    private StatusPresenter wakeupSchedulePresenter;
    private ServiceErrorPresenter connectionPresenter;

    private WakeupSettingsPresenter wakeupStatePresenter;

    private View loadingSpinner;

    public final static String VEHICLE_ID_EXTRA = "SubscriptionSettingsActivity.vehicleId";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_settings_wakeup);

        wakeupSwitch = (SettingsItem) this.findViewById(R.id.vehicle_settings_schedule_wakeup);
        wakeupSwitch.setTitle(getString(R.string.vehicle_settings_wakeup_title));
        wakeupSwitch.setChecked(false);
        wakeupSwitch.setOnSettingIteractionListener(this);

        wakeupDateItem = (SettingsItem) this.findViewById(R.id.vehicle_settings_schedule_wakeup_date);
        wakeupDateItem.setTitle(getString(R.string.vehicle_settings_wakeup_set_date));
        // The date row starts hidden and unchecked with an empty subheader; setWakeupTime shows it
        // once a date exists.
        wakeupDateItem.setSubheader("", true);
        wakeupSwitch.setDescription(getString(R.string.vehicle_settings_wakeup_set_date_desc));
        wakeupDateItem.setSwitchEnabled(false);
        wakeupDateItem.setChecked(false);
        wakeupDateItem.setVisibility(View.GONE);
        wakeupDateItem.setOnSettingIteractionListener(this);

        loadingSpinner = findViewById(R.id.wakeup_loading_spinner);
        // Must run after the spinner, switch and date item are looked up, because hideLoading
        // touches all three.
        hideLoading();

        setHeaderIcon(R.drawable.header_settings);
        setHeaderTitle(getString(R.string.vehicle_settings_wakeup_title));

        errorPanel = (ErrorPanelContainer) findViewById(R.id.error_panel);

        final IPreferences preferences = RoboGuice.getInjector(getApplication()).getInstance(IPreferences.class);

        connectionPresenter = new ServiceErrorPresenter(errorPanel, this, preferences);

        String vin = this.getIntent().getStringExtra("SwitchSettingsActivity.vehicleVin");
        // Takes the first stored vehicle whose VIN matches the key VehicleSettingsActivity writes.
        Vehicle vehicle = DataCache.findFirst(DatabaseHelper.create(this, Vehicle.class), "vin = ?", new String[]{vin});

        wakeupStatePresenter = new WakeupSettingsPresenter(this, this, vehicle);
        EventBus.getDefault().register(wakeupStatePresenter);


        wakeupSchedulePresenter = new StatusPresenter(this, this, preferences);
        // Unlike the state presenter, this one is also registered sticky, so it receives the
        // latest posted event at once.
        wakeupSchedulePresenter.register();
        EventBus.getDefault().registerSticky(wakeupSchedulePresenter);
    }

    @Override
    protected void onDestroy() {
        // The presenter is unbound before it leaves the bus, and each register call in onCreate
        // has its matching unregister here.
        wakeupStatePresenter.unbind();
        EventBus.getDefault().unregister(wakeupStatePresenter);
        wakeupSchedulePresenter.unregister();
        EventBus.getDefault().unregister(wakeupSchedulePresenter);

        connectionPresenter.unregister();

        super.onDestroy();
    }

    @Override
    public void setWakeupTime(Date wakeupTime) {

        // With no time the date row is hidden and the switch unchecked; otherwise the row shows
        // the time formatted into the header string.
        if (wakeupTime == null) {
            wakeupDateItem.setVisibility(View.GONE);
            wakeupSwitch.setChecked(false);
            wakeupDate = null;
        } else {
            wakeupDateItem.setVisibility(View.VISIBLE);
            wakeupSwitch.setChecked(true);
            wakeupDateItem.setSubheader(String.format(getString(R.string.vehicle_settings_wakeup_date_header),
                                                      wakeupTime), true);
            wakeupDate = wakeupTime;
        }
    }

    @Override
    public void setWakeupTimeListener(WakeupTimeListener listener) {
        this.wakeupDatePresenter = listener;
    }

    @Override
    public void onSettingInteraction(SettingsItem settingsItem, SettingsItem.SettingInteraction interaction) {

        switch (settingsItem.getId()) {
            case R.id.vehicle_settings_schedule_wakeup:

                // Turning on we immediately open the date picker
                if (interaction == SettingsItem.SettingInteraction.SWITCH_ON) {

                    // Default the wakeup to 25 hours from now
                    Date defaultwakeup = new Date();
                    // 25 × 60 × 60 × 1000 = 90,000,000 ms, which fits in an int. The default is
                    // shown first and then the picker opens on it.
                    defaultwakeup.setTime(defaultwakeup.getTime() + 25 * 60 * 60 * 1000);
                    setWakeupTime(defaultwakeup);
                    pickWakeupDate();
                } else if (interaction == SettingsItem.SettingInteraction.SWITCH_OFF) {
                    // Switching off clears the screen and tells the listener that the wakeup was
                    // cancelled.
                    this.setWakeupTime((Date) null);
                    wakeupDatePresenter.onCancelled();
                }
                break;

            case R.id.vehicle_settings_schedule_wakeup_date:
                pickWakeupDate();
                break;
        }
    }

    private void pickWakeupDate() {

        Date selectedDate = wakeupDate;
        /*
         * We want to make sure the wakeup time selected is at least more than
         * 24 hours into the future. Resetting the selected time to the same
         * time of day as now if the existing time is within this range.
         */
        Long oneDayInMillis = (long) (24 * 60 * 60 * 1000);
        Long minTime = new Date().getTime() + oneDayInMillis;
        // A date 2 hours ahead, or no date, is replaced by exactly now plus 24 hours. The 25-hour
        // default from switching on passes the check and is kept.
        if (wakeupDate == null || wakeupDate.getTime() < minTime) {
            selectedDate = new Date();
            selectedDate.setTime(minTime);
        }

        final Calendar selectedTime = Calendar.getInstance();
        selectedTime.setTime(selectedDate);
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.AppCompatAlertDialogStyle);

        final WakeupDatePickerDialog picker = new WakeupDatePickerDialog(ctw, selectedDate);

        picker.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The cancel button and a dismissal both revert to the last saved date.
                showError(); // Just reset the UI
            }
        });
        picker.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                Calendar newTime = Calendar.getInstance();
                newTime.setTime(picker.getSelectedDate());
                // The chosen day is kept and its time of day is taken from the date the picker
                // opened with.
                DateUtils2.startOfDay(newTime);
                // For example, if the picker opened at 10:30 and the user picks another day, the
                // result is that day at 10:30 with the opening seconds and milliseconds.
                newTime.set(Calendar.HOUR_OF_DAY, selectedTime.get(Calendar.HOUR_OF_DAY));
                newTime.set(Calendar.MINUTE, selectedTime.get(Calendar.MINUTE));
                newTime.set(Calendar.SECOND, selectedTime.get(Calendar.SECOND));
                newTime.set(Calendar.MILLISECOND, selectedTime.get(Calendar.MILLISECOND));

                // Only the listener is told here; the screen changes later through the view
                // callbacks.
                wakeupDatePresenter.onWakeupTimeSet(newTime.getTimeInMillis());
            }
        });

        picker.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                showError();
            }
        });

        picker.show();
    }

    @Override
    public void showSettings() {

        loadingSpinner.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_spinner);
        animation.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                // Snap the spinner rotate to fewer frames
                float factor = 0.0625f;// 1/16
                // Rounds down to sixteenths, so 0.13 gives floor(2.08) = 2 and returns 0.125, and
                // the spinner turns in 16 steps.
                return (float) (factor * Math.floor(input / factor)); // Forcing increments of 1/16th of rotation
            }
        });

        loadingSpinner.startAnimation(animation);

        // Controls stay disabled while loading; hideLoading enables them again.
        wakeupSwitch.setSwitchEnabled(false);
        wakeupDateItem.setClickable(false);
    }

    public void hideLoading() {

        loadingSpinner.setAnimation(null);
        loadingSpinner.setVisibility(View.GONE);
        wakeupSwitch.setSwitchEnabled(true);
        wakeupDateItem.setClickable(true);
    }

    @Override
    public void showSaved() {
        // Marks the date on screen as the one that errors fall back to.
        savedWakeupDate = wakeupDate;
    }

    @Override
    public void showError() {
        // If we had a failure just revert back to what we know the state should
        // be i.e. empty or the savedWakeupDate
        setWakeupTime(savedWakeupDate);
        this.hideLoading();
    }

    @Override
    public void onHeaderBack() {
        this.finish();
    }

    @Override
    public void showCleared() {
        // Once the wakeup is cleared the screen closes.
        finish();
    }

    @Override
    public void onSwitcherInteraction(RemoteCommandState state) {

        // Without a network the spinner is stopped, the error panel is shown and the switch is
        // locked until a later state reports a network again.
        if (!state.isNetworkAvailable()) {
            loadingSpinner.setAnimation(null);
            loadingSpinner.setVisibility(View.GONE);
            errorPanel.show(getString(R.string.error_title_connection_missing),
                                      getString(R.string.error_description_network_missing), true);
            wakeupSwitch.setSwitchEnabled(false);
        } else {
            wakeupSwitch.setSwitchEnabled(true);
        }
    }
}
