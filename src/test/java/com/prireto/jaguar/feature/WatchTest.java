/*
 * Robolectric tests of the watch screens, each run against the RunningServer rule after signing in
 * on the phone, because the watch's home screen waits for the vehicle the phone publishes. The
 * helpers build on each other: signInOnThePhone opens the phone's MainActivity, home launches
 * HomeActivity and waits for the vehicle type, openFromMenu taps a menu row by its item class and
 * opens the started screen, and enterPin types digits on PinEntryActivity and hands its result to
 * the caller. Waits go through ProgramHost's waitFor and settle, and frames are paused before each
 * test. The phone field keeps the phone's main screen for tests that act on the phone while a
 * watch screen is open.
 */
package com.prireto.jaguar.feature;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.wearable.view.GridViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.AppLocator;
import com.prireto.jaguar.app.ProgramHost;
import com.prireto.jaguar.app.views.AccountSettingsActivity;
import com.prireto.jaguar.app.views.LoginActivity;
import com.prireto.jaguar.app.views.MainActivity;
import com.prireto.jaguar.app.views.MainSettingsActivity;
import com.prireto.jaguar.app.views.UnitAndDateFormatSettingsActivity;
import com.prireto.jaguar.feature.carinfo.CarInfoActivity;
import com.prireto.jaguar.feature.climatecontrol.ClimateControlActivity;
import com.prireto.jaguar.feature.climatecontrol.pinentry.PinEntryActivity;
import com.prireto.jaguar.feature.fuel.FuelActivity;
import com.prireto.jaguar.feature.home.HomeActivity;
import com.prireto.jaguar.feature.home.menu.MenuAdapter;
import com.prireto.jaguar.feature.location.LocationActivity;
import com.prireto.jaguar.feature.location.map.MapActivity;
import com.prireto.jaguar.feature.security.SecurityActivity;
import com.prireto.jaguar.widget.view.SettingsItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;


