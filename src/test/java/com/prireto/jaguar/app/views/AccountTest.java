/*
 * Drives the account screens through the app's own activities against the server that the JUnit
 * rule starts, then reads the server's stored user record to see each change arrive. Each test
 * first signs in and walks from the main screen through settings into the account screen. The main
 * and settings activities stay in fields so that a test can finish them later and get back to the
 * main screen. Edits go through prompts and dialogs and are sent asynchronously, so each check
 * polls the server with passUntil before it asserts.
 */
package com.prireto.jaguar.app.views;

import android.app.AlertDialog;
import android.widget.ListView;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.ProgramHost;
import com.prireto.jaguar.widget.view.SettingsItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.prireto.jaguar.app.ProgramHost.answerPrompt;
import static com.prireto.jaguar.app.ProgramHost.enterPin;
import static com.prireto.jaguar.app.ProgramHost.fillDialog;
import static com.prireto.jaguar.app.ProgramHost.idle;
import static com.prireto.jaguar.app.ProgramHost.open;
import static com.prireto.jaguar.app.ProgramHost.pass;
import static com.prireto.jaguar.app.ProgramHost.passUntil;
import static com.prireto.jaguar.app.ProgramHost.signIn;
import static com.prireto.jaguar.app.ProgramHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The user's account, its PIN, password, contact details and preferences, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * VIN of the car whose front-left door status shows that the new PIN is accepted; the server's
     * status lookup is keyed by it.
     */
    private static final String PETROL = "SALVA2AE4EH000001";

    /**
     * Gives each test its own running server, with its user record and vehicle statuses; JUnit
     * requires rule fields to be public.
     */
    @Rule
    public final ProgramHost.RunningServer server = new ProgramHost.RunningServer();

    /**
     * Set by account() so that a test can finish the settings screens afterwards and use the main
     * screen again.
     */
    private MainActivity main;
    private MainSettingsActivity settings;

    /**
     * Each open starts from the screen that the step before returned: sign-in gives the main
     * screen, its menu gives settings, and settings gives the account screen, so the three steps
     * must run in this order.
     */
    private AccountSettingsActivity account(String password) {
        main = open(signIn("driver@example.org", password).get(), MainActivity.class);
        settings = open(main, R.id.journey_bar_menu_settings, MainSettingsActivity.class);
        return open(settings, R.id.settings_my_account, AccountSettingsActivity.class);
    }

    /** Types the texts into the fields of the dialog that shows, confirms it and lets the change be sent. */
    private static void answer(int[] fields, String... texts) {
        // Field ids and texts are paired by position, so the two arrays must be the same length
        // and in the same order.
        fillDialog(fields, texts);
        // Lets queued work run after the dialog is confirmed, before the caller starts polling the
        // server.
        pass(2);
    }

    @Test
    public void aWrongPasswordIsRefusedANewPinUnlocksAndANewPasswordIsKept() {
        AccountSettingsActivity account = account("Secret123");
        // The current password is asked for before the PIN can change; a wrong one leaves the
        // account screen showing the error panel's message.
        answerPrompt(account, R.id.settings_change_pin, "Wrong999");
        assertEquals(account.getString(R.string.settings_password_change_error_message), text(account, R.id.error_panel_message));

        answerPrompt(account, R.id.settings_change_pin, "Secret123");
        answer(new int[] {R.id.new_pin, R.id.confirm_pin}, "4321", "4321");
        // The poll waits up to 10 rounds for the server's pin, and the assertion after it reports
        // the value if it never arrived.
        passUntil(10, () -> "4321".equals(server.user().get("pin").asText()));
        assertEquals("4321", server.user().get("pin").asText());
        assertEquals(account.getString(R.string.settings_pin_changed), text(account, R.id.confirmation_confirm));

        // The password is checked again here before it can change, using the same password that
        // was used to sign in.
        answerPrompt(account, R.id.settings_change_password, "Secret123");
        answer(new int[] {R.id.new_password, R.id.confirm_password}, "Secret456", "Secret456");
        passUntil(10, () -> "Secret456".equals(server.user().get("password").asText()));
        assertEquals(account.getString(R.string.settings_password_changed), text(account, R.id.confirmation_confirm));
        // A password change is expected to leave exactly two revoked tokens on the user record;
        // path() yields a missing node with size 0 until the list exists.
        passUntil(10, () -> server.user().path("revokedTokens").size() == 2);
        assertEquals(2, server.user().path("revokedTokens").size());
        // A password that begins with a symbol meets the rules too.
        answerPrompt(account, R.id.settings_change_password, "Secret456");
        answer(new int[] {R.id.new_password, R.id.confirm_password}, "#Secret789", "#Secret789");
        passUntil(10, () -> "#Secret789".equals(server.user().get("password").asText()));
        assertEquals("#Secret789", server.user().get("password").asText());
        // The stand-in now takes the new password at the next sign-in, and the new PIN unlocks.
        account.finish();
        // Both settings screens are finished and the queue idled so that the main activity is on
        // top again before the security screen opens from it.
        settings.finish();
        idle();
        SecurityActivity security = open(main, R.id.vehicle_status_security, SecurityActivity.class);
        // This button and the note panel's OK lead to the PIN prompt; the door reporting UNLOCKED
        // afterwards shows that the PIN changed above is the one in force.
        security.findViewById(R.id.security_button_lock).performClick();
        security.findViewById(R.id.note_panel_ok_button).performClick();
        idle();
        enterPin("4321");
        passUntil(20, () -> "UNLOCKED".equals(server.status(PETROL, "DOOR_FRONT_LEFT_LOCK_STATUS")));
        assertEquals("UNLOCKED", server.status(PETROL, "DOOR_FRONT_LEFT_LOCK_STATUS"));
    }

    @Test
    public void contactDetailsUnitsAndPreferencesAreKeptAndShown() {
        // A number whose calling code is not in the country list is shown whole.
        ((com.fasterxml.jackson.databind.node.ObjectNode) server.user().get("contact")).put("homePhone", "+41791234567");
        // The home phone is written into the server's user record before sign-in, so the app loads
        // it with the account.
        AccountSettingsActivity account = account("Secret123");
        ContactDetailsSettingsActivity contact = open(account, R.id.settings_contact_details, ContactDetailsSettingsActivity.class);
        contact.findViewById(R.id.settings_phone).performClick();
        idle();
        // ShadowDialog returns the dialog that the click just opened; its number field must hold
        // the whole stored number.
        AlertDialog phone = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("+41791234567", ((android.widget.EditText) phone.findViewById(R.id.number)).getText().toString());
        // Cancelled so that nothing is saved for the phone; only the city and the name change
        // below.
        phone.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        answerPrompt(contact, R.id.settings_city, "Leeds");
        answerPrompt(contact, R.id.settings_name, "Alex");
        // One header save sends both edits; the test waits on the first name and then checks the
        // city, which the server keeps under homeAddress rather than under contact.
        contact.findViewById(R.id.header_save).performClick();
        passUntil(10, () -> "Alex".equals(server.user().get("contact").path("firstName").asText()));
        assertEquals("Alex", server.user().get("contact").get("firstName").asText());
        assertEquals("Leeds", server.user().get("homeAddress").get("city").asText());
        contact.finish();
        idle();
        // A fresh screen shows the saved city as the row's description, read from what was stored
        // rather than from the edited screen.
        ContactDetailsSettingsActivity reopened = open(account, R.id.settings_contact_details, ContactDetailsSettingsActivity.class);
        assertEquals("Leeds", ((SettingsItem) reopened.findViewById(R.id.settings_city)).getDescription());
        reopened.finish();

        UnitAndDateFormatSettingsActivity units = open(account, R.id.settings_units_and_date, UnitAndDateFormatSettingsActivity.class);
        ((SettingsItem) units.findViewById(R.id.settings_units_distance_miles)).getRadio().performClick();
        ((SettingsItem) units.findViewById(R.id.settings_unit_temperature_farenheit)).getRadio().performClick();
        // The date format is found by its text rather than by position; if no item matches,
        // nothing is clicked and the date format assertion below fails.
        units.findViewById(R.id.settings_date_format).performClick();
        idle();
        ListView formats = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < formats.getCount(); i++) {
            if ("MM/DD/YYYY".equals(String.valueOf(formats.getItemAtPosition(i)))) {
                formats.performItemClick(formats.getAdapter().getView(i, null, formats), i, i);
            }
        }
        idle();
        units.findViewById(R.id.header_save).performClick();
        // Waits on the date format; the units are then read as one string that must name both
        // Miles and Fahrenheit, and the string is the failure message.
        passUntil(10, () -> server.user().get("contact").get("userPreferences").get("dateFormat").asText().equals("MM/DD/YYYY"));
        String saved = server.user().get("contact").get("userPreferences").get("unitsOfMeasurement").asText();
        assertTrue(saved, saved.contains("Miles") && saved.contains("Fahrenheit"));
        assertEquals("MM/DD/YYYY", server.user().get("contact").get("userPreferences").get("dateFormat").asText());
        units.finish();

        CommunicationPreferencesActivity communication = open(account, R.id.communication_preferences, CommunicationPreferencesActivity.class);
        // The expected value is the opposite of the server's flag; a missing flag reads as false,
        // so the expected value is then true.
        boolean offers = !server.user().path("marketingOffersAccepted").asBoolean();
        // Uses the switch helper from the vehicle settings tests, which clicks the row's Switch
        // and idles.
        VehicleSettingsTest.flip((SettingsItem) communication.findViewById(R.id.settings_preferences_incontrol_offers));
        communication.findViewById(R.id.header_save).performClick();
        passUntil(10, () -> server.user().path("marketingOffersAccepted").asBoolean() == offers);
        assertEquals(offers, server.user().path("marketingOffersAccepted").asBoolean());
        communication.finish();
        // All three screens are finished so the main activity's journeys page can be read next.
        account.finish();
        settings.finish();
        idle();
        // The journeys page shows the lengths in miles.
        android.widget.ExpandableListView journeys = (android.widget.ExpandableListView) main.findViewById(R.id.journey_list);
        String length = ((android.widget.TextView) journeys.getExpandableListAdapter().getChildView(0, 0, true, null, journeys)
                .findViewById(R.id.journey_length)).getText().toString();
        assertTrue(length, length.endsWith(" mi"));
    }
}
