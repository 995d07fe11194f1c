/*
 * Exercises the main screen's climate page for a petrol, an electric and a plug-in hybrid vehicle,
 * each test signing in through signInWith and, for all but the petrol vehicle, selecting the
 * vehicle in settings. Tests choose a temperature, press the climate button or toggle a switcher
 * screen, enter a PIN where one is asked, then wait for the server to report the new status and
 * for the page to show it. waitForStatus waits on the server and waitForText and waitForButton on
 * the page, each ending in an assertion that reports the last value seen. ChargingTest reuses
 * signInWith to reach its screens.
 */
package com.prireto.jaguar.app.views;

import android.view.View;
import android.widget.NumberPicker;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.ProgramHost;
import com.prireto.jaguar.widget.view.SwitcherContainer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.prireto.jaguar.app.ProgramHost.enterPin;
import static com.prireto.jaguar.app.ProgramHost.idle;
import static com.prireto.jaguar.app.ProgramHost.open;
import static com.prireto.jaguar.app.ProgramHost.pass;
import static com.prireto.jaguar.app.ProgramHost.passUntil;
import static com.prireto.jaguar.app.ProgramHost.pullToRefresh;
import static com.prireto.jaguar.app.ProgramHost.signIn;
import static com.prireto.jaguar.app.ProgramHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The main screen's climate page, signed in against the stand-in server, for each kind of vehicle. */
@RunWith(RobolectricTestRunner.class)
public class ClimateTest {
    /**
     * signInWith leaves this vehicle as it is after sign-in and selects the other two in settings.
     */
    private static final String PETROL = "SALVA2AE4EH000001";
    private static final String ELECTRIC = "SADHA2B14J1000002";
    private static final String HYBRID = "SALGA2BJ5LA000003";

    /**
     * A new test instance, and with it a new server object, is made for each test method.
     */
    @Rule
    public final ProgramHost.RunningServer server = new ProgramHost.RunningServer();

    /**
     * Package-private so other tests in the package can sign in and select a vehicle the same way.
     */
    static MainActivity signInWith(String vin) {
        MainActivity main = open(signIn("driver@example.org", "Secret123").get(), MainActivity.class);
        if (!vin.equals(PETROL)) {
            select(main, vin);
        }
        return main;
    }

    /** Selects the vehicle in settings and goes back to the main screen. */
    private static void select(MainActivity main, String vin) {
        // Selection goes through ScreensTest.selectVehicle; finishing settings and idling brings
        // the main screen back with the choice applied.
        MainSettingsActivity settings = open(main, R.id.journey_bar_menu_settings, MainSettingsActivity.class);
        ScreensTest.selectVehicle(settings, vin);
        settings.finish();
        idle();
    }

    /** Picks the temperature at the index of the screen's list, from 15.5 in steps of half a degree. */
    private static void chooseTemperature(MainActivity main, int index) {
        // Index 7 gives 15.5 + 7 × 0.5 = 19.0 degrees and index 18 gives 24.5.
        SelectTemperatureActivity temperature = open(main, R.id.target_temperature, SelectTemperatureActivity.class);
        ((NumberPicker) temperature.findViewById(R.id.temperature_picker)).setValue(index);
        temperature.findViewById(R.id.temp_ok).performClick();
        idle();
    }

    private void waitForStatus(String vin, String key, String value) {
        passUntil(60, () -> value.equals(server.status(vin, key)));
        // The key is the assertion message, so a failure names the status that never changed.
        assertEquals(key, value, server.status(vin, key));
    }

    private static void waitForButton(MainActivity main, int text) {
        waitForText(main, R.id.climate_button_on_off_text, text);
    }

    private static void waitForText(MainActivity main, int view, int text) {
        // Resolved once on the main activity, so the poll compares against the same text the page
        // loads.
        String expected = main.getString(text);
        passUntil(30, () -> expected.equals(text(main, view)));
        assertEquals(expected, text(main, view));
    }

    @Test
    public void aWrongPinIsRefusedAndTheEngineStartsWithEachChosenTemperature() {
        MainActivity main = signInWith(PETROL);
        chooseTemperature(main, 7);
        main.findViewById(R.id.climate_button).performClick();
        idle();
        // The first press shows a note panel that must be accepted before the PIN is asked.
        main.findViewById(R.id.note_panel_ok_button).performClick();
        idle();
        enterPin("9999");
        pass(2);
        assertEquals(main.getString(R.string.error_pin), text(main, R.id.error_panel_message));
        // The wrong PIN shows the PIN error and the server's engine status stays off.
        assertEquals("FALSE", server.status(PETROL, "ENGINE_ON_REMOTE_START"));

        // The second press goes straight to the PIN, without the note panel.
        main.findViewById(R.id.climate_button).performClick();
        idle();
        enterPin("1234");
        waitForStatus(PETROL, "ENGINE_ON_REMOTE_START", "TRUE");
        assertEquals("38", server.setting(PETROL, "ClimateControlRccTargetTemp"));
        waitForText(main, R.id.climate_button_state_text, R.string.remote_button_running);
        assertEquals(main.getString(R.string.remote_button_stop), text(main, R.id.climate_button_on_off_text));
        // The finished command is followed by the vehicle's health status, asked of that vehicle.
        passUntil(10, () -> server.received(PETROL).contains("healthstatus"));
        assertTrue(server.received(PETROL).toString(), server.received(PETROL).contains("healthstatus"));

        // Stopping the engine asks for no PIN.
        main.findViewById(R.id.climate_button).performClick();
        idle();
        waitForStatus(PETROL, "ENGINE_ON_REMOTE_START", "FALSE");
        waitForButton(main, R.string.remote_button_start);

        chooseTemperature(main, 18);
        main.findViewById(R.id.climate_button).performClick();
        idle();
        enterPin("1234");
        waitForStatus(PETROL, "ENGINE_ON_REMOTE_START", "TRUE");
        // A second start with another chosen temperature stores a different target setting on the
        // server.
        assertEquals("49", server.setting(PETROL, "ClimateControlRccTargetTemp"));
    }

