/*
 * Robolectric tests of the login screen's forgotten-password form and of the privacy-policy gate
 * that appears during sign-in, each run against the server that the RunningServer rule starts.
 * askForReset launches a fresh LoginActivity, submits an address, accepts the policy when the gate
 * is up, and idles until an error dialog or the success panel shows. The policy test keeps one
 * ActivityController through three sign-ins. Between rounds it pauses and resumes the screen and
 * edits the server's policy in place, so what each round expects depends on the rounds before it.
 */
package com.prireto.jaguar.app.views;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.ProgramHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.prireto.jaguar.app.ProgramHost.acceptPrivacyPolicy;
import static com.prireto.jaguar.app.ProgramHost.idle;
import static com.prireto.jaguar.app.ProgramHost.launch;
import static com.prireto.jaguar.app.ProgramHost.open;
import static com.prireto.jaguar.app.ProgramHost.privacyPolicyGate;
import static com.prireto.jaguar.app.ProgramHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screen's links: the forgotten password and the privacy policy that signing in asks to accept. */
@RunWith(RobolectricTestRunner.class)
public class LoginLinksTest {
    /**
     * A new rule instance per test gives each test a server whose state, such as the user record
     * and the current privacy policy, the test reads and edits directly.
     */
    @Rule
    public final ProgramHost.RunningServer server = new ProgramHost.RunningServer();

    private static LoginActivity askForReset(String address) {
        // Launching here rather than reusing a screen means the two calls in one test each start
        // from their own LoginActivity and their own form.
        LoginActivity login = launch(LoginActivity.class, null).get();
        login.findViewById(R.id.login_forgot_password).performClick();
        ((EditText) login.findViewById(R.id.login_password_email)).setText(address);
        // The submit handler is called directly with a null view instead of through a button
        // click, which only works as long as the handler does not use that argument.
        login.onLostPasswordSubmitted(null);
        idle();
        // A new install asks to accept the privacy policy first.
        if (privacyPolicyGate(login) != null) {
            acceptPrivacyPolicy(login);
        }
        // Idles at most 40 rounds and stops early once any dialog has been recorded or the success
        // container is visible; the loop does not tell the two outcomes apart, the caller's
        // assertions do.
        for (int i = 0; i < 40 && ShadowDialog.getLatestDialog() == null
                && login.findViewById(R.id.login_forgot_container_success).getVisibility() != View.VISIBLE; i++) {
            idle();
        }
        return login;
    }

    @Test
    public void aPasswordResetIsSentForAKnownAddressOnly() {
        LoginActivity login = askForReset("driver@example.org");
        // A known address shows the success panel, repeats the address in its text and marks the
        // server's user record with passwordResetRequested.
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_forgot_container_success).getVisibility());
        assertTrue(((TextView) login.findViewById(R.id.login_email_on_success)).getText().toString().contains("driver@example.org"));
        assertTrue(server.user().has("passwordResetRequested"));

        login = askForReset("nobody@example.org");
        // An unknown address leaves the success panel hidden, and the latest dialog carries the
        // wrong-user message from the string resources.
        assertEquals(View.GONE, login.findViewById(R.id.login_forgot_container_success).getVisibility());
        assertEquals(login.getString(R.string.login_error_wrong_user), shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    /**
     * The user name is fixed, so only the password decides the outcome; idle lets the request and
     * its reply run before the caller checks anything.
     */
    private static void signIn(ActivityController<LoginActivity> login, String password) {
        ((EditText) login.get().findViewById(R.id.login_edit_username)).setText("driver@example.org");
        ((EditText) login.get().findViewById(R.id.login_edit_password)).setText(password);
        login.get().findViewById(R.id.login_bt_sign_in).performClick();
        idle();
    }

    /** The wrong password's message shows, and its button closes it. */
    private static void wrongPasswordRefused(LoginActivity login) {
        // The wait needs a dialog that is both recorded and showing; its positive button closes
        // it, and the reset clears the record so the next wait cannot be satisfied by this closed
        // dialog.
        waitFor("the wrong password is refused", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowDialog.reset();
    }

    private void acceptThePolicyShown(LoginActivity login) {
        // A null gate becomes a named assertion failure here instead of a NullPointerException on
        // the next line.
        PrivacyPolicyActivity policy = privacyPolicyGate(login);
        assertNotNull("the policy is to be accepted", policy);
        TextView text = (TextView) policy.findViewById(R.id.privacy_policy_text);
        // The shown text must equal the text in the server state at this moment, so after the
        // version change the wait passes only once the screen has loaded the new text.
        waitFor("the policy shows", () -> text.getText().toString().equals(server.state().get("privacyPolicy").get("text").asText()));
        acceptPrivacyPolicy(login);
    }

    @Test
    public void signingInAsksToAcceptEachNewVersionOfThePrivacyPolicyOnce() {
        // One controller is kept for the whole test because the accepted version has to be
        // remembered between rounds on the same screen.
        ActivityController<LoginActivity> login = launch(LoginActivity.class, null);
        // The screen checks the policy's version as it opens: the first one is to be accepted.
        signIn(login, "wrong");
        acceptThePolicyShown(login.get());
        wrongPasswordRefused(login.get());

        // Back on the screen, the accepted version is not asked for again.
        login.pause().resume();
        idle();
        signIn(login, "wrong");
        // The first version is already accepted, so no gate appears at all in this round.
        assertNull(privacyPolicyGate(login.get()));
        wrongPasswordRefused(login.get());

        // A new version is.
        ((ObjectNode) server.state().get("privacyPolicy")).put("version", "2026-12-01").put("text", "Version of 1 December 2026.");
        login.pause().resume();
        idle();
        // The right password this time, so after the gate the screen finishes, and open then picks
        // up the MainActivity it started.
        signIn(login, "Secret123");
        acceptThePolicyShown(login.get());
        waitFor("signed in", login.get()::isFinishing);
        open(login.get(), MainActivity.class);
    }
}
