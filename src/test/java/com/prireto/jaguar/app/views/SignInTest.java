/*
 * Tests the phone sign-in against the rule's server. With the right password, MainActivity opens
 * with the server's vehicle stored as the selected one, and signing out from the journey bar
 * returns to LoginActivity with the logged-in flag cleared. A wrong password or an empty name
 * keeps the login screen open and raises a dialog.
 */
package com.prireto.jaguar.app.views;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.ProgramHost;
import com.prireto.jaguar.app.models.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.prireto.jaguar.app.ProgramHost.idle;
import static com.prireto.jaguar.app.ProgramHost.open;
import static com.prireto.jaguar.app.ProgramHost.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Rule
    public final ProgramHost.RunningServer server = new ProgramHost.RunningServer();

    @Test
    public void rightPasswordOpensTheMainScreenWithTheVehicleAndSigningOutReturnsToLogin() {
        ActivityController<LoginActivity> login = signIn("driver@example.org", "Secret123");
        MainActivity main = open(login.get(), MainActivity.class);
        // The stored selected VIN must equal the vehicle in the server's data once the main screen
        // is open.
        assertEquals("SALVA2AE4EH000001", new Preferences().getSelectedVehicleVin());

        main.findViewById(R.id.journey_bar_menu_sign_out).performClick();
        idle();
        // open checks that the screen started after signing out is LoginActivity.
        open(main, LoginActivity.class);
        assertFalse(new Preferences().isLoggedIn());
    }

    @Test
    public void wrongPasswordAndAnEmptyNameAreRefused() {
        ActivityController<LoginActivity> login = signIn("driver@example.org", "wrong");
        // A refused sign-in leaves the screen open, shows a dialog and stores no selected vehicle.
        assertFalse(login.get().isFinishing());
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals(null, new Preferences().getSelectedVehicleVin());

        // Clearing the recorded dialog makes the next check see only the dialog raised for the
        // empty name.
        ShadowDialog.reset();
        login = signIn("", "Secret123");
        assertFalse(login.get().isFinishing());
        // The empty name is identified by the invalid-email title rather than by the dialog's
        // message.
        assertEquals(login.get().getString(R.string.error_login_invalid_email_title), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
    }
}
