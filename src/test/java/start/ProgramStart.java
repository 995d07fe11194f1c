package start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.ProgramHost;
import com.prireto.jaguar.feature.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;


import standin.VehicleServer;


/**
 * The README's start: the stand-in server, then the phone program in Robolectric, which opens the
 * launcher activity as Android would; prints what that first screen shows. Run it with
 * `mvn -B -q test -Dtest=ProgramStart#start`; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStart {

    @Test
    public void start() throws Exception {
        // The finally block stops the server even when a later step throws, so the port is free
        // again for the next run.
        VehicleServer server = new VehicleServer(VehicleServer.DATA).start(VehicleServer.PORT);
        try {
            ProgramHost.bindServices();
            // The launcher activity is found through the manifest instead of being named, so this
            // opens whatever Android would open. get(0) throws if the package declares none.
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
            // setup() takes the activity through create, start, resume and visible, as a real
            // launch does.
            Activity screen = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
            ProgramHost.idle();
            StringBuilder shown = new StringBuilder("\n" + screen.getClass().getSimpleName() + " shows:\n");
            // This starts from the decor view, so text outside the content layout is printed too.
            print(screen.getWindow().getDecorView(), shown);
            System.out.println(shown);
        } finally {
            server.stop();
        }
    }

    /**
     * The watch program's start: with the stand-in server and the phone program running, and the
     * stand-in user signed in on the phone, the watch's launcher activity opens and shows the vehicle
     * the phone sends it. Run it with `mvn -B -q test -Dtest=ProgramStart#watch`.
     */
    @Test
    public void watch() throws Exception {
        VehicleServer server = new VehicleServer(VehicleServer.DATA).start(VehicleServer.PORT);
        try {
            ProgramHost.bindServices();
            // Frames run as the looper's clock moves on, so the watch's endless animations do not hold up idling.
            ShadowChoreographer.setPaused(true);
            Activity login = ProgramHost.signIn("driver@example.org", "Secret123").get();
            ProgramHost.waitFor("the sign-in screen closes", login::isFinishing);
            Activity screen = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
            ProgramHost.waitFor("home shows the vehicle", () -> screen.findViewById(R.id.home_vehicle_type_textview) != null
                    && ((TextView) screen.findViewById(R.id.home_vehicle_type_textview)).length() > 0);
            StringBuilder shown = new StringBuilder("\nThe watch's " + screen.getClass().getSimpleName() + " shows:\n");
            print(screen.getWindow().getDecorView(), shown);
            System.out.println(shown);
        } finally {
            server.stop();
        }
    }

    /**
     * Appends one line per shown TextView, depth first, using its text or, when that is empty, its
     * hint. A view that is not shown is skipped along with its whole subtree.
     */
    private static void print(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        // TextView is tested before ViewGroup, so a view that is both is printed as text and its
        // children are never visited.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() : ((TextView) view).getHint();
            // getHint may give null or empty, so both cases are checked before anything is
            // appended.
            if (text != null && text.length() > 0) {
                out.append("  [").append(view.getClass().getSimpleName()).append("] ").append(text).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
