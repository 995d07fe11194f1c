/*
 * Starts its own VehicleServer from an edited copy of the default data, in which the first vehicle
 * lists an active TA service. It then signs in on the phone and checks that the watch's home
 * screen gives way to StolenVehicleActivity, whose call button starts an ACTION_CALL intent.
 * Without the RunningServer rule the test manages the server itself: it is created in the test and
 * stopped, after the screens are closed, in the @After method.
 */
package com.prireto.jaguar.feature;

import android.content.Intent;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.feature.home.HomeActivity;
import com.prireto.jaguar.feature.stolenvehicle.StolenVehicleActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;

import standin.VehicleServer;

import static com.prireto.jaguar.app.ProgramHost.bindServices;
import static com.prireto.jaguar.app.ProgramHost.closeScreens;
import static com.prireto.jaguar.app.ProgramHost.launch;
import static com.prireto.jaguar.app.ProgramHost.open;
import static com.prireto.jaguar.app.ProgramHost.waitFor;
import static com.prireto.jaguar.feature.WatchTest.signInOnThePhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Apart from WatchTest, so that the stolen state the watch keeps does not reach its other tests. */
@RunWith(RobolectricTestRunner.class)
public class WatchStolenVehicleTest {
    /**
     * Assigned in the test once the edited data file exists; stopServer stops it after each run.
     */
    private VehicleServer server;

    @After
    public void stopServer() {
        closeScreens();
        server.stop();
    }

    @Test
    public void aStolenVehicleShowsTheStolenVehicleScreenThatCallsTheHelpline() throws Exception {
        // The vehicle reports a theft alert, as an active service of that kind.
        ObjectNode data = (ObjectNode) new ObjectMapper().readTree(VehicleServer.DATA);
        ((ObjectNode) data.get("vehicles").get(0)).putArray("activeServices").add("TA");
        // VehicleServer's constructor takes a File, so the edited tree is written to a temporary
        // file first; deleteOnExit removes it when the JVM exits.
        File stolen = File.createTempFile("vehicle-server", ".json");
        stolen.deleteOnExit();
        new ObjectMapper().writeValue(stolen, data);
        // Started on the shared VehicleServer.PORT before any service binds or any sign-in is
        // made.
        server = new VehicleServer(stolen).start(VehicleServer.PORT);
        bindServices();
        // With frames paused, animation callbacks run only as the looper's clock moves on,
        // matching the setup WatchTest uses.
        ShadowChoreographer.setPaused(true);

        // Signing in on the phone first gives the watch's home screen a signed-in vehicle to
        // inspect.
        signInOnThePhone();
        HomeActivity home = launch(HomeActivity.class, null).get();
        // Home finishing marks the handover; open then checks that the next started screen is
        // StolenVehicleActivity.
        waitFor("home leaves for the stolen-vehicle screen", home::isFinishing);
        StolenVehicleActivity stolenScreen = open(home, StolenVehicleActivity.class);
        assertTrue(stolenScreen.findViewById(R.id.stolen_vehicle_call).isShown());

        // The phone calls the stolen-vehicle centre of its market, as the server listed it.
        stolenScreen.findViewById(R.id.stolen_vehicle_call).performClick();
        // The array carries the found intent out of the lambda.
        Intent[] call = new Intent[1];
        waitFor("the phone calls the helpline", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Each round takes the next recorded started activity and keeps it only if its action
            // is ACTION_CALL, so other intents recorded first are passed over and a found call is
            // never overwritten.
            call[0] = next != null && Intent.ACTION_CALL.equals(next.getAction()) ? next : call[0];
            return call[0] != null;
        });
        // The expected number is the stolen-vehicle contact from the server's data, in tel: form.
        assertEquals("tel:+12025550199", call[0].getDataString());
    }
}
