/*
 * Exercises the journeys page, a journey's own screens and the status page for the petrol vehicle.
 * Before signing in, signInAfterThisWeeksJourneys moves each trip in the server's vehicle JSON
 * onto one of the days just before today in UTC, so the list's day groups and headers can be
 * predicted. Tests then read rows straight from the ExpandableListView's adapter, open journeys
 * from them, send journeys, switch the journey log through VehicleSettingsTest.switchAndWait, and
 * check the server's exported trip ids and privacy switch, the journey's map markers, and the
 * status page.
 */
package com.prireto.jaguar.app.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.amap.api.maps2d.MapFragment;
import com.amap.api.maps2d.model.Marker;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.ProgramHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.prireto.jaguar.app.ProgramHost.idle;
import static com.prireto.jaguar.app.ProgramHost.open;
import static com.prireto.jaguar.app.ProgramHost.pass;
import static com.prireto.jaguar.app.ProgramHost.passUntil;
import static com.prireto.jaguar.app.ProgramHost.pullToRefresh;
import static com.prireto.jaguar.app.ProgramHost.signIn;
import static com.prireto.jaguar.app.ProgramHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The main screen's journeys page and a journey's screens, signed in against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class JourneysTest {
    /**
     * Every server query here is for this vehicle, the one selected straight after sign-in.
     */
    private static final String PETROL = "SALVA2AE4EH000001";

    /**
     * A new test instance, and with it a new server object, is made for each test method.
     */
    @Rule
    public final ProgramHost.RunningServer server = new ProgramHost.RunningServer();

    /** Signs in after the stand-in's car made its journeys on the three days before today, one a day, as a car driven this week has. */
    private MainActivity signInAfterThisWeeksJourneys() {
        // Starts at the number of trips and counts down, so with three trips the first gets three
        // days ago, the next two and the last one.
        int daysAgo = server.vehicle(PETROL).get("trips").size();
        for (JsonNode trip : server.vehicle(PETROL).get("trips")) {
            ObjectNode details = (ObjectNode) trip.get("tripDetails");
            // Dates are taken in UTC, matching the times stored in the trips.
            String day = LocalDate.now(ZoneOffset.UTC).minusDays(daysAgo--).toString();
            // Keeps the text after the first ten characters, the length of a yyyy-MM-dd date, so
            // only the day changes and the time of day stays.
            details.put("startTime", day + details.get("startTime").asText().substring(10));
            details.put("endTime", day + details.get("endTime").asText().substring(10));
        }
        MainActivity main = open(signIn("driver@example.org", "Secret123").get(), MainActivity.class);
        // pass(2) gives the main screen time to load the shifted journeys before the tests read
        // them.
        pass(2);
        return main;
    }

    private static ExpandableListView journeys(MainActivity main) {
        return (ExpandableListView) main.findViewById(R.id.journey_list);
    }

    /** The row of the journey in the given group, as the list shows it. */
    private static View journeyRow(MainActivity main, int group) {
        ExpandableListView list = journeys(main);
        // Builds a fresh view for the first child of the group, with no view to reuse, so clicks
        // reach whatever listener the adapter sets on it.
        return list.getExpandableListAdapter().getChildView(group, 0, true, null, list);
    }

    /** Opens the journey in the given group from its row. */
    private static JourneyActivity openJourney(MainActivity main, int group) {
        journeyRow(main, group).performClick();
        idle();
        // Picks up the journey screen that the row's click started.
        return open(main, JourneyActivity.class);
    }

    private List<Long> exported() {
        List<Long> ids = new ArrayList<>();
        // path yields nothing when no trip has been exported, giving an empty list.
        for (JsonNode id : server.vehicle(PETROL).path("exportedTrips")) {
            ids.add(id.asLong());
        }
        return ids;
    }

    @Test
    public void aJourneyIsSentFromItsScreenAndTwoFromTheList() {
        MainActivity main = signInAfterThisWeeksJourneys();
        JourneyActivity journey = openJourney(main, 0);
        journey.findViewById(R.id.journey_send).performClick();
        // The confirmation is accepted without idling after the send button is clicked.
        journey.findViewById(R.id.confirmation_ok).performClick();
        passUntil(10, () -> exported().size() == 1 && !text(journey, R.id.confirmation_confirm).isEmpty());
        // The first group's journey is sent under id 103.
        assertEquals(List.of(103L), exported());
        assertEquals(journey.getString(R.string.journey_send_done), text(journey, R.id.confirmation_confirm));
        journey.finish();
        idle();

        main.findViewById(R.id.journey_bar_edit).performClick();
        // In edit mode a row's click selects it rather than opening it.
        journeyRow(main, 1).performClick();
        journeyRow(main, 2).performClick();
        main.findViewById(R.id.journey_send).performClick();
        idle();
        main.findViewById(R.id.confirmation_ok).performClick();
        passUntil(10, () -> exported().size() == 3 && !text(main, R.id.confirmation_confirm).isEmpty());
        // Ids arrive in send order: the first group's journey, then the second and third groups',
        // 102 and 101.
        assertEquals(List.of(103L, 102L, 101L), exported());
        assertEquals(main.getString(R.string.journey_send_done_plural), text(main, R.id.confirmation_confirm));
        // Sending keeps every trip on the server.
        assertEquals(3, server.vehicle(PETROL).get("trips").size());
    }

    @Test
    public void theListShowsTheDaysAndTimesAndAJourneyItsEfficiency() {
        MainActivity main = signInAfterThisWeeksJourneys();
        ExpandableListView list = journeys(main);
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        LocalDate twoDaysAgo = LocalDate.now(ZoneOffset.UTC).minusDays(2);
        // Group 1 holds the trip moved to two days ago.
        String header = ((TextView) groups.getGroupView(1, false, null, list).findViewById(R.id.journey_title_text)).getText().toString();
        // The header starts with the full English weekday and the two-digit day of the month and
        // ends with the full month name.
        assertTrue(header, header.startsWith(twoDaysAgo.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.UK) + " " + String.format("%02d", twoDaysAgo.getDayOfMonth())));
        assertTrue(header, header.endsWith(" " + twoDaysAgo.getMonth().getDisplayName(TextStyle.FULL, Locale.UK)));
        assertEquals("17:30 - 18:05", ((TextView) journeyRow(main, 1).findViewById(R.id.journey_times)).getText().toString());

        JourneyActivity journey = openJourney(main, 1);
        assertTrue(shownTexts(journey.findViewById(R.id.list_details)).toString(), shownTexts(journey.findViewById(R.id.list_details)).contains("6.4 l/100 km"));
    }

    /**
     * Collects the texts depth first, in child order, from every TextView under the view.
     */
    private static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Switches the journey log on its screen, and waits for the stand-in's vehicle to report its privacy switch. */
    private void switchJourneyLog(SwitchSettingsActivity screen, String pin, String privacySwitch) {
        // A null PIN means none is entered, for when the program no longer asks for one.
        VehicleSettingsTest.switchAndWait(server, screen, PETROL, pin, "PRIVACY_SWITCH", privacySwitch);
        screen.finish();
        idle();
    }

    @Test
    public void theJourneyLogIsSwitchedOffInSettingsAndOnFromTheJourneysPage() {
        MainActivity main = signInAfterThisWeeksJourneys();
        MainSettingsActivity settings = open(main, R.id.journey_bar_menu_settings, MainSettingsActivity.class);
        VehicleSettingsActivity vehicle = open(settings, ScreensTest.vehicleRow(settings), VehicleSettingsActivity.class);
        SwitchSettingsActivity off = open(vehicle, R.id.vehicle_settings_journeys, SwitchSettingsActivity.class);
        // The wrong PIN leaves the privacy switch off, so the journey log stays on.
        switchJourneyLog(off, "9999", "FALSE");
        assertEquals(off.getString(R.string.error_pin), text(off, R.id.error_panel_message));
        // With the right PIN the privacy switch turns on, which is the journey log being off.
        switchJourneyLog(open(vehicle, R.id.vehicle_settings_journeys, SwitchSettingsActivity.class), "1234", "TRUE");
        settings.finish();
        vehicle.finish();
        pullToRefresh(main, R.id.swipe_refresher);
        // With the log off, the journeys page offers its enable button after a refresh.
        passUntil(10, () -> main.findViewById(R.id.journey_enable).isShown());
        assertEquals(View.VISIBLE, main.findViewById(R.id.journey_enable).getVisibility());

        // The program keeps the PIN that was right, and asks for it no more.
        switchJourneyLog(open(main, R.id.journey_enable, SwitchSettingsActivity.class), null, "FALSE");
        pullToRefresh(main, R.id.swipe_refresher);
        passUntil(10, () -> !main.findViewById(R.id.journey_enable).isShown());
        // Turning the log back on hides the button and the list still has its three day groups.
        assertEquals(3, journeys(main).getExpandableListAdapter().getGroupCount());
    }

    private static List<String> markers(android.app.Activity screen, int map) {
        List<String> titles = new ArrayList<>();
        // Reads the map object's markers field straight from the fragment found by the given id.
        for (Marker marker : ((MapFragment) screen.getFragmentManager().findFragmentById(map)).getMap().markers) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    @Test
    public void aJourneysMapsShowItsStartAndEnd() {
        MainActivity main = signInAfterThisWeeksJourneys();
        JourneyActivity journey = openJourney(main, 0);
        pass(2);
        // The journey's map has exactly two markers.
        assertEquals(2, markers(journey, R.id.journey_map).size());
    }

    @Test
    public void theStatusPageShowsTheVehiclesAddressAndWeather() {
        MainActivity main = signInAfterThisWeeksJourneys();
        // The status page shows the weather's temperature once it has loaded.
        passUntil(10, () -> text(main, R.id.vehicle_status_temperature).equals("8°"));
        assertEquals("8°", text(main, R.id.vehicle_status_temperature));
        assertTrue(text(main, R.id.vehicle_status_street_name), text(main, R.id.vehicle_status_street_name).contains("1 High Street"));
    }
}
