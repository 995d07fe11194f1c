/*
 * Checks that after a phone sign-in the shared vehicle status from AppLocator.provideVehicleStatus
 * holds the signed-in vehicle. The test idles up to 40 rounds until the value and its vehicle are
 * both non-null, then compares the VIN with the one in the server's data.
 */
package com.prireto.jaguar.app.wear;

import com.prireto.jaguar.AppLocator;
import com.prireto.jaguar.app.ProgramHost;
import com.prireto.jaguar.util.VehicleState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.prireto.jaguar.app.ProgramHost.idle;
import static com.prireto.jaguar.app.ProgramHost.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class WatchBridgeTest {
    @Rule
    public final ProgramHost.RunningServer server = new ProgramHost.RunningServer();

    @Test
    public void theSignedInVehicleReachesTheWatchListener() {
        // The returned controller is not used; only the vehicle that the sign-in publishes matters
        // here.
        signIn("driver@example.org", "Secret123");
        // Both the value and its vehicle can still be null while loading, so both are checked; the
        // loop is bounded at 40 rounds.
        for (int i = 0; i < 40 && (AppLocator.provideVehicleStatus().getValue() == null
                || AppLocator.provideVehicleStatus().getValue().getVehicle() == null); i++) {
            idle();
        }
        VehicleState state = AppLocator.provideVehicleStatus().getValue();
        assertNotNull(state.getVehicle());
        assertEquals("SALVA2AE4EH000001", state.getVehicle().getVehicleState().getVin());
    }
}
