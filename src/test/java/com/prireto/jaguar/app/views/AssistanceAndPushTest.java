package com.prireto.jaguar.app.views;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.cyvovel.service.ServicePoller;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jaguar.incontrolremote.ch.R;
import com.karumi.dexter.DexterActivity;
import com.cyvovel.tf2.events.ChargeNotification;
import com.prireto.jaguar.app.ProgramHost;
import com.prireto.jaguar.app.models.ServiceStatus;
import com.storage.db.DatabaseHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import standin.VehicleServer;

import static com.prireto.jaguar.app.ProgramHost.idle;
import static com.prireto.jaguar.app.ProgramHost.launch;
import static com.prireto.jaguar.app.ProgramHost.pass;
import static com.prireto.jaguar.app.ProgramHost.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Calls to the market's assistance numbers, and push messages as the host hands them to the program. */
@RunWith(RobolectricTestRunner.class)
public class AssistanceAndPushTest {
    /**
     * The petrol vehicle's VIN. It must match the VIN that the vehicle's command and push paths
     * use below.
     */
    private static final String PETROL = "SALVA2AE4EH000001";

    @Rule
    public final ProgramHost.RunningServer server = new ProgramHost.RunningServer();

    /** The permission library's screen asks Android for the permissions not yet given, and the user allows them. */
    private static void allow(Intent permissionScreen) {
        // A screen that finds every permission already given asks nothing, so the request below
        // can be null. It must still finish.
        DexterActivity dexter = launch(DexterActivity.class, permissionScreen).get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        if (request != null) {
            // The shadow application grants first, so any later permission check agrees with the
            // result handed to the screen.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            // A new int array is all zeros, which is PackageManager.PERMISSION_GRANTED, once for
            // each permission asked.
            dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
            idle();
        }
        assertTrue("the permission screen is done", dexter.isFinishing());
    }

