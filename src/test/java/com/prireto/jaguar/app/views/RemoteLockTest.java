/*
 * Signs in, opens the main screen and then the security screen through its vehicle_status_security
 * view, and checks that the status text goes from the locked string to the unlocked string after
 * the button press, the note panel's OK and the PIN.
 */
package com.prireto.jaguar.app.views;

import android.widget.TextView;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.ProgramHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.prireto.jaguar.app.ProgramHost.enterPin;
import static com.prireto.jaguar.app.ProgramHost.idle;
import static com.prireto.jaguar.app.ProgramHost.open;
import static com.prireto.jaguar.app.ProgramHost.passUntil;
import static com.prireto.jaguar.app.ProgramHost.signIn;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RemoteLockTest {
    @Rule
    public final ProgramHost.RunningServer server = new ProgramHost.RunningServer();

    @Test
    public void unlockWithThePinReachesTheVehicleAndTheScreenShowsItUnlocked() {
        ActivityController<LoginActivity> login = signIn("driver@example.org", "Secret123");
        MainActivity main = open(login.get(), MainActivity.class);
        SecurityActivity security = open(main, R.id.vehicle_status_security, SecurityActivity.class);
        TextView status = (TextView) security.findViewById(R.id.security_status);
        // The server's vehicle starts out locked; this is the precondition for the change checked
        // below.
        assertEquals(security.getString(R.string.security_locked), status.getText().toString());

        security.findViewById(R.id.security_button_lock).performClick();
        // The note panel's OK must be pressed before the PIN is asked for, and idle lets the PIN
        // prompt appear before enterPin types into it.
        security.findViewById(R.id.note_panel_ok_button).performClick();
        idle();
        enterPin("1234");
        // Up to 60 rounds are allowed because the new status arrives asynchronously; the assertion
        // after it reports the text actually shown if it never changed.
        passUntil(60, () -> status.getText().toString().equals(security.getString(R.string.security_unlocked)));
        assertEquals(security.getString(R.string.security_unlocked), status.getText().toString());
    }
}