    @Test
    public void electricClimateRunsAtEachChosenTemperatureAndStops() {
        MainActivity main = signInWith(ELECTRIC);
        // The page is ready once it offers the start for the vehicle just selected.
        waitForButton(main, R.string.remote_button_start);
        // Each pair is a picker index and the target temperature the server's status must then
        // hold.
        for (int[] temperature : new int[][] {{7, 190}, {18, 245}}) {
            // The button shows the start as soon as the vehicle reports the climate off; the
            // settings are offered again, with their labels enabled, once the stop has finished.
            passUntil(30, () -> main.findViewById(R.id.preserver_range).findViewById(R.id.name_text).isEnabled());
            chooseTemperature(main, temperature[0]);
            main.findViewById(R.id.climate_button).performClick();
            idle();
            waitForStatus(ELECTRIC, "EV_PRECONDITION_OPERATING_STATUS", "PRECLIM");
            assertEquals(String.valueOf(temperature[1]), server.status(ELECTRIC, "EV_PRECONDITION_TARGET_TEMPERATURE_CELSIUS"));
            // No push reaches this machine: the status page's refresh brings the vehicle's new state.
            pass(1);
            pullToRefresh(main, R.id.swipe_refresher);
            waitForButton(main, R.string.remote_button_stop);
            assertEquals(main.getString(R.string.ev_climate_label_text_climate_running), text(main, R.id.climate_stats_ev));
            // The page shows 30 minutes remaining right after the start.
            assertEquals("30 " + main.getString(R.string.remote_climate_minute_only), text(main, R.id.remote_remaining_text));

            main.findViewById(R.id.climate_button).performClick();
            idle();
            waitForStatus(ELECTRIC, "EV_PRECONDITION_OPERATING_STATUS", "OFF");
            pass(1);
            pullToRefresh(main, R.id.swipe_refresher);
            waitForButton(main, R.string.remote_button_start);
        }
    }

    /**
     * statusKeyOnOff holds the status key, the value after switching on and the value after
     * switching off.
     */
    private void switchOnAndOff(MainActivity main, int row, Class<? extends SwitcherActivity> screen, String[] statusKeyOnOff) {
        // Each change shows on the screen when it opens again, as the vehicle reports it.
        for (int i = 1; i <= 2; i++) {
            SwitcherActivity switcher = open(main, row, screen);
            SwitcherContainer container = (SwitcherContainer) switcher.findViewById(R.id.switch_container);
            // The first round expects the switch off and turns it on; the second expects it on and
            // turns it off.
            assertEquals(i == 2, container.isChecked());
            container.toggle();
            idle();
            waitForStatus(HYBRID, statusKeyOnOff[0], statusKeyOnOff[i]);
            // The switcher is closed only after the container's third child becomes visible.
            passUntil(20, () -> container.getChildAt(2).getVisibility() == View.VISIBLE);
            pass(3);
            switcher.finish();
            idle();
        }
        // Reopened a third time, the screen shows the switch off again.
        assertTrue(!((SwitcherContainer) open(main, row, screen).findViewById(R.id.switch_container)).isChecked());
    }

    @Test
    public void aPlugInHybridsHeaterAndPreserveRangeSwitchOnAndOff() {
        MainActivity main = signInWith(HYBRID);
        switchOnAndOff(main, R.id.fuel_fired_heater, FuelFiredHeaterActivity.class,
                new String[] {"EV_PRECONDITION_FUEL_FIRED_HEATER_SETTING", "ENABLED", "DISABLED"});
        switchOnAndOff(main, R.id.preserver_range, PreserveRangeActivity.class,
                new String[] {"EV_PRECONDITION_PRIORITY_SETTING", "PRIORITIZE_RANGE", "PRIORITIZE_COMFORT"});
    }

    /** The climate page is built again for the car selected next, also when both cars use the electric climate page. */
    @Test
    public void aPlugInHybridsPageOffersPreserveRangeAndTheHeaterAfterTheElectricCar() {
        // Waiting for the start button first makes sure the electric vehicle's page was fully
        // built before switching.
        MainActivity main = signInWith(ELECTRIC);
        waitForButton(main, R.string.remote_button_start);
        select(main, HYBRID);
        // The hybrid's preserve range and heater rows only show once the page has been rebuilt for
        // it.
        passUntil(20, () -> main.findViewById(R.id.preserver_range).isShown());
        assertTrue(main.findViewById(R.id.preserver_range).isShown());
        assertTrue(main.findViewById(R.id.fuel_fired_heater).isShown());
    }
}
