/*
 * Drives the charging screens of one electric vehicle, from the main screen that
 * ClimateTest.signInWith opens, against a fresh server rule for each test. Each test works the
 * controls as a user would, then waits until the server's recorded status, vehicle JSON or
 * received request names show the change, and finally refreshes or re-reads the screen until it
 * agrees. waitForState and refreshUntil serve the charging screen, setMaxCharge the maximum
 * charge, pickTime the charge period, and saveTimer, timers, waitForTimers and row the departure
 * timer list. Each timer change is awaited with waitForTimers before the next saveTimer, since the
 * list only takes a new change once the last one has finished.
 */
package com.prireto.jaguar.app.views;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.TextView;
import android.widget.SeekBar;

import com.fasterxml.jackson.databind.JsonNode;
import com.jaguar.incontrolremote.ch.R;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.Timepoint;
import com.prireto.jaguar.app.ProgramHost;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.services.ServiceStorage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.joda.time.LocalDate;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import static com.prireto.jaguar.app.ProgramHost.idle;
import static com.prireto.jaguar.app.ProgramHost.open;
import static com.prireto.jaguar.app.ProgramHost.pass;
import static com.prireto.jaguar.app.ProgramHost.passUntil;
import static com.prireto.jaguar.app.ProgramHost.pullToRefresh;
import static com.prireto.jaguar.app.ProgramHost.settle;
import static com.prireto.jaguar.app.ProgramHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The electric vehicle's charging screen and its settings, signed in against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChargingTest {
    /**
     * Both selects the vehicle in signInWith and keys every server query here, so the requests and
     * states checked are always this vehicle's.
     */
    private static final String ELECTRIC = "SADHA2B14J1000002";

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own server
     * object with its own recorded requests and states.
     */
    @Rule
    public final ProgramHost.RunningServer server = new ProgramHost.RunningServer();

    /** Waits for the charging screen to show the state, refreshing it as the user does, since no push reaches it. */
    private void waitForState(ChargingActivity charging, String chargeStatus, int label) {
        // The server's status is awaited and asserted before the screen, so a failure tells a
        // command the server never applied apart from a screen that never caught up.
        passUntil(30, () -> chargeStatus.equals(server.status(ELECTRIC, "EV_CHARGING_STATUS")));
        assertEquals(chargeStatus, server.status(ELECTRIC, "EV_CHARGING_STATUS"));
        // The label is a string resource id, resolved on the activity so the expected text matches
        // what the screen itself would load.
        refreshUntil(charging, charging.getString(label), () -> text(charging, R.id.title_charge));
    }

    /**
     * Refreshes at most ten times, with pass(2) after each, stopping as soon as the supplier
     * returns the expected text; the closing assertion reports the last text shown if it never
     * matched.
     */
    private static void refreshUntil(ChargingActivity charging, String expected, Supplier<String> shown) {
        // The check runs before each refresh, so a screen already showing the value is not
        // refreshed at all.
        for (int i = 0; i < 10 && !expected.equals(shown.get()); i++) {
            pullToRefresh(charging, R.id.swipe_refresher);
            pass(2);
        }
        assertEquals(expected, shown.get());
    }

    /** A health status that finishes after the screen that asked for it has closed is not asked for again by the screens left. */
    @Test
    public void aFinishedHealthStatusIsNotAskedForAgain() {
        ChargingActivity charging = open(ClimateTest.signInWith(ELECTRIC), R.id.vehicle_status_charge, ChargingActivity.class);
        // The refresh is issued and the screen finished straight after, so whatever it asked for
        // can only finish once the screen is gone.
        pullToRefresh(charging, R.id.swipe_refresher);
        charging.finish();
        idle();
        // The count is taken only after pass(30), so requests that were already under way are
        // counted before the comparison starts.
        pass(30);
        int asked = Collections.frequency(server.received(ELECTRIC), "healthstatus");
        pass(15);
        // Any further health status request in the next pass(15) makes the counts differ; the
        // message prints every request the server received.
        assertEquals(server.received(ELECTRIC).toString(), asked, Collections.frequency(server.received(ELECTRIC), "healthstatus"));
    }

    @Test
    public void chargingStartsNowAndStops() {
        ChargingActivity charging = open(ClimateTest.signInWith(ELECTRIC), R.id.vehicle_status_charge, ChargingActivity.class);
        // Before any command the screen shows the waiting-to-charge label.
        assertEquals(charging.getString(R.string.ev_charge_label_text_waiting_to_charge), text(charging, R.id.title_charge));
        charging.findViewById(R.id.charge_button).performClick();
        idle();
        // Checked right after idle, before the server's state is awaited, so this is the label the
        // screen sets on the click itself.
        assertEquals(charging.getString(R.string.ev_charge_label_text_starting), text(charging, R.id.title_charge));
        waitForState(charging, "CHARGING", R.string.ev_charge_label_text_charging);
        // The same button that started charging now pauses it.
        charging.findViewById(R.id.charge_button).performClick();
        idle();
        waitForState(charging, "PAUSED", R.string.ev_charge_label_text_paused);
    }

    /** The value that a charging screen's element button shows. */
    private static String shownValue(View element) {
        // Each element button holds its value in a child with the id value.
        return ((TextView) element.findViewById(R.id.value)).getText().toString();
    }

    /** Drags the slider to the position, as the user does, and saves. */
    private static MaxChargeActivity setMaxCharge(ChargingActivity charging, int position) {
        MaxChargeActivity maxCharge = open(charging, R.id.max_charge_button, MaxChargeActivity.class);
        SeekBar slider = (SeekBar) maxCharge.findViewById(R.id.seek_bar);
        // Calling the listener with fromUser true reports the change as a drag would; setProgress
        // on the SeekBar would report it with fromUser false.
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, position, true);
        maxCharge.findViewById(R.id.header_save).performClick();
        idle();
        return maxCharge;
    }

    @Test
    public void theMaximumChargeIsSetAndAFullChargeIsConfirmedFirst() {
        ChargingActivity charging = open(ClimateTest.signInWith(ELECTRIC), R.id.vehicle_status_charge, ChargingActivity.class);
        assertEquals(View.VISIBLE, charging.findViewById(R.id.max_charge_button_lt).getVisibility());
        // Each pair is a slider position and the level, in percent, that the server must then
        // store for the maximum charge.
        for (int[] positionAndLevel : new int[][] {{64, 80}, {37, 65}}) {
            setMaxCharge(charging, positionAndLevel[0]);
            String level = String.valueOf(positionAndLevel[1]);
            passUntil(20, () -> level.equals(server.status(ELECTRIC, "EV_PERMANENT_MAX_SOC_VALUE")));
            assertEquals(level, server.status(ELECTRIC, "EV_PERMANENT_MAX_SOC_VALUE"));
            // The button shows the level with a percent sign, such as 80%.
            refreshUntil(charging, level + "%", () -> shownValue(charging.findViewById(R.id.max_charge_button)));
        }
        // Counts the charge profile requests so far, so the cancelled full charge below can be
        // shown to have sent none.
        int sent = Collections.frequency(server.received(ELECTRIC), "chargeProfile");
        MaxChargeActivity full = setMaxCharge(charging, 100);
        // A position of 100 opens the confirmation panel instead of sending at once.
        assertEquals(View.VISIBLE, full.findViewById(R.id.confirm_panel).getVisibility());
        full.findViewById(R.id.confirmation_cancel).performClick();
        idle();
        pass(2);
        assertEquals(sent, Collections.frequency(server.received(ELECTRIC), "chargeProfile"));
        // The level stays at 65, the one the second loop round set.
        assertEquals("65", server.status(ELECTRIC, "EV_PERMANENT_MAX_SOC_VALUE"));
    }

    /** Opens the picker that the time's row shows, sets the time on its dial and confirms it. */
    private static void pickTime(ChargePeriodActivity period, int row, String picker, int hour, int minute) {
        period.findViewById(row).performClick();
        idle();
        // The tag is the one the screen gives its dialog fragment, START_TIMER or STOP_TIMER as
        // the callers pass it.
        View dial = period.getFragmentManager().findFragmentByTag(picker).getView();
        ((RadialPickerLayout) dial.findViewById(R.id.mdtp_time_picker)).setTime(new Timepoint(hour, minute));
        dial.findViewById(R.id.mdtp_ok).performClick();
        idle();
    }

    @Test
    public void eachChargePeriodIsSavedAndShown() {
        ChargingActivity charging = open(ClimateTest.signInWith(ELECTRIC), R.id.vehicle_status_charge, ChargingActivity.class);
        // Each array holds start hour, start minute, stop hour and stop minute; both periods run
        // over midnight.
        for (int[] period : new int[][] {{23, 30, 6, 15}, {22, 0, 7, 45}}) {
            ChargePeriodActivity screen = open(charging, R.id.button_set_charge_period, ChargePeriodActivity.class);
            pickTime(screen, R.id.start_time_view, "START_TIMER", period[0], period[1]);
            pickTime(screen, R.id.stop_time_view, "STOP_TIMER", period[2], period[3]);
            // %02d pads to two digits, so {22, 0, 7, 45} is shown as 22:00 - 07:45.
            String shown = String.format("%02d:%02d - %02d:%02d", period[0], period[1], period[2], period[3]);
            assertEquals(shown, text(screen, R.id.start_time_text) + " - " + text(screen, R.id.stop_time_text));
            assertTrue(screen.findViewById(R.id.header_save).isEnabled());
            screen.findViewById(R.id.header_save).performClick();
            idle();
            // The stop time is awaited in the JSON text, where hours are unpadded: for the first
            // period it looks for "hour":6,"minute":15.
            passUntil(20, () -> server.vehicle(ELECTRIC).has("tariffSettings") && server.vehicle(ELECTRIC).get("tariffSettings").toString().contains("\"hour\":" + period[2] + ",\"minute\":" + period[3]));
            // Once the stop time is stored the start time must be in the same settings; the
            // message prints them.
            assertTrue(server.vehicle(ELECTRIC).path("tariffSettings").toString(), server.vehicle(ELECTRIC).path("tariffSettings").toString().contains("\"hour\":" + period[0] + ",\"minute\":" + period[1]));
            // Finishing the period screen leaves the charging screen to be refreshed until its
            // button shows the period.
            screen.finish();
            refreshUntil(charging, shown, () -> shownValue(charging.findViewById(R.id.button_set_charge_period)));
        }
    }

    /** The departure times of the timers that the list shows, and of those that the stand-in's vehicle keeps, in order. */
    private List<List<String>> timers(DepartureTimersActivity list) {
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View time = rows.getChildAt(i).findViewById(R.id.time);
            // Rows whose progress view is visible are skipped, so a timer still being sent is not
            // counted as shown.
            if (time != null && rows.getChildAt(i).findViewById(R.id.sw_progress).getVisibility() != View.VISIBLE) {
                shown.add(((TextView) time).getText().toString());
            }
        }
        List<String> kept = new ArrayList<>();
        // path gives a missing node when there are no timers, and iterating it yields nothing, so
        // kept is empty.
        for (JsonNode timer : server.vehicle(ELECTRIC).path("departureTimers")) {
            kept.add(String.format("%02d:%02d", timer.get("departureTime").get("hour").asInt(), timer.get("departureTime").get("minute").asInt()));
        }
        // Sorting both lists makes order irrelevant; zero-padded HH:MM text sorts by time, so
        // 07:30 comes before 18:45.
        Collections.sort(shown);
        Collections.sort(kept);
        return Arrays.asList(shown, kept);
    }

    /** Waits for the list and the stand-in to agree, once the program has heard that the vehicle carried out the change, as the next change needs. */
    private void waitForTimers(DepartureTimersActivity list, String... times) {
        // The same list is expected on both sides, so callers must pass the times already sorted,
        // as timers returns them.
        List<List<String>> expected = Arrays.asList(Arrays.asList(times), Arrays.asList(times));
        passUntil(30, () -> expected.equals(timers(list)) && !list.isTimerEnabled()
                && !ServiceStorage.getInstance().isServiceInProgress(Operation.Type.CHARGE_PROFILE));
        assertEquals(expected, timers(list));
    }

    /** The row of the list that shows the time. */
    private static View row(DepartureTimersActivity list, String time) {
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.list);
        // Only the RecyclerView's current children are searched, so the row must be laid out to be
        // found.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View shown = rows.getChildAt(i).findViewById(R.id.time);
            if (shown != null && time.equals(((TextView) shown).getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        // Fails the test with the missing time rather than returning null.
        throw new AssertionError("no timer at " + time);
    }

    /**
     * Opens the timer screen from the timer's row, or from the add button without one, sets the
     * time and either the date or the repeat days, saves, and hands the screen's result back to
     * the list as Android does.
     */
    private static DepartureTimersCreateModifyActivity saveTimer(DepartureTimersActivity list, String row, int hour, int minute, LocalDate date, int... days) {
        // Settling first lets the list finish laying out rows before one is looked up.
        settle();
        (row == null ? list.findViewById(R.id.button_add) : row(list, row)).performClick();
        idle();
        // The click records the started activity instead of launching it, so the test launches the
        // timer screen itself from the same intent.
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        DepartureTimersCreateModifyActivity timer = ProgramHost.launch(DepartureTimersCreateModifyActivity.class, started.intent).get();
        TimePicker time = (TimePicker) timer.findViewById(R.id.time_picker);
        time.setCurrentHour(hour);
        // The picker's minute is set in five-minute steps, so 30 becomes 6 and 45 becomes 9; a
        // minute that is not a multiple of five is cut down.
        time.setCurrentMinute(minute / 5);
        if (date != null) {
            ((DatePicker) timer.findViewById(R.id.date_picker)).updateDate(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        } else {
            timer.findViewById(R.id.repeat).performClick();
            idle();
            AlertDialog repeat = (AlertDialog) ShadowDialog.getLatestDialog();
            ListView dayList = repeat.getListView();
            // Each day is an index into the repeat dialog's list; the test's 0 and 2 come back
            // from the server as Monday and Wednesday.
            for (int day : days) {
                dayList.performItemClick(dayList.getAdapter().getView(day, null, dayList), day, day);
            }
            repeat.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        timer.findViewById(R.id.header_save_btn).performClick();
        idle();
        // The screen finishes only when the save succeeds; a refused save leaves it open with its
        // error, and no result is handed back.
        if (timer.isFinishing()) {
            // Delivers the request intent, result code and result data to the list as its activity
            // result.
            shadowOf(list).receiveResult(started.intent, shadowOf(timer).getResultCode(), shadowOf(timer).getResultIntent());
            idle();
        }
        return timer;
    }

    @Test
    public void departureTimersAreAddedEditedAndDeletedAndAConflictIsRefused() {
        DepartureTimersActivity list = open(ClimateTest.signInWith(ELECTRIC), R.id.set_departure_timers, DepartureTimersActivity.class);
        // Joda's LocalDate.now uses the default time zone, and one day ahead keeps the one-shot
        // timers in the future.
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        saveTimer(list, null, 7, 30, tomorrow);
        waitForTimers(list, "07:30");
        saveTimer(list, null, 18, 45, null, 0, 2);
        waitForTimers(list, "07:30", "18:45");
        assertEquals("{\"monday\":true,\"tuesday\":false,\"wednesday\":true,\"thursday\":false,\"friday\":false,\"saturday\":false,\"sunday\":false}",
                server.vehicle(ELECTRIC).get("departureTimers").get(1).get("timerTarget").get("repeatSchedule").toString());

        // A second one-shot timer ten minutes after the 07:30 one on the same day is refused with
        // the conflict message.
        DepartureTimersCreateModifyActivity refused = saveTimer(list, null, 7, 40, tomorrow);
        assertEquals(refused.getString(R.string.ev_departure_error_message_timer_conflict), text(refused, R.id.error_panel_message));
        refused.finish();
        // The test closes the refused screen itself and returns result code 0, the cancelled code,
        // with no data, as a back press would.
        shadowOf(list).receiveResult(new Intent(list, DepartureTimersCreateModifyActivity.class), 0, null);
        idle();

        // Opening the 07:30 row edits that timer instead of adding one.
        saveTimer(list, "07:30", 8, 0, tomorrow);
        waitForTimers(list, "08:00", "18:45");

        // Once the vehicle has confirmed the edit, the list takes the delete at once.
        list.findViewById(R.id.header_delete).performClick();
        // Settling after switching to delete mode lets the rows show their selection state before
        // one is clicked.
        settle();
        row(list, "18:45").performClick();
        settle();
        list.findViewById(R.id.vehicle_delete_panel).performClick();
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // If no dialog is showing, the message prints the list's error panel text instead.
        assertTrue(text(list, R.id.error_panel_message), confirm.isShowing());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Only the edited timer remains, on the list and on the server.
        waitForTimers(list, "08:00");
    }
}