    /**
     * Android opens the screens started since, in order: on each permission screen the user allows
     * what it asks. Returns the first other screen started that is the one wanted, if any.
     */
    private static Intent startedAllowingPermissions(Predicate<Intent> wanted) {
        // Keeps only the first match but drains the whole queue. Every permission screen is
        // answered, and no old intent is left for the next caller.
        Intent found = null;
        for (Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); next != null;
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
            // Implicit intents such as the call have no component, so the null check comes first.
            if (next.getComponent() != null && DexterActivity.class.getName().equals(next.getComponent().getClassName())) {
                allow(next);
            } else if (found == null && wanted.test(next)) {
                found = next;
            }
        }
        return found;
    }

    /** Signs in and opens the main screen, allowing the location that the screens ask for. */
    private static MainActivity signInAndGrant() {
        signIn("driver@example.org", "Secret123");
        Intent main = startedAllowingPermissions(next -> next.getComponent() != null && MainActivity.class.getName().equals(next.getComponent().getClassName()));
        assertNotNull(main);
        MainActivity opened = launch(MainActivity.class, main).get();
        pass(2);
        // Screens the main screen starts after opening are allowed here. Nothing is wanted, so the
        // predicate is always false.
        startedAllowingPermissions(next -> false);
        return opened;
    }

    /** Taps the button; Android opens the permission screen it starts, the user allows the call, and the call starts. */
    private static Intent callFrom(MainActivity main, int button) {
        // Drains earlier intents, so the call returned below comes from this click.
        startedAllowingPermissions(next -> false);
        main.findViewById(button).performClick();
        // The permission screen may come first and the call only after it is allowed. This gives
        // up after ten passes.
        for (int wait = 0; wait < 10; wait++) {
            pass(1);
            Intent call = startedAllowingPermissions(next -> Intent.ACTION_CALL.equals(next.getAction()));
            if (call != null) {
                return call;
            }
        }
        throw new AssertionError("no call is started");
    }

    @Test
    public void theAssistanceButtonsCallTheMarketsNumbers() {
        // Telephony is declared before sign-in, and the test checks that both call buttons come up
        // enabled.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        MainActivity main = signInAndGrant();
        pass(2);
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.assistance_stolen).getVisibility());
        assertTrue(main.findViewById(R.id.call_assistance).isEnabled() && main.findViewById(R.id.call_stolen_vehicle_centre).isEnabled());
        // The server keeps the market's numbers under "US": the first is assistance and the second
        // the stolen vehicle centre.
        JsonNode contacts = server.state().get("contactInfo").get("US");
        assertEquals("tel:" + contacts.get(0).get("value").asText(), callFrom(main, R.id.call_assistance).getDataString());
        assertEquals("tel:" + contacts.get(1).get("value").asText(), callFrom(main, R.id.call_stolen_vehicle_centre).getDataString());
    }

    /** Hands a push message to the program as the host does: the broadcast, then the service it starts. */
    private static void push(String message) {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits delivery to this program's receivers.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()).putExtra("message", message));
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        // Skips services started for other reasons. Only the poller's start carrying the message
        // counts.
        while (started != null && !(ServicePoller.class.getName().equals(started.getComponent().getClassName()) && started.hasExtra("message"))) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull("the push starts the service poller", started);
        // Robolectric does not run started services by itself, so the test runs the poller with
        // flags 0 and start id 1.
        Robolectric.buildService(ServicePoller.class, started).create().startCommand(0, 1);
        idle();
    }

    /** The vehicle starts a service of its own, as the stand-in's command path starts one; returns its id. */
    private static String vehicleStarts(String command) throws IOException {
        // Posts straight to the server rather than through the program. The program learns of the
        // service only through the push.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + VehicleServer.PORT + "/if9/jlr/vehicles/" + PETROL + "/" + command).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write("{}".getBytes());
        // The id comes from the response and is the eid the push carries.
        return new ObjectMapper().readTree(connection.getInputStream()).get("customerServiceId").asText();
    }

    /** Android reports the screen in front, of this program or of another. */
    private static void inFront(Context context, ComponentName screen) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = screen;
        // The task list holds only this task, so its top screen is the one the program sees in
        // front.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    @Test
    public void aServicePushHasThePollerFetchItAndAChargePushNotifiesInTheBackground() throws IOException {
        MainActivity main = signInAndGrant();
        pass(2);
        inFront(main, main.getComponentName());
        // The vehicle starts a health status of its own, and the server pushes it: the poller fetches it from the server.
        String service = vehicleStarts("healthstatus");
        pass(4);
        push("{\"st\":\"VHS\",\"v\":\"" + PETROL + "\",\"eid\":\"" + service + "\",\"t\":\"2026-12-13T10:00:00+0000\"}");
        // The poller stores exactly one record for the pushed id, and that record is successful.
        List<ServiceStatus> fetched = DatabaseHelper.create(main, ServiceStatus.class).find("customerServiceId = ?", new String[] {service});
        assertEquals(1, fetched.size());
        assertTrue(fetched.get(0).isSuccessful());

        // With another program in front, a charge-complete push becomes a notification.
        inFront(main, new ComponentName("com.example.other", "com.example.other.Home"));
        push("{\"st\":\"CP\",\"v\":\"" + PETROL + "\",\"eid\":\"charge-1\",\"t\":\"2026-12-13T10:00:00+0000\",\"localizationKey\":\"EV_CHARGE_COMPLETE\"}");
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        String title = ChargeNotification.fromStatus("EV_CHARGE_COMPLETE").getTitle(main, false);
        boolean posted = false;
        // Any posted notification with the charge title counts, whatever the order.
        for (android.app.Notification notification : shadowOf(notifications).getAllNotifications()) {
            posted |= title.equals(String.valueOf(shadowOf(notification).getContentTitle()));
        }
        assertTrue("the charge notification is posted", posted);
    }
}
