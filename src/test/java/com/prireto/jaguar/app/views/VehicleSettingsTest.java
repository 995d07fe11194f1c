/*
 * Changes the settings of the signed-in vehicles through their screens and checks each change on
 * the server that the rule starts, polling because the app sends changes asynchronously.
 * vehicleSettings signs in, opens settings and the first vehicle row's screen, and keeps the main
 * and settings screens in fields for later steps. flip clicks a row's Switch, and switchAndWait
 * adds the optional PIN and waits for the car's status to match; AccountTest also uses flip. The
 * three VIN constants pick the cars whose server records are read.
 */
package com.prireto.jaguar.app.views;

import android.app.AlertDialog;
import android.widget.NumberPicker;
import android.widget.Switch;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.ProgramHost;
import com.prireto.jaguar.app.models.VehicleStatus;
import com.prireto.jaguar.util.DataCache;
import com.prireto.jaguar.widget.view.SettingsItem;
import com.prireto.jaguar.widget.view.SwitcherContainer;
import com.storage.db.DatabaseHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static com.prireto.jaguar.app.ProgramHost.answerPrompt;
import static com.prireto.jaguar.app.ProgramHost.enterPin;
import static com.prireto.jaguar.app.ProgramHost.idle;
import static com.prireto.jaguar.app.ProgramHost.open;
import static com.prireto.jaguar.app.ProgramHost.pass;
import static com.prireto.jaguar.app.ProgramHost.passUntil;
import static com.prireto.jaguar.app.ProgramHost.signIn;
import static com.prireto.jaguar.app.ProgramHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The settings of the signed-in vehicles, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class VehicleSettingsTest {
    /**
     * Status and vehicle lookups on the server are keyed by these VINs.
     */
    private static final String PETROL = "SALVA2AE4EH000001";
    private static final String ELECTRIC = "SADHA2B14J1000002";
    private static final String HYBRID = "SALGA2BJ5LA000003";

    @Rule
    public final ProgramHost.RunningServer server = new ProgramHost.RunningServer();

    private MainActivity main;
    private MainSettingsActivity settings;

    /**
     * Opens the screen for the first Vehicle-tagged row, whose changes the tests read back from
     * the petrol car's record.
     */
    private VehicleSettingsActivity vehicleSettings() {
        main = open(signIn("driver@example.org", "Secret123").get(), MainActivity.class);
        settings = open(main, R.id.journey_bar_menu_settings, MainSettingsActivity.class);
        return open(settings, ScreensTest.vehicleRow(settings), VehicleSettingsActivity.class);
    }

    /** Flips the switch of the settings row, as the user does. */
    static void flip(SettingsItem row) {
        // Clicks each Switch among the row's direct children and then idles so that the click is
        // handled; a row with no Switch child is left as it was.
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof Switch) {
                row.getChildAt(i).performClick();
            }
        }
        idle();
    }

    /**
     * The saved value shows as the row's description, which is read here.
     */
    private static String description(VehicleSettingsActivity screen, int row) {
        return ((SettingsItem) screen.findViewById(row)).getDescription();
    }

    @Test
    public void theVehiclesNameAndRegistrationAreKept() {
        VehicleSettingsActivity vehicle = vehicleSettings();
        answerPrompt(vehicle, R.id.vehicle_settings_vehicle_name, "Weekend car");
        answerPrompt(vehicle, R.id.vehicle_settings_registration_number, "XY34 ZZZ");
        // The server is read straight after the prompts with no polling, so these saves must have
        // arrived by the time answerPrompt returns.
        assertEquals("Weekend car", server.vehicle(PETROL).get("attributes").get("nickname").asText());
        assertEquals("XY34 ZZZ", server.vehicle(PETROL).get("attributes").get("registrationNumber").asText());
        vehicle.finish();
        idle();
        VehicleSettingsActivity reopened = open(settings, ScreensTest.vehicleRow(settings), VehicleSettingsActivity.class);
        assertEquals("Weekend car", description(reopened, R.id.vehicle_settings_vehicle_name));
        assertEquals("XY34 ZZZ", description(reopened, R.id.vehicle_settings_registration_number));
    }

    /**
     * Flips the switch on a switch screen, enters the PIN if the screen asks for it, and waits for
     * the stand-in's car with the VIN to report the value under the status key.
     */
    static void switchAndWait(ProgramHost.RunningServer server, SwitchSettingsActivity screen, String vin, String pin, String statusKey, String value) {
        flip((SettingsItem) screen.findViewById(R.id.vehicle_settings_switch_name));
        // A null pin means that no PIN prompt is expected, as after a right PIN earlier in the
        // session; a prompt left open would keep the status from changing and make the wait fail.
        if (pin != null) {
            enterPin(pin);
        }
        passUntil(20, () -> value.equals(server.status(vin, statusKey)));
        assertEquals(value, server.status(vin, statusKey));
        // Lets the screen take in the car's reply before the caller reads the switch.
        pass(4);
    }

    /** Switches the mode on its own screen and checks that the switch stays as set. */
    private void switchMode(VehicleSettingsActivity vehicle, int row, String pin, String statusKey, String value) {
        SwitchSettingsActivity screen = open(vehicle, row, SwitchSettingsActivity.class);
        switchAndWait(server, screen, PETROL, pin, statusKey, value);
        // The switch must show on only for "TRUE"; any other value expects it off.
        assertEquals("TRUE".equals(value), ((SettingsItem) screen.findViewById(R.id.vehicle_settings_switch_name)).isChecked());
        screen.finish();
        idle();
    }

    @Test
    public void serviceAndTransportModeSwitchBehindThePinAndAWrongPinIsRefused() {
        VehicleSettingsActivity vehicle = vehicleSettings();
        // A wrong PIN must show the PIN error and leave the server's service mode at NORMAL_MODE.
        SwitchSettingsActivity refused = open(vehicle, R.id.vehicle_settings_service_mode, SwitchSettingsActivity.class);
        flip((SettingsItem) refused.findViewById(R.id.vehicle_settings_switch_name));
        enterPin("9999");
        pass(2);
        assertEquals(refused.getString(R.string.error_pin), text(refused, R.id.error_panel_message));
        assertEquals("NORMAL_MODE", server.status(PETROL, "SERVICE_MODE"));
        refused.finish();
        idle();
        // Once right, the PIN is kept for the session and not asked for again.
        switchMode(vehicle, R.id.vehicle_settings_service_mode, "1234", "SERVICE_MODE", "TRUE");
        switchMode(vehicle, R.id.vehicle_settings_service_mode, null, "SERVICE_MODE", "FALSE");
        switchMode(vehicle, R.id.vehicle_settings_ferry_mode, null, "TRANSPORT_MODE", "TRUE");
        switchMode(vehicle, R.id.vehicle_settings_ferry_mode, null, "TRANSPORT_MODE", "FALSE");
    }

    /** Picks the day in the wake-up picker that shows, counted from tomorrow, and confirms it. */
    private static void pickWakeupDay(int fromTomorrow) {
        // The picker counts days from tomorrow, so a value of 0 is tomorrow; the positive button
        // confirms the choice.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.datepicker)).setValue(fromTomorrow);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void waitForWakeup(int fromTomorrow) {
        // The expected day is today plus fromTomorrow + 1, so a picked value of 2 expects the date
        // three days from now.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, fromTomorrow + 1);
        String expected = String.format("%tF", day);
        // Only the ISO date from %tF is compared, so the time of day that the app picks does not
        // matter; both sides use the default time zone.
        passUntil(20, () -> server.vehicle(PETROL).hasNonNull("scheduledWakeup")
                && String.format("%tF", server.vehicle(PETROL).get("scheduledWakeup").asLong()).equals(expected));
        assertEquals(expected, String.format("%tF", server.vehicle(PETROL).path("scheduledWakeup").asLong()));
    }

    @Test
    public void aWakeUpIsScheduledMovedAndSwitchedOff() {
        VehicleSettingsActivity vehicle = vehicleSettings();
        pass(2);
        // The screen closes once the vehicle has taken each change, and opens again for the next.
        WakeupSettingsActivity wakeup = open(vehicle, R.id.vehicle_settings_wakeup, WakeupSettingsActivity.class);
        flip((SettingsItem) wakeup.findViewById(R.id.vehicle_settings_schedule_wakeup));
        pickWakeupDay(2);
        waitForWakeup(2);
        // The screen finishes itself after each change, so the test waits for it to be destroyed
        // and opens a new one rather than reusing it.
        passUntil(10, wakeup::isDestroyed);
        wakeup = open(vehicle, R.id.vehicle_settings_wakeup, WakeupSettingsActivity.class);
        assertTrue(((SettingsItem) wakeup.findViewById(R.id.vehicle_settings_schedule_wakeup)).isChecked());
        // With the wake-up on, the date row opens the same picker to move the day.
        wakeup.findViewById(R.id.vehicle_settings_schedule_wakeup_date).performClick();
        idle();
        pickWakeupDay(5);
        waitForWakeup(5);
        passUntil(10, wakeup::isDestroyed);
        wakeup = open(vehicle, R.id.vehicle_settings_wakeup, WakeupSettingsActivity.class);
        flip((SettingsItem) wakeup.findViewById(R.id.vehicle_settings_schedule_wakeup));
        // Switching off must leave scheduledWakeup absent or null on the server.
        passUntil(20, () -> !server.vehicle(PETROL).hasNonNull("scheduledWakeup"));
        assertFalse(server.vehicle(PETROL).hasNonNull("scheduledWakeup"));
        passUntil(10, wakeup::isDestroyed);
        wakeup = open(vehicle, R.id.vehicle_settings_wakeup, WakeupSettingsActivity.class);
        assertFalse(((SettingsItem) wakeup.findViewById(R.id.vehicle_settings_schedule_wakeup)).isChecked());
        // The day that the picker offers first keeps its time of day, at least 24 hours ahead.
        long earliest = System.currentTimeMillis() + 24 * 60 * 60 * 1000L;
        // The lower bound is taken before this tap, so the time scheduled must be at least 24
        // hours after the moment just before it; the failure message prints it with %tc.
        flip((SettingsItem) wakeup.findViewById(R.id.vehicle_settings_schedule_wakeup));
        pickWakeupDay(0);
        passUntil(20, () -> server.vehicle(PETROL).hasNonNull("scheduledWakeup"));
        long scheduled = server.vehicle(PETROL).path("scheduledWakeup").asLong();
        assertTrue(String.format("%tc", scheduled), scheduled >= earliest);
    }

    /**
     * Returns the enabled flag of the electric car's first setting of the given type; a missing
     * list or type counts as off, because path() yields missing nodes that iterate as empty.
     */
    private boolean notified(String type) {
        for (com.fasterxml.jackson.databind.JsonNode setting : server.vehicle(ELECTRIC).path("notificationSettings")) {
            if (setting.path("notificationType").asText().equals(type)) {
                return setting.path("enabled").asBoolean();
            }
        }
        return false;
    }

    @Test
    public void theElectricCarsNotificationChoicesAreKept() {
        vehicleSettings();
        ScreensTest.selectVehicle(settings, ELECTRIC);
        VehicleSettingsActivity electric = open(settings, ScreensTest.vehicleRow(settings), VehicleSettingsActivity.class);
        NotificationPrefsActivity prefs = open(electric, R.id.vehicle_settings_notification_prefs, NotificationPrefsActivity.class);
        ((SwitcherContainer) prefs.findViewById(R.id.notification_pref_battery_fully_charged)).toggle();
        // Gives the first toggle time to be handled before the second one.
        pass(2);
        ((SwitcherContainer) prefs.findViewById(R.id.notification_pref_plug_removed)).toggle();
        passUntil(10, () -> !notified("EV_VEHICLE_BATTERY_FULLY_CHARGED") && notified("EV_VEHICLE_CHARGING_PLUG_REMOVED"));
        assertFalse(notified("EV_VEHICLE_BATTERY_FULLY_CHARGED"));
        assertTrue(notified("EV_VEHICLE_CHARGING_PLUG_REMOVED"));
        prefs.finish();
        idle();
        // A reopened screen must read both choices back, and the pass lets it load them before the
        // switches are checked.
        NotificationPrefsActivity reopened = open(electric, R.id.vehicle_settings_notification_prefs, NotificationPrefsActivity.class);
        pass(2);
        assertFalse(((SwitcherContainer) reopened.findViewById(R.id.notification_pref_battery_fully_charged)).isChecked());
        assertTrue(((SwitcherContainer) reopened.findViewById(R.id.notification_pref_plug_removed)).isChecked());
        reopened.finish();
        electric.finish();
        idle();
        // The hybrid's own choice shows when its screen is opened again, with no spinner left up.
        ScreensTest.selectVehicle(settings, HYBRID);
        // After selectVehicle, the first Vehicle-tagged row is taken as the selected car's, as
        // with the electric car above.
        VehicleSettingsActivity hybrid = open(settings, ScreensTest.vehicleRow(settings), VehicleSettingsActivity.class);
        NotificationPrefsActivity hybridPrefs = open(hybrid, R.id.vehicle_settings_notification_prefs, NotificationPrefsActivity.class);
        ((SwitcherContainer) hybridPrefs.findViewById(R.id.notification_pref_plug_removed)).toggle();
        // Waits until the hybrid's notification list holds exactly one entry.
        passUntil(10, () -> server.vehicle(HYBRID).path("notificationSettings").size() == 1);
        hybridPrefs.finish();
        idle();
        hybridPrefs = open(hybrid, R.id.vehicle_settings_notification_prefs, NotificationPrefsActivity.class);
        pass(2);
        assertTrue(((SwitcherContainer) hybridPrefs.findViewById(R.id.notification_pref_plug_removed)).isChecked());
        // The saving indicator must be GONE; INVISIBLE would fail this.
        assertEquals(android.view.View.GONE, hybridPrefs.findViewById(R.id.notification_prefs_saving).getVisibility());
    }

    @Test
    public void theMainSettingsSecurityAlertsSwitchTheAlertsByMail() {
        // Only sign-in and the settings screen are needed, so the vehicle screen is closed at once
        // to put settings back on top.
        vehicleSettings().finish();
        idle();
        flip((SettingsItem) settings.findViewById(R.id.settings_main_security_alerts));
        // Turning the alerts on must give SA exactly one target with this uri and must add no JL
        // entry.
        passUntil(10, () -> server.vehicle(PETROL).path("serviceConfigurations").path("SA").path("notificationTargets").size() == 1);
        assertEquals("mailto:placeholder", server.vehicle(PETROL).get("serviceConfigurations").get("SA").get("notificationTargets").get(0).get("uri").asText());
        assertFalse(server.vehicle(PETROL).path("serviceConfigurations").has("JL"));
        // Opened again, the settings show the alerts on, and one tap switches them off.
        pass(2);
        settings.finish();
        idle();
        // Settings is opened again from the main screen so that the switch state is read by a new
        // screen rather than kept from the old one.
        settings = open(main, R.id.journey_bar_menu_settings, MainSettingsActivity.class);
        assertTrue(((SettingsItem) settings.findViewById(R.id.settings_main_security_alerts)).isChecked());
        flip((SettingsItem) settings.findViewById(R.id.settings_main_security_alerts));
        passUntil(10, () -> server.vehicle(PETROL).path("serviceConfigurations").path("SA").path("notificationTargets").size() == 0);
        assertEquals(0, server.vehicle(PETROL).get("serviceConfigurations").get("SA").get("notificationTargets").size());
    }

    /** The journey log of a car that is not the selected one shows, opened again, what its vehicle reports. */
    @Test
    public void anotherCarsJourneyLogShowsWhatWasSet() {
        // The main screen comes from ClimateTest.signInWith, given the electric car's VIN.
        MainActivity main = ClimateTest.signInWith(ELECTRIC);
        // The electric car's status is read once it is selected, and its switch screens show it.
        DatabaseHelper<VehicleStatus> statuses = DatabaseHelper.create(main, VehicleStatus.class);
        // Polls the local status table until a row for the electric VIN exists, so its switch
        // screens have a status to show.
        passUntil(20, () -> DataCache.findFirst(statuses, "vin = ?", new String[] {ELECTRIC}) != null);
        settings = open(main, R.id.journey_bar_menu_settings, MainSettingsActivity.class);
        // The petrol car is selected next, so the electric car's settings are reached as a car
        // that is not selected, found by its VIN.
        ScreensTest.selectVehicle(settings, PETROL);
        VehicleSettingsActivity electric = open(settings, ScreensTest.vehicleRow(settings, ELECTRIC), VehicleSettingsActivity.class);
        SwitchSettingsActivity journeys = open(electric, R.id.vehicle_settings_journeys, SwitchSettingsActivity.class);
        switchAndWait(server, journeys, ELECTRIC, "1234", "PRIVACY_SWITCH", "TRUE");
        journeys.finish();
        idle();
        // A PRIVACY_SWITCH of TRUE must show as the journeys switch off on a reopened screen, and
        // as the off text on the row.
        assertFalse(((SettingsItem) open(electric, R.id.vehicle_settings_journeys, SwitchSettingsActivity.class)
                .findViewById(R.id.vehicle_settings_switch_name)).isChecked());
        assertEquals(electric.getString(R.string.vehicle_settings_off), description(electric, R.id.vehicle_settings_journeys));
    }
}
