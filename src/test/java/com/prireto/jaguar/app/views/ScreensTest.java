/*
 * Opens the app's screens through the controls that start them, checking that each one comes up
 * from its caller. One test signs in with the demo button, shows each page of the main pager and
 * follows the menus and settings rows. The other starts a local VehicleServer, signs in, follows
 * an alert, map taps and a journey into deeper screens, then selects the electric car to reach the
 * charging screens. The static helpers find settings rows that screens build at run time for
 * vehicles and subscriptions, giving them ids so that open() can click them; VehicleSettingsTest
 * and AccountTest reuse them.
 */
package com.prireto.jaguar.app.views;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TimePicker;

import com.amap.api.maps2d.MapView;
import com.cyvovel.tf2.app.view.activity.TourActivity;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.ProgramHost;
import com.prireto.jaguar.app.models.AbstractSubscriptionPackage;
import com.prireto.jaguar.app.models.Vehicle;
import com.prireto.jaguar.widget.view.SettingsItem;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.VehicleServer;

import static com.prireto.jaguar.app.ProgramHost.bindServices;
import static com.prireto.jaguar.app.ProgramHost.idle;
import static com.prireto.jaguar.app.ProgramHost.launch;
import static com.prireto.jaguar.app.ProgramHost.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @After
    public void closeScreens() {
        // Runs after each test, whether it passed or failed.
        ProgramHost.closeScreens();
    }

    /** The id of the settings row that the screen adds for the signed-in vehicle. */
    static int vehicleRow(SettingsActivity settings) {
        // Takes the first row whose tag is any Vehicle, so with several vehicles the container's
        // order decides which one is returned.
        return taggedRow(settings, Vehicle.class);
    }

    /** Selects the vehicle with its row's radio button, as the user does in settings. */
    static void selectVehicle(MainSettingsActivity settings, String vin) {
        ((SettingsItem) settings.findViewById(vehicleRow(settings, vin))).getRadio().performClick();
        // Two passes let the selection take effect before the caller opens screens that depend on
        // it.
        ProgramHost.pass(2);
    }

    /** The id of the settings row of the vehicle with the given VIN. */
    static int vehicleRow(SettingsActivity settings, String vin) {
        // Rows are matched on the vin of the Vehicle in their tag; a row without an id gets a
        // generated one, because open() clicks by id. Later calls find the id already set and
        // return the same one.
        ViewGroup rows = settings.getSettingsContainer();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i).getTag() instanceof Vehicle && vin.equals(((Vehicle) rows.getChildAt(i).getTag()).vin)) {
                if (rows.getChildAt(i).getId() == View.NO_ID) {
                    rows.getChildAt(i).setId(View.generateViewId());
                }
                return rows.getChildAt(i).getId();
            }
        }
        // An AssertionError makes a missing vehicle count as a test failure in JUnit.
        throw new AssertionError("no row for " + vin);
    }

    /**
     * Depth-first search of the view tree that returns the first MapView found, or null when the
     * tree holds none.
     */
    private static View mapView(View view) {
        if (view instanceof MapView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = mapView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The id of a settings row that the screen adds for an object of the given type. */
    private static int taggedRow(SettingsActivity settings, Class<?> type) {
        // Same search as vehicleRow but by tag type alone: the first row whose tag is an instance
        // of the type wins, and the id is generated once and then reused.
        ViewGroup rows = settings.getSettingsContainer();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (type.isInstance(rows.getChildAt(i).getTag())) {
                if (rows.getChildAt(i).getId() == View.NO_ID) {
                    rows.getChildAt(i).setId(View.generateViewId());
                }
                return rows.getChildAt(i).getId();
            }
        }
        throw new AssertionError("no row for a " + type.getSimpleName());
    }

    @Test
    public void demoSignInOpensTheMainScreenAndItsScreensOpenThroughTheirCallers() {
        bindServices();
        ActivityController<LoginActivity> login = launch(LoginActivity.class, null);
        login.get().findViewById(R.id.login_bt_demo).performClick();
        // Idles until the login screen is finishing after the demo tap, up to 40 rounds; after
        // that the test goes on regardless.
        for (int i = 0; i < 40 && !login.get().isFinishing(); i++) {
            idle();
        }
        MainActivity main = open(login.get(), MainActivity.class);

        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Each page is made current without animation and idled so its fragment is attached;
        // instantiateItem is expected to hand back the fragment the adapter already holds, which
        // must be added and have a view.
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            idle();
            Fragment shown = (Fragment) pager.getAdapter().instantiateItem(pager, page);
            assertTrue("page " + page, shown.isAdded() && shown.getView() != null);
        }
        open(main, R.id.vehicle_status_security, SecurityActivity.class);
        open(main, R.id.target_temperature, SelectTemperatureActivity.class);
        open(main, R.id.journey_bar_menu_privacy_policy, PrivacyPolicyActivity.class);
        MainSettingsActivity settings = open(main, R.id.journey_bar_menu_settings, MainSettingsActivity.class);
        open(settings, R.id.settings_tour_mode, TourActivity.class);
        // The vehicle row has no fixed id, so vehicleRow finds it by its tag and gives it one.
        VehicleSettingsActivity vehicleSettings = open(settings, vehicleRow(settings), VehicleSettingsActivity.class);
        open(vehicleSettings, R.id.vehicle_settings_wakeup, WakeupSettingsActivity.class);

        // The demo's third vehicle is electric: selecting it gives the main screen its charging screen.
        selectVehicle(settings, "VIN00000000000003");
        // Opened from the main screen only after the selection in settings, because the charge
        // control belongs to the electric car.
        open(main, R.id.vehicle_status_charge, ChargingActivity.class);
        AccountSettingsActivity account = open(settings, R.id.settings_my_account, AccountSettingsActivity.class);
        open(account, R.id.settings_contact_details, ContactDetailsSettingsActivity.class);
        open(account, R.id.settings_units_and_date, UnitAndDateFormatSettingsActivity.class);
        open(account, R.id.communication_preferences, CommunicationPreferencesActivity.class);

        // The version check and the system start these; no screen does.
        launch(RequiredUpdateActivity.class, RequiredUpdateActivity.createIntent(main));
        // EcoChargeActivity is built from its own createIntent like RequiredUpdateActivity, while
        // the last two get a bare Intent for their class.
        launch(EcoChargeActivity.class, EcoChargeActivity.createIntent(main));
        launch(WelcomeActivity.class, new Intent(main, WelcomeActivity.class));
        launch(GCMNotificationActivity.class, new Intent(main, GCMNotificationActivity.class));
    }

    @Test
    public void theSignedInVehiclesSettingsOpenTheirScreens() throws Exception {
        // A separate server on its fixed port; it is stopped in the finally block so that a
        // failure does not leave it running for later tests.
        VehicleServer server = new VehicleServer(VehicleServer.DATA).start(VehicleServer.PORT);
        try {
            bindServices();
            ActivityController<LoginActivity> login = ProgramHost.signIn("driver@example.org", "Secret123");
            MainActivity main = open(login.get(), MainActivity.class);
            // The vehicle reports a blocked particulate filter, shown as an alert that opens its screen.
            ViewGroup alerts = (ViewGroup) main.findViewById(R.id.vehicle_status_alerts);
            // The alert row appears only once the server's data has loaded, so the test waits for
            // it before tapping the first one.
            ProgramHost.waitFor("the vehicle's alert shows", () -> alerts.getChildCount() > 0);
            alerts.getChildAt(0).performClick();
            idle();
            // Only the caller and the class are given here, since the tap that starts the alert
            // screen has already been made.
            open(main, AlertActivity.class);
            // A tap on the status page's map opens the vehicle's location.
            ProgramHost.pass(2);
            // The map has no id used here, so it is found by type; the passes before the search
            // let the status page put it in place.
            mapView(main.getWindow().getDecorView()).performClick();
            idle();
            open(main, VehicleLocationActivity.class);
            // Its journey from the server opens from the journeys page.
            ExpandableListView journeys = (ExpandableListView) main.findViewById(R.id.journey_list);
            ProgramHost.waitFor("the journeys show", () -> journeys.getExpandableListAdapter().getGroupCount() > 0);
            // getChildView builds the first journey row's view, and clicking it runs that row's
            // own click handling.
            journeys.getExpandableListAdapter().getChildView(0, 0, true, null, journeys).performClick();
            idle();
            JourneyActivity journey = open(main, JourneyActivity.class);
            // and a tap on its map opens the whole route.
            ProgramHost.pass(2);
            mapView(journey.getWindow().getDecorView()).performClick();
            idle();
            open(journey, JourneyRouteActivity.class);
            MainSettingsActivity settings = open(main, R.id.journey_bar_menu_settings, MainSettingsActivity.class);
            VehicleSettingsActivity vehicleSettings = open(settings, vehicleRow(settings), VehicleSettingsActivity.class);
            SubscriptionSettingsActivity subscriptions = open(vehicleSettings, R.id.vehicle_settings_subscriptions, SubscriptionSettingsActivity.class);
            // Subscription rows are tagged with their packages, so the first package row is found
            // by type.
            SubscriptionDetailsSettingsActivity details = open(subscriptions, taggedRow(subscriptions, AbstractSubscriptionPackage.class), SubscriptionDetailsSettingsActivity.class);
            open(details, R.id.subscription_description, SubscriptionDescriptionSettingsActivity.class);
            // Both rows open SwitchSettingsActivity; only the row that was clicked tells them
            // apart.
            open(vehicleSettings, R.id.vehicle_settings_journeys, SwitchSettingsActivity.class);
            open(vehicleSettings, R.id.vehicle_settings_service_mode, SwitchSettingsActivity.class);

            // The user's second vehicle is electric: selected, it gives the main screen its charging screens.
            selectVehicle(settings, "SADHA2B14J1000002");
            ChargingActivity charging = open(main, R.id.vehicle_status_charge, ChargingActivity.class);
            open(charging, R.id.button_set_charge_period, ChargePeriodActivity.class);
            open(charging, R.id.max_charge_button, MaxChargeActivity.class);
            DepartureTimersActivity timers = open(main, R.id.set_departure_timers, DepartureTimersActivity.class);
            // Opened at 10:57, a new timer starts at the next five minutes, here the next hour.
            DateTimeUtils.setCurrentMillisFixed(new LocalDateTime(2026, 12, 14, 10, 57).toDateTime().getMillis());
            // The clock must be fixed before the create screen opens, because the picker is
            // checked as soon as it shows; 10:57 rounds up to 11:00.
            TimePicker departure = (TimePicker) open(timers, R.id.button_add, DepartureTimersCreateModifyActivity.class).findViewById(R.id.time_picker);
            assertEquals(11, (int) departure.getCurrentHour());
            assertEquals(0, (int) departure.getCurrentMinute());
            open(main, R.id.preserver_range, PreserveRangeActivity.class);
            open(main, R.id.fuel_fired_heater, FuelFiredHeaterActivity.class);
            // Found by VIN rather than as the first vehicle row, to reach the electric car's own
            // settings.
            VehicleSettingsActivity electricSettings = open(settings, vehicleRow(settings, "SADHA2B14J1000002"), VehicleSettingsActivity.class);
            open(electricSettings, R.id.vehicle_settings_notification_prefs, NotificationPrefsActivity.class);
        } finally {
            // Restores the system clock and stops the server even when an assertion fails, so that
            // later tests see neither.
            DateTimeUtils.setCurrentMillisSystem();
            server.stop();
        }
    }
}
