package com.prireto.jaguar.app;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.cyvovel.service.ServicePoller;
import com.prireto.jaguar.app.services.ApiService;
import com.prireto.jaguar.app.services.Refresher;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Runs the program as Android would: its services bind for real and screens open from the intents their callers start. */
public final class ProgramHost {

    private ProgramHost() {
    }

    /** Robolectric hands a bound connection no binder unless told which one each service gives. */
    public static void bindServices() {
        for (Class<? extends Service> type : new Class[]{ApiService.class, Refresher.class, ServicePoller.class}) {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = new Intent(app, type);
            Service service = Robolectric.buildService(type, intent).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.onBind(intent));
        }
    }

    /** Lets the main looper and the requests running in the background finish their work. */
    public static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Clicks the view and opens the screen the caller started, which must be of the expected type. */
    public static <T extends Activity> T open(Activity caller, int viewId, Class<T> expected) {
        caller.findViewById(viewId).performClick();
        idle();
        return open(caller, expected);
    }

    public static <T extends Activity> T open(Activity caller, Class<T> expected) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // Screens of other packages, such as the permission request, are passed over.
        while (intent != null && !intent.getComponent().getClassName().startsWith("com.prireto") && !intent.getComponent().getClassName().startsWith("com.cyvovel")) {
            intent = shadowOf(caller).getNextStartedActivity();
        }
        assertNotNull(expected.getSimpleName() + " was not started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return screen;
    }
}
