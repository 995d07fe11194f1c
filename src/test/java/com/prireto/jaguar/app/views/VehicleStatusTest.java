/*
 * Drives the signed-in phone app against the rule's server. Tests change the vehicle's reported
 * status values and check what the main and security screens show after a pull to refresh. Waits
 * go through passUntil with a bounded number of rounds followed by an assertion, so a timeout
 * fails with the text actually shown. soundTheAlarm rewrites the server vehicle's alert list, and
 * the PIN-protected resets must bring the server back to ALARM_OFF with no active alert. One test
 * binds to ApiService and reads a private field to submit an operation directly.
 */
package com.prireto.jaguar.app.views;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.api.contracts.OperationCallback;
import com.prireto.jaguar.app.ProgramHost;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.WeatherLocation;
import com.prireto.jaguar.app.services.ApiService;
import com.storage.db.DatabaseHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static com.prireto.jaguar.app.ProgramHost.enterPin;
import static com.prireto.jaguar.app.ProgramHost.idle;
import static com.prireto.jaguar.app.ProgramHost.open;
import static com.prireto.jaguar.app.ProgramHost.pass;
import static com.prireto.jaguar.app.ProgramHost.passUntil;
import static com.prireto.jaguar.app.ProgramHost.pullToRefresh;
import static com.prireto.jaguar.app.ProgramHost.signIn;
import static com.prireto.jaguar.app.ProgramHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The main screen's status page and the security screen, signed in against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class VehicleStatusTest {
    /**
     * Key of the signed-in vehicle in the server's setStatus, status, received and vehicle calls.
     */
    private static final String PETROL = "SALVA2AE4EH000001";

    @Rule
    public final ProgramHost.RunningServer server = new ProgramHost.RunningServer();

    /**
     * Polls up to 40 rounds for a substring match, then asserts with a message that includes the
     * text the view holds.
     */
    private static void waitForText(android.app.Activity screen, int id, String expected) {
        passUntil(40, () -> text(screen, id).contains(expected));
        assertTrue(text(screen, id) + " shows " + expected, text(screen, id).contains(expected));
    }

    @Test
    public void aPullToRefreshShowsTheVehicleAsItNowReports() {
        MainActivity main = open(signIn("driver@example.org", "Secret123").get(), MainActivity.class);
        // 412 is the range in the server's starting data; waiting for it makes the refreshes below
        // start from a loaded screen.
        waitForText(main, R.id.range_view, "412");
        // Two rounds with different values, so the second refresh must replace the first one's
        // values and not only the starting data.
        for (String[] values : new String[][] {{"300", "18400000"}, {"250", "18500000"}}) {
            server.setStatus(PETROL, "DISTANCE_TO_EMPTY_FUEL", values[0]);
            server.setStatus(PETROL, "ODOMETER_METER", values[1]);
            pullToRefresh(main, R.id.swipe_refresher);
            waitForText(main, R.id.range_view, values[0]);
            // Only the first four digits are compared: 18400000 m is 18400 km, and "1840" matches
            // whatever grouping or unit text the view adds around the number.
            waitForText(main, R.id.odometer_view, values[1].substring(0, 4));
        }
        // The refresh asks the selected vehicle for its health status too.
        assertTrue(server.received(PETROL).toString(), server.received(PETROL).contains("healthstatus"));
    }

    /** A finished weather location request can be handed on while the next answer has deleted the stored location and not yet saved its own. */
    @Test
    public void aWeatherLocationFinishWithNoStoredLocationIsPassedOver() {
        MainActivity main = open(signIn("driver@example.org", "Secret123").get(), MainActivity.class);
        waitForText(main, R.id.range_view, "412");
        // A one-element array lets the connection callback, which runs later, hand the service out
        // to the test.
        ApiService[] api = new ApiService[1];
        main.bindService(new Intent(main, ApiService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                api[0] = ((ApiService.LocalBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // idle delivers onServiceConnected; api[0] stays null until then.
        idle();
        // Deleting every stored WeatherLocation sets up the case in the test's description, where
        // the finished request finds no stored location.
        DatabaseHelper.create(main, WeatherLocation.class).deleteAll();
        // The dispatcher comes from ApiService's private operationListener field, so renaming that
        // field breaks this test.
        OperationCallback dispatcher = ReflectionHelpers.getField(api[0], "operationListener");
        dispatcher.submit(new Operation(Operation.Type.GET_WEATHER_LOCATION_KEY));
        idle();
        // The pass condition is that the main screen is still running after the operation has been
        // processed.
        assertFalse(main.isFinishing());
    }

    @Test
    public void aWrongPinLeavesTheDoorsAsTheyAreAndTheRightOneLocksThem() {
        // Set before sign-in, so the first status the app loads already has the front-left door
        // unlocked.
        server.setStatus(PETROL, "DOOR_FRONT_LEFT_LOCK_STATUS", "UNLOCKED");
        MainActivity main = open(signIn("driver@example.org", "Secret123").get(), MainActivity.class);
        SecurityActivity security = open(main, R.id.vehicle_status_security, SecurityActivity.class);
        waitForText(security, R.id.security_status, security.getString(R.string.security_unlocked));

        security.findViewById(R.id.security_button_lock).performClick();
        security.findViewById(R.id.note_panel_ok_button).performClick();
        idle();
        enterPin("9999");
        // A fixed two rounds instead of a wait, because the check is that nothing changes.
        pass(2);
        assertEquals(security.getString(R.string.error_pin), text(security, R.id.error_panel_message));
        // The server still reports UNLOCKED, so the wrong PIN did not reach the vehicle.
        assertEquals("UNLOCKED", server.status(PETROL, "DOOR_FRONT_LEFT_LOCK_STATUS"));

        // The second attempt starts from the lock button again, without confirming the note panel
        // this time; idle lets the PIN prompt open.
        security.findViewById(R.id.security_button_lock).performClick();
        idle();
        enterPin("1234");
        waitForText(security, R.id.security_status, security.getString(R.string.security_locked));
        assertEquals("LOCKED", server.status(PETROL, "DOOR_FRONT_LEFT_LOCK_STATUS"));
    }

    /**
     * Puts the server's vehicle into an alarming state: the theft alarm status, plus one active
     * VEHICLE_ALARM alert added after every existing alert is made inactive, so only the new alert
     * counts.
     */
    private void soundTheAlarm() {
        server.setStatus(PETROL, "THEFT_ALARM_STATUS", "ALARM_TRIGGER");
        // The alerts are ObjectNodes inside the server's vehicle tree, and the test relies on
        // these in-place edits showing up in the server's next replies.
        for (com.fasterxml.jackson.databind.JsonNode alert : server.vehicle(PETROL).get("status").get("vehicleAlerts")) {
            ((ObjectNode) alert).put("active", false);
        }
        ((com.fasterxml.jackson.databind.node.ArrayNode) server.vehicle(PETROL).get("status").get("vehicleAlerts")).addObject()
                .put("key", "VEHICLE_ALARM").put("value", "ALARM_TRIGGER").put("active", true);
    }

    /**
     * Waits up to 30 rounds for the server to record ALARM_OFF, then requires every alert,
     * including the one soundTheAlarm added, to be inactive.
     */
    private void waitForAlarmOff() {
        passUntil(30, () -> server.status(PETROL, "THEFT_ALARM_STATUS").equals("ALARM_OFF"));
        assertEquals("ALARM_OFF", server.status(PETROL, "THEFT_ALARM_STATUS"));
        for (com.fasterxml.jackson.databind.JsonNode alert : server.vehicle(PETROL).get("status").get("vehicleAlerts")) {
            assertTrue(alert.toString(), !alert.get("active").asBoolean());
        }
    }

    /**
     * Polls up to 30 rounds for the exact visibility value, then asserts it.
     */
    private static void waitForVisibility(android.app.Activity screen, int id, int visibility) {
        passUntil(30, () -> screen.findViewById(id).getVisibility() == visibility);
        assertEquals(visibility, screen.findViewById(id).getVisibility());
    }

    @Test
    public void theAlarmIsResetFromTheMainScreensPanelAndFromTheSecurityScreen() {
        // The alarm is set before sign-in, so the first load already shows the reset panel.
        soundTheAlarm();
        MainActivity main = open(signIn("driver@example.org", "Secret123").get(), MainActivity.class);
        waitForVisibility(main, R.id.reset_alarm_panel, View.VISIBLE);
        assertEquals(main.getString(R.string.vehicle_status_alarm_active_description), text(main, R.id.reset_description));
        main.findViewById(R.id.reset_button_reset_alarm).performClick();
        idle();
        enterPin("1234");
        // open checks that SecurityActivity is the screen started after the PIN, and the test
        // continues on it.
        SecurityActivity security = open(main, SecurityActivity.class);
        waitForAlarmOff();
        showsNoAlarm(security);
        // The security screen is closed so that the second round opens a new one from the main
        // screen's tile.
        security.finish();
        idle();

        soundTheAlarm();
        // The main screen is refreshed first so it has the new alarm before the security screen is
        // opened from it.
        pullToRefresh(main, R.id.swipe_refresher);
        security = open(main, R.id.vehicle_status_security, SecurityActivity.class);
        pullToRefresh(security, R.id.swipe_refresher);
        waitForVisibility(security, R.id.security_button_reset_alarm, View.VISIBLE);
        // Besides the reset button's visibility, the alarm text must read as alarming before the
        // reset is pressed.
        assertEquals(security.getString(R.string.security_alarm_alarming), text(security, R.id.security_alarm));
        security.findViewById(R.id.security_button_reset_alarm).performClick();
        idle();
        enterPin("1234");
        waitForAlarmOff();
        showsNoAlarm(security);
    }

    /** No push reaches this machine: the screen's refresh brings the vehicle's new state. */
    private static void showsNoAlarm(SecurityActivity security) {
        pullToRefresh(security, R.id.swipe_refresher);
        // The reset button is expected to become INVISIBLE, not GONE.
        waitForVisibility(security, R.id.security_button_reset_alarm, View.INVISIBLE);
        // This only requires the alarm text to no longer be the alarming string, whatever it
        // changes to.
        passUntil(10, () -> !text(security, R.id.security_alarm).equals(security.getString(R.string.security_alarm_alarming)));
        assertTrue(!text(security, R.id.security_alarm).equals(security.getString(R.string.security_alarm_alarming)));
    }
}
