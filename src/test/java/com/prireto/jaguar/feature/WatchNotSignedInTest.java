/*
 * Launches the watch's HomeActivity with nobody signed in and no server rule, and checks that it
 * hands over to NotSignedInActivity, whose button starts the phone's LoginActivity. bindServices
 * is called at the start of the test, and closeScreens runs after it.
 */
package com.prireto.jaguar.feature;

import android.content.Intent;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.views.LoginActivity;
import com.prireto.jaguar.feature.home.HomeActivity;
import com.prireto.jaguar.feature.notsignedin.NotSignedInActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.prireto.jaguar.app.ProgramHost.bindServices;
import static com.prireto.jaguar.app.ProgramHost.closeScreens;
import static com.prireto.jaguar.app.ProgramHost.idle;
import static com.prireto.jaguar.app.ProgramHost.launch;
import static com.prireto.jaguar.app.ProgramHost.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Apart from WatchTest, so that no earlier sign-in in the process is left over. */
@RunWith(RobolectricTestRunner.class)
public class WatchNotSignedInTest {

    @After
    public void close() {
        closeScreens();
    }

    @Test
    public void nobodySignedInShowsTheNotSignedInScreenWhichAsksThePhoneToSignIn() {
        bindServices();
        HomeActivity home = launch(HomeActivity.class, null).get();
        // Home is expected to finish itself once it finds nobody signed in; at most 20 idle rounds
        // pass before open checks which screen it started.
        for (int i = 0; i < 20 && !home.isFinishing(); i++) {
            idle();
        }
        NotSignedInActivity notSignedIn = open(home, NotSignedInActivity.class);
        notSignedIn.findViewById(R.id.watch_home_alert_login_open_on_phone).performClick();
        // Started activities are read from the application's shadow, where Robolectric records
        // them.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Only the component's class name is compared, so extras or flags on the intent do not
        // affect the result.
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }
}