import static com.prireto.jaguar.app.ProgramHost.launch;
import static com.prireto.jaguar.app.ProgramHost.open;
import static com.prireto.jaguar.app.ProgramHost.settle;
import static com.prireto.jaguar.app.ProgramHost.signIn;
import static com.prireto.jaguar.app.ProgramHost.text;
import static com.prireto.jaguar.app.ProgramHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WatchTest {
    @Rule
    public final ProgramHost.RunningServer server = new ProgramHost.RunningServer();

    @Before
    public void pauseFrames() {
        // Animation frames run only as the looper's clock is moved on, so an endless pulse does not hold up idling.
        ShadowChoreographer.setPaused(true);
    }

    /** Signs in on the phone and opens its main screen, as the phone program does once the sign-in screen's animation ends. */
    static MainActivity signInOnThePhone() {
        LoginActivity login = signIn("driver@example.org", "Secret123").get();
        // open is called only after the login screen finishes, so the MainActivity it started has
        // been recorded by then.
        waitFor("the sign-in screen closes", login::isFinishing);
        return open(login, MainActivity.class);
    }

    /** The watch's home screen, once it shows the vehicle of the user signed in on the phone. */
    private static HomeActivity signedInHome() {
        // The phone sign-in has to come first; home then waits until the vehicle type text is
        // non-empty.
        signInOnThePhone();
        return home();
    }

    private static HomeActivity home() {
        // Each call launches a new HomeActivity; locationScreen and
        // aUnitChangeOnThePhoneReachesTheWatch call this directly so they can keep the phone's
        // main screen themselves.
        HomeActivity home = launch(HomeActivity.class, null).get();
        // The view may not exist yet while the layout is being set up, hence the null check before
        // reading its text.
        waitFor("home shows the vehicle", () -> home.findViewById(R.id.home_vehicle_type_textview) != null
                && !text(home, R.id.home_vehicle_type_textview).isEmpty());
        return home;
    }

    /** Taps the home menu's row for the item, once the list shows it, and opens the screen it starts. */
    private static <T extends Activity> T openFromMenu(HomeActivity home, Class<? extends MenuAdapter.MenuItem> item, Class<T> screen) {
        ViewGroup menu = (ViewGroup) home.findViewById(R.id.home_menu_wearablelistview);
        View[] row = new View[1];
        // Each round rescans the list's current children and matches rows by the class of their
        // tag; if several match, the last one wins. The array carries the row out of the lambda.
        waitFor("the menu shows " + item.getSimpleName(), () -> {
            for (int i = 0; i < menu.getChildCount(); i++) {
                if (item.isInstance(menu.getChildAt(i).getTag())) {
                    row[0] = menu.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        row[0].performClick();
        return open(home, screen);
    }

    /** Enters the PIN on the PIN screen that the caller started, and hands its result back to the caller. */
    private static void enterPin(Activity caller, String pin) {
        // The caller's button click has already started PinEntryActivity; open picks it up from
        // the caller.
        PinEntryActivity entry = open(caller, PinEntryActivity.class);
        int[] keys = {R.id.pin_entry_button_0, R.id.pin_entry_button_1, R.id.pin_entry_button_2, R.id.pin_entry_button_3, R.id.pin_entry_button_4,
                R.id.pin_entry_button_5, R.id.pin_entry_button_6, R.id.pin_entry_button_7, R.id.pin_entry_button_8, R.id.pin_entry_button_9};
        // Each digit is mapped to its key by subtracting '0', so '4' gives index 4 and
        // pin_entry_button_4; only the characters 0 to 9 map to a key, and any other character
        // falls outside the array.
        for (char digit : pin.toCharArray()) {
            // Settling before each tap lets the previous tap's handling and any animation step
            // finish first.
            settle();
            entry.findViewById(keys[digit - '0']).performClick();
        }
        waitFor("the PIN is accepted", entry::isFinishing);
        // The test hands the PIN screen's result code and result intent to the caller through
        // receiveResult, and that call is what reaches the caller's result handling.
        shadowOf(caller).receiveResult(new Intent(caller, PinEntryActivity.class), shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
    }

    @Test
    public void homeShowsTheVehicleThePhoneSent() {
        HomeActivity home = signedInHome();
        // XJ is the vehicle type in the server's data, as sent on by the phone.
        assertEquals("XJ", text(home, R.id.home_vehicle_type_textview));
    }

    @Test
    public void fuelShowsTheRange() {
        FuelActivity fuel = openFromMenu(signedInHome(), MenuAdapter.FuelMenuItem.class, FuelActivity.class);
        waitFor("fuel shows the range", () -> !text(fuel, R.id.fuel_range_textview).isEmpty());
        // 412 is the range in the server's data, shown in kilometres by default.
        assertEquals("412 KM", text(fuel, R.id.fuel_range_textview));
    }

    @Test
    public void theFuelScreenClosedJustAfterAVehicleArrivesEndsQuietly() {
        FuelActivity fuel = openFromMenu(signedInHome(), MenuAdapter.FuelMenuItem.class, FuelActivity.class);
        waitFor("fuel shows the range", () -> !text(fuel, R.id.fuel_range_textview).isEmpty());
        // The phone sends the vehicle again, and the user leaves before the gauge's update 250 ms later.
        AppLocator.provideVehicleStatus().onNext(AppLocator.provideVehicleStatus().getValue());
        ProgramHost.idle();
        fuel.onBackPressed();
        ProgramHost.idle();
        // The screen must be fully destroyed before the delayed work is due.
        assertTrue(fuel.isDestroyed());
        // Moving the main looper 300 ms on runs the update that was scheduled 250 ms after the
        // vehicle arrived; the test passes if that runs on the destroyed screen without throwing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void carInfoShowsThePlateAndMileage() {
        CarInfoActivity info = openFromMenu(signedInHome(), MenuAdapter.InfoMenuItem.class, CarInfoActivity.class);
        waitFor("car info shows the plate", () -> !text(info, R.id.car_info_registration_plate).isEmpty());
        assertEquals("AB12 CDE", text(info, R.id.car_info_registration_plate));
        // The plate and the 18290 km mileage both come from the server's data.
        assertEquals("18290 KM", text(info, R.id.car_info_vehicle_mileage));
    }

    /** The minutes that the running climate's countdown shows, a frame a minute. */
    private static int countdownMinutes(ClimateControlActivity climate) {
        // Counts the countdown's visible children, so a 15-minute runtime must leave exactly 15 of
        // them visible.
        ViewGroup countdown = (ViewGroup) climate.findViewById(R.id.climate_control_running_countdown);
        int shown = 0;
        for (int i = 0; i < countdown.getChildCount(); i++) {
            shown += countdown.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return shown;
    }

    @Test
    public void climateStartsAndStopsBehindThePin() {
        HomeActivity home = signedInHome();
        // Each start, from the screen opened again, shows the minutes that the vehicle reports for it.
        for (String minutes : new String[] {"15", "10"}) {
            ClimateControlActivity climate = openFromMenu(home, MenuAdapter.ClimateMenuItem.class, ClimateControlActivity.class);
            ((ObjectNode) server.state().get("commands").get("engineOn").get("status")).put("CLIMATE_STATUS_REMAINING_RUNTIME", minutes);
            climate.findViewById(R.id.climate_control_start_button_start).performClick();
            enterPin(climate, "1234");
            // Running, as the phone's next reading of the vehicle says too
            waitFor("climate runs", () -> climate.findViewById(R.id.climate_control_running).getVisibility() == View.VISIBLE
                    && AppLocator.provideVehicleStatus().getValue().getVehicle().getClimateControlState().isRemoteClimateControlOn());
            settle();
            assertEquals(View.VISIBLE, climate.findViewById(R.id.climate_control_running).getVisibility());
            assertEquals(Integer.parseInt(minutes), countdownMinutes(climate));
            climate.findViewById(R.id.climate_control_running_button).performClick();
            // Stopping is behind the PIN too; the completion title is then expected on the same
            // running panel.
            enterPin(climate, "1234");
            waitFor("climate shows complete", () -> climate.findViewById(R.id.climate_control_running).isShown()
                    && text(climate, R.id.climate_control_running_textview_title).equals(climate.getString(R.string.watch_climate_control_complete)));
            // The climate screen is closed and settled so the next round opens a new one from the
            // same home's menu.
            climate.finish();
            settle();
        }
    }

    /** The phone's main screen, once the test has signed in on the phone. */
    private MainActivity phone;

    /** The location screen, opened straight after the phone's sign-in, with the watch's last known place set. */
    private LocationActivity locationScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission and the last known GPS place are set before any screen opens, so the
        // watch computes its distance from this point.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.520);
        here.setLongitude(-0.0739);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The phone's main screen is kept for tests that refresh it later.
        phone = signInOnThePhone();
        return openFromMenu(home(), MenuAdapter.LocationMenuItem.class, LocationActivity.class);
    }

    /** The map is placed on the first page once the vehicle has come; the pages are swiped after it shows, as a user sees it. */
    private static void waitForTheMap(LocationActivity location) {
        // Both the fragment and its view must exist, since a fragment without a view is not yet
        // showing.
        waitFor("the map shows", () -> location.getFragmentManager().findFragmentById(R.id.location_map_container) != null
                && location.getFragmentManager().findFragmentById(R.id.location_map_container).getView() != null);
    }

    @Test
    public void locationShowsTheWalkingDistanceAndNavigatesThere() {
        LocationActivity location = locationScreen();
        // From the watch, 485 m south of the vehicle, at 80 m a minute, once the phone has the vehicle's position
        waitFor("the walking distance shows", () -> text(location, R.id.location_textview_distance).equals("0.5 km"));
        // The vehicle lies 0.004364 degrees of latitude north of the watch, about 485 m, shown as
        // 0.5 km; 485 / 80 ≈ 6.06 minutes is shown as 6 min.
        assertEquals("6 min", text(location, R.id.location_textview_time));
        waitForTheMap(location);
        ((GridViewPager) location.findViewById(R.id.location_viewpager)).setCurrentItem(0, 1);
        location.findViewById(R.id.location_button_navigate).performClick();
        Intent navigation = shadowOf(location).getNextStartedActivity();
        // The navigation target carries the vehicle's coordinates from the server's data, not the
        // watch's own place, with the walking mode.
        assertEquals("google.navigation:q=51.524364,-0.073935&mode=w", navigation.getDataString());
    }

    @Test
    public void honkAndBlinkReachesTheVehicle() {
        LocationActivity location = locationScreen();
        waitFor("the walking distance shows", () -> text(location, R.id.location_textview_distance).contains("km"));
        // The honk and blink page is the third column, so the pager must report three columns
        // before column 2 is selected.
        waitFor("the honk and blink page is there", () -> ((GridViewPager) location.findViewById(R.id.location_viewpager)).getAdapter().getColumnCount(0) == 3);
        waitForTheMap(location);
        ((GridViewPager) location.findViewById(R.id.location_viewpager)).setCurrentItem(0, 2);
        location.findViewById(R.id.location_button_honk_blink).performClick();
        // Success shows as the loading panel's title set to the honk-and-blink success string.
        waitFor("the vehicle honks and blinks", () -> location.findViewById(R.id.location_loading).isShown()
                && text(location, R.id.loading_textview_title).equals(location.getString(R.string.watch_location_honk_blink_success)));
    }

    @Test
    public void theFullMapShowsOneMarkerAfterThePhoneRefreshes() {
        LocationActivity location = locationScreen();
        // openMap is called directly rather than through a click; open then picks up the
        // MapActivity it started.
        location.openMap();
        MapActivity map = open(location, MapActivity.class);
        GoogleMap[] shown = new GoogleMap[1];
        // getMapAsync is asked each round, and the map it returns must hold exactly one marker.
        waitFor("the map shows the vehicle", () -> {
            ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map_container)).getMapAsync(ready -> shown[0] = ready);
            return shown[0].markers.size() == 1;
        });
        ProgramHost.pullToRefresh(phone, R.id.swipe_refresher);
        // A few rounds and a settle give the phone's refresh time to reach the watch's map before
        // the count is checked again.
        ProgramHost.pass(3);
        settle();
        // After the new vehicle status the marker count must still be 1.
        assertEquals(1, shown[0].markers.size());
    }

    @Test
    public void aUnitChangeOnThePhoneReachesTheWatch() {
        phone = signInOnThePhone();
        FuelActivity fuel = openFromMenu(home(), MenuAdapter.FuelMenuItem.class, FuelActivity.class);
        // The range first shows in kilometres, which makes the later switch to miles visible.
        waitFor("fuel shows the range", () -> text(fuel, R.id.fuel_range_textview).endsWith("KM"));
        MainSettingsActivity settings = open(phone, R.id.journey_bar_menu_settings, MainSettingsActivity.class);
        AccountSettingsActivity account = open(settings, R.id.settings_my_account, AccountSettingsActivity.class);
        UnitAndDateFormatSettingsActivity units = open(account, R.id.settings_units_and_date, UnitAndDateFormatSettingsActivity.class);
        ((SettingsItem) units.findViewById(R.id.settings_units_distance_miles)).getRadio().performClick();
        settle();
        units.findViewById(R.id.header_save).performClick();
        // 412 km / 1.609 ≈ 256, so the watch's fuel screen must show the same range converted to
        // miles.
        waitFor("fuel shows the range in miles", () -> text(fuel, R.id.fuel_range_textview).equals("256 MI"));
    }

    @Test
    public void securityUnlocksAndLocksBehindThePin() {
        SecurityActivity security = openFromMenu(signedInHome(), MenuAdapter.SecurityMenuItem.class, SecurityActivity.class);
        // A disabled lock button is taken as the vehicle showing locked before unlocking starts.
        waitFor("the vehicle shows locked", () -> !security.findViewById(R.id.security_button_lock).isEnabled());
        security.findViewById(R.id.security_button_unlock).performClick();
        enterPin(security, "1234");
        waitFor("the vehicle is unlocked", () -> text(security, R.id.security_textview_state).equals(security.getString(R.string.watch_home_security_unlocked)));
        security.findViewById(R.id.security_button_lock).performClick();
        enterPin(security, "1234");
        // The unlock button becoming enabled again marks the vehicle as locked, and the state text
        // must then read locked and alarmed.
        waitFor("the vehicle is locked", () -> security.findViewById(R.id.security_button_unlock).isEnabled());
        assertEquals(security.getString(R.string.watch_home_security_locked_and_alarmed), text(security, R.id.security_textview_state));
    }

}
