package com.prireto.jaguar.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;

import android.widget.EditText;
import android.widget.TextView;

import com.cyvovel.service.ServicePoller;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.Preferences;
import com.prireto.jaguar.app.views.LoginActivity;
import com.prireto.jaguar.app.views.PrivacyPolicyActivity;
import com.prireto.jaguar.app.services.ApiService;
import com.prireto.jaguar.app.services.Refresher;

import com.karumi.dexter.Dexter;

import de.greenrobot.event.EventBus;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.VehicleServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the program as Android would: its services bind for real and screens open from the intents their callers start. */
public final class ProgramHost {

    /**
     * Screens in launch order. Only end removes them. acceptPrivacyPolicy relies on the latest
     * launch being last.
     */
    private static final List<ActivityController<? extends Activity>> SCREENS = new ArrayList<>();

    private ProgramHost() {
    }

    /** Robolectric hands a bound connection no binder unless told which one each service gives. */
    public static void bindServices() {
        // Each call builds a fresh instance of every service. Its binder is what every later bind
        // of that intent receives.
        for (Class<? extends Service> type : new Class[]{ApiService.class, Refresher.class, ServicePoller.class}) {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = new Intent(app, type);
            Service service = Robolectric.buildService(type, intent).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.onBind(intent));
        }
    }

    /** Lets the main looper and the requests running in the background finish their work; a screen that finished ends, as Android ends it. */
    public static void idle() {
        // 20 rounds with 20 ms sleeps take at least 400 ms of wall time. Background threads can
        // post their results, and a later round runs them.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag. Later sleeps then return at once, and the rounds go on
                // without waiting.
                Thread.currentThread().interrupt();
            }
        }
        // A copy, since end removes from SCREENS while this loops.
        for (ActivityController<? extends Activity> screen : new ArrayList<>(SCREENS)) {
            if (screen.get().isFinishing()) {
                end(screen);
            }
        }
    }

    /** Lets the looper's work finish; the screens' frames, animations and delays run as its clock moves on. */
    public static void settle() {
        idle();
        // Each settle moves the looper's clock 250 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    /** Settles until the condition holds, for half a minute of the looper's clock at most. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // 120 settles at 250 ms each give 30 s of looper clock. The condition is checked before
        // each one, so a condition that already holds costs nothing.
        for (int i = 0; i < 120 && !condition.getAsBoolean(); i++) {
            settle();
        }
        // Fails with the given text as its message.
        assertTrue(what, condition.getAsBoolean());
    }

    /** Lets the given seconds pass, on the main looper's clock as on the wall clock that the service poller's timer runs by. */
    public static void pass(int seconds) {
        for (int i = 0; i < seconds; i++) {
            long start = System.currentTimeMillis();
            // The looper clock jumps a second, then idle repeats until a full wall second has
            // passed. Each idle takes about 400 ms, so each second gets about three.
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            while (System.currentTimeMillis() - start < 1000) {
                idle();
            }
        }
    }

    /** Lets up to the given seconds pass, as {@link #pass}, and stops as soon as the condition holds. */
    public static void passUntil(int seconds, BooleanSupplier condition) {
        // Unlike waitFor this never fails. The caller asserts afterwards.
        for (int i = 0; i < seconds && !condition.getAsBoolean(); i++) {
            pass(1);
        }
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Types the PIN into the PIN dialog that shows and confirms it. */
    public static void enterPin(String pin) {
        fillDialog(new int[] {R.id.promt_alert_dialog_edittext}, pin);
    }

    /** Types the texts into the fields of the dialog that shows, in order, and confirms it. */
    public static void fillDialog(int[] fields, String... texts) {
        // The latest dialog must be an AlertDialog, and texts needs at least as many entries as
        // fields. Extra texts are ignored.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < fields.length; i++) {
            ((EditText) dialog.findViewById(fields[i])).setText(texts[i]);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Opens the prompt that the screen's row shows, types the text, confirms it and lets the change be sent. */
    public static void answerPrompt(Activity screen, int row, String text) {
        screen.findViewById(row).performClick();
        idle();
        enterPin(text);
        // Two seconds give the poller's wall-clock timer time to send the change.
        pass(2);
    }

    /** Pulls the screen's list down, as the user does to refresh it. */
    public static void pullToRefresh(Activity screen, int refresherId) {
        try {
            // The support library keeps the listener in this private field. Calling it directly
            // starts the refresh without a gesture. If the field is renamed, the AssertionError
            // below is thrown.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(refresherId))).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /**
     * Types the user and password into the login screen and signs in, accepting the privacy policy
     * if the screen asks for it; returns once the screen finishes or shows a dialog.
     */
    public static ActivityController<LoginActivity> signIn(String user, String password) {
        ActivityController<LoginActivity> login = launch(LoginActivity.class, null);
        ((EditText) login.get().findViewById(R.id.login_edit_username)).setText(user);
        ((EditText) login.get().findViewById(R.id.login_edit_password)).setText(password);
        login.get().findViewById(R.id.login_bt_sign_in).performClick();
        // At most 40 idles, about 16 s of wall time. It stops as soon as the screen finishes or
        // any dialog shows.
        for (int i = 0; i < 40 && !login.get().isFinishing() && ShadowDialog.getLatestDialog() == null; i++) {
            idle();
            // Checked on every round, since the policy screen may be started only after the
            // sign-in response arrives.
            if (privacyPolicyGate(login.get()) != null) {
                acceptPrivacyPolicy(login.get());
            }
        }
        return login;
    }

    /** The privacy policy screen that the login screen opened for its acceptance, if it did. */
    public static PrivacyPolicyActivity privacyPolicyGate(LoginActivity login) {
        // peek leaves the intent in place for acceptPrivacyPolicy to take.
        ShadowActivity.IntentForResult gate = shadowOf(login).peekNextStartedActivityForResult();
        if (gate == null || !PrivacyPolicyActivity.class.getName().equals(gate.intent.getComponent().getClassName())) {
            return null;
        }
        // launch appends the screen to SCREENS, where acceptPrivacyPolicy takes it as the last
        // entry.
        return launch(PrivacyPolicyActivity.class, gate.intent).get();
    }

    /** Accepts the policy on the screen the login screen opened, and hands its result back, as Android does. */
    public static void acceptPrivacyPolicy(LoginActivity login) {
        // get consumes the intent, so the next round's peek does not launch the policy screen
        // again.
        ShadowActivity.IntentForResult gate = shadowOf(login).getNextStartedActivityForResult();
        PrivacyPolicyActivity policy = (PrivacyPolicyActivity) SCREENS.get(SCREENS.size() - 1).get();
        policy.findViewById(R.id.privacy_policy_accept).performClick();
        // The login screen receives the result code and data that the policy screen set when
        // accepted.
        shadowOf(login).receiveResult(gate.intent, shadowOf(policy).getResultCode(), shadowOf(policy).getResultIntent());
        idle();
    }

    /** Clicks the view and opens the screen the caller started, which must be of the expected type. */
    public static <T extends Activity> T open(Activity caller, int viewId, Class<T> expected) {
        caller.findViewById(viewId).performClick();
        idle();
        return open(caller, expected);
    }

    public static <T extends Activity> T open(Activity caller, Class<T> expected) {
        // Other screens the caller started too, such as a permission request or the tour, are passed over.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // Each call consumes an intent. Those passed over are lost to later open calls on the same
        // caller.
        while (intent != null && !expected.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(caller).getNextStartedActivity();
        }
        assertNotNull(expected.getSimpleName() + " was not started", intent);
        return launch(expected, intent).get();
    }

    public static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        // setup drives the screen through create, start, resume and visible before its work is
        // idled.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        SCREENS.add(screen);
        idle();
        return screen;
    }

    /**
     * Ends the screens still open, as the end of the process would; their presenters leave the
     * event bus, and the next program gets a bus and a permission helper of its own, and asks for the PIN again.
     */
    public static void closeScreens() {
        // A copy, since end removes from SCREENS.
        for (ActivityController<? extends Activity> screen : new ArrayList<>(SCREENS)) {
            end(screen);
        }
        try {
            // The screens end first, so their presenters unregister from the old bus before it is
            // dropped. Nulling the static instance makes the next default lookup build a new one.
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            Field permissions = Dexter.class.getDeclaredField("instance");
            permissions.setAccessible(true);
            permissions.set(null, null);
            // Clearing the static PIN makes the next program ask for it.
            Field pin = Preferences.class.getDeclaredField("pin");
            pin.setAccessible(true);
            pin.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void end(ActivityController<? extends Activity> screen) {
        SCREENS.remove(screen);
        // An already destroyed screen is only removed from the list.
        if (!screen.get().isDestroyed()) {
            try {
                // A screen that finished itself can throw here. Catching it lets destroy still
                // run.
                screen.pause().stop();
            } catch (RuntimeException alreadyStopped) {
                // a screen that finished itself is already paused and stopped
            }
            screen.destroy();
        }
    }

    /** The stand-in server with the program's services bound, for each test; then the screens still open end and the server stops. */
    public static class RunningServer extends ExternalResource {
        private VehicleServer server;

        public com.fasterxml.jackson.databind.JsonNode state() {
            return server.state();
        }

        public com.fasterxml.jackson.databind.JsonNode user() {
            return server.state().get("user");
        }

        /**
         * Linear search over the vehicle's status list. Returns null when no entry has the key.
         */
        private com.fasterxml.jackson.databind.node.ObjectNode statusEntry(String vin, String key) {
            for (com.fasterxml.jackson.databind.JsonNode entry : server.vehicle(vin).get("status").get("vehicleStatus")) {
                if (entry.get("key").asText().equals(key)) {
                    return (com.fasterxml.jackson.databind.node.ObjectNode) entry;
                }
            }
            return null;
        }

        /** The value that the stand-in's vehicle now reports under the status key. */
        public String status(String vin, String key) {
            com.fasterxml.jackson.databind.node.ObjectNode entry = statusEntry(vin, key);
            // Null when the vehicle has no entry under the key.
            return entry == null ? null : entry.get("value").asText();
        }

        /** Changes what the stand-in's vehicle reports under the status key, as the vehicle would. */
        public void setStatus(String vin, String key, String value) {
            // Changes an existing entry only. An absent key throws NullPointerException.
            statusEntry(vin, key).put("value", value);
        }

        public com.fasterxml.jackson.databind.node.ObjectNode vehicle(String vin) {
            return server.vehicle(vin);
        }

        public String setting(String vin, String key) {
            // path turns any missing level into an empty string instead of throwing.
            return server.vehicle(vin).path("settings").path(key).path("value").asText();
        }

        /** The commands that the stand-in's vehicle was sent, in order. */
        public List<String> received(String vin) {
            List<String> commands = new ArrayList<>();
            // A vehicle with no received list gives an empty list.
            for (com.fasterxml.jackson.databind.JsonNode command : server.vehicle(vin).path("received")) {
                commands.add(command.get("command").asText());
            }
            return commands;
        }

        @Override
        protected void before() throws Throwable {
            // The server starts before the services bind, so it is listening before any screen
            // opens.
            server = new VehicleServer(VehicleServer.DATA).start(VehicleServer.PORT);
            bindServices();
        }

        @Override
        protected void after() {
            // Screens end before the server stops, so none is left polling a stopped server.
            closeScreens();
            server.stop();
        }
    }
}
