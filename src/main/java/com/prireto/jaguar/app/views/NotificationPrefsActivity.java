/*
 * Four SwitcherContainer rows, one per notification type, pass each switch interaction straight to
 * the injected presenter, which saves it and reports back through the NotificationPrefsView
 * callbacks. Incoming settings arrive through showPrefs, which clears every row and then checks
 * those the list enables, and showPref, which finds a type's row via rowFor. The saving indicator
 * is toggled by showSaving and hideSaving, and showSaved stamps the last-updated line with the
 * current time.
 */
package com.prireto.jaguar.app.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.inject.Inject;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.NotificationPrefs;
import com.prireto.jaguar.app.presenters.NavigationPresenter;
import com.prireto.jaguar.app.presenters.NotificationPrefsPresenter;
import com.prireto.jaguar.app.views.contracts.NotificationPrefsView;
import com.prireto.jaguar.util.DateUtils2;
import com.prireto.jaguar.widget.view.SwitcherContainer;

import java.util.Date;

import roboguice.inject.ContentView;
import roboguice.inject.ContextSingleton;
import roboguice.inject.InjectView;

/**
 * Which charging notifications the vehicle sends: one switch for each, saved as soon as it is
 * changed.
 */
@ContentView(R.layout.activity_notification_prefs)
@ContextSingleton
public class NotificationPrefsActivity extends NavigationActivity implements NotificationPrefsView {

    /**
     * Also returned by getPresenter, so the navigation base class and the switch listeners share
     * one presenter instance.
     */
    @Inject NotificationPrefsPresenter presenter;

    @InjectView(R.id.status_last_updated) TextView lastUpdatedView;
    @InjectView(R.id.notification_prefs_saving) View savingView;
    @InjectView(R.id.notification_pref_battery_fully_charged) SwitcherContainer batteryFullyCharged;
    @InjectView(R.id.notification_pref_charge_level_unreachable) SwitcherContainer chargeLevelUnreachable;
    @InjectView(R.id.notification_pref_charge_stopped) SwitcherContainer chargeStopped;
    @InjectView(R.id.notification_pref_plug_removed) SwitcherContainer plugRemoved;

    public static Intent createIntent(Context context) {
        return new Intent(context, NotificationPrefsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Row names are set here from string resources, so the layout only supplies the four row
        // ids.
        setTitle(R.string.settings_notification_prefs);
        batteryFullyCharged.setName(getString(R.string.notification_pref_battery_fully_charged));
        chargeLevelUnreachable.setName(getString(R.string.notification_pref_charge_level_unreachable));
        chargeStopped.setName(getString(R.string.notification_pref_charge_stopped));
        plugRemoved.setName(getString(R.string.notification_pref_plug_removed));
        // Each listener forwards the interaction unchanged; working out the new value and saving
        // it is left to the presenter.
        batteryFullyCharged.setOnSwitcherInteractionListener(new SwitcherContainer.OnSwitcherInteractionListener() {
            @Override
            public void onSwitcherInteraction(SwitcherContainer.SwitcherInteraction interaction) {
                presenter.setBatteryFullyChargedNotification(interaction);
            }
        });
        chargeLevelUnreachable.setOnSwitcherInteractionListener(new SwitcherContainer.OnSwitcherInteractionListener() {
            @Override
            public void onSwitcherInteraction(SwitcherContainer.SwitcherInteraction interaction) {
                presenter.setChargeLevelUnreachableNotification(interaction);
            }
        });
        chargeStopped.setOnSwitcherInteractionListener(new SwitcherContainer.OnSwitcherInteractionListener() {
            @Override
            public void onSwitcherInteraction(SwitcherContainer.SwitcherInteraction interaction) {
                presenter.setChargeStoppedNotification(interaction);
            }
        });
        plugRemoved.setOnSwitcherInteractionListener(new SwitcherContainer.OnSwitcherInteractionListener() {
            @Override
            public void onSwitcherInteraction(SwitcherContainer.SwitcherInteraction interaction) {
                presenter.setPlugRemovedNotification(interaction);
            }
        });
    }

    @Override
    public NavigationPresenter<?> getPresenter() {
        return presenter;
    }

    @Override
    public void showPref(NotificationPrefs.NotificationPref notification) {
        // A type rowFor does not know gives null, and the pref is then ignored.
        final SwitcherContainer row = rowFor(notification.notificationType);
        if (row != null) {
            row.setChecked(notification.enabled, false);
        }
    }

    @Override
    public void showPrefs(NotificationPrefs notifications) {
        // Resetting first means a type missing from the reply shows as off instead of keeping its
        // earlier state; with a null notificationSetting all four rows end up off.
        for (SwitcherContainer row : new SwitcherContainer[]{batteryFullyCharged, chargeLevelUnreachable, chargeStopped, plugRemoved}) {
            row.setChecked(false, false);
        }
        if (notifications.notificationSetting != null) {
            // If the list names a type twice, the later entry wins, as each call overwrites the
            // row.
            for (NotificationPrefs.NotificationPref pref : notifications.notificationSetting) {
                showPref(pref);
            }
        }
    }

    @Override
    public void showSaving() {
        savingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSaved() {
        // The saved moment is the device's current time when the presenter calls back.
        onDataUpdated(false, new Date());
    }

    @Override
    public void hideSaving() {
        savingView.setVisibility(View.GONE);
    }

    @Override
    public void onDataUpdated(boolean updating, Date timestamp) {
        // The updating flag is not used; only the timestamp is rendered, through
        // DateUtils2.lastUpdatedText.
        lastUpdatedView.setText(DateUtils2.lastUpdatedText(this, timestamp));
    }

    private SwitcherContainer rowFor(String notificationType) {
        // Matching is exact and case-sensitive; a null type throws NullPointerException, as any
        // switch on a null String does.
        switch (notificationType) {
            case "EV_VEHICLE_BATTERY_FULLY_CHARGED":
                return batteryFullyCharged;
            case "EV_VEHICLE_BATTERY_CANNOT_REACH_USER_DEFINED_CHARGE_LEVEL":
                return chargeLevelUnreachable;
            case "EV_VEHICLE_CHARGE_STOP_UNEXPECTEDLY":
                return chargeStopped;
            case "EV_VEHICLE_CHARGING_PLUG_REMOVED":
                return plugRemoved;
            default:
                return null;
        }
    }
}
