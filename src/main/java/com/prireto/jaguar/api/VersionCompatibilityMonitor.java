/*
 * Watches activity lifecycle callbacks to fetch the app's version compatibility state from the
 * backend and act on it. When an activity starts and a check is due, it requests the state for
 * this app version, saves it in preferences and applies it. Each resume records the foreground
 * activity and applies the saved state again. NOT_ALLOWED closes the foreground activity and opens
 * the required-update screen. NOT_RECOMMENDED, once the reminder time has passed, shows the terms
 * panel on MainActivity or an update dialog elsewhere.
 */
package com.prireto.jaguar.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.app.services.JLRAnalytics;
import com.prireto.jaguar.app.views.MainActivity;
import com.prireto.jaguar.app.views.RequiredUpdateActivity;
import com.prireto.jaguar.network.VehicleService;
import com.prireto.jaguar.network.retrofit.VersionCompatibilityResponse;
import com.prireto.jaguar.widget.dialog.DialogFactory;

public class VersionCompatibilityMonitor implements Application.ActivityLifecycleCallbacks {
    private static final String STATE_NOT_RECOMMENDED = "NOT_RECOMMENDED";
    private static final String STATE_NOT_ALLOWED = "NOT_ALLOWED";
    private final VehicleService vehicleService;
    private final Context context;
    private final JLRAnalytics analytics;
    private final IPreferences preferences;
    /**
     * Non-null only between onActivityResumed and onActivityPaused, so rules applied between
     * activities find no activity to act on.
     */
    private Activity currentActivity;
    /**
     * Kept across calls so that a dialog still on screen is not shown a second time.
     */
    private AlertDialog updateDialog;

    public VersionCompatibilityMonitor(Context context, VehicleService vehicleService, JLRAnalytics analytics,
                                       IPreferences preferences) {
        this.context = context;
        this.vehicleService = vehicleService;
        this.analytics = analytics;
        this.preferences = preferences;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Operator precedence makes this (not RequiredUpdateActivity and reminder due) or state
        // NOT_ALLOWED. A NOT_ALLOWED state is therefore re-checked on every start, including on
        // the required-update screen itself.
        if (!(activity instanceof RequiredUpdateActivity) && preferences.hasReminderToUpdateAppTimePassed() || preferences.getCompatibilityState().equalsIgnoreCase(STATE_NOT_ALLOWED)) {
            vehicleService.getVersionCompatibility("ANDROID",
                             getAppVersion(),
                             "brand_one".equals("brand_two") ? "jlr-portal-owner-web" : "jaguar-portal-owner-web")
                    .subscribe(new rx.functions.Action1() {
                        @Override
                        public void call(Object o) {
                            onVersionResponse((VersionCompatibilityResponse) o);
                        }

                        // Stores the server's state before enforceVersionRules reads it back from
                        // preferences.
                        public void onVersionResponse(VersionCompatibilityResponse response) {
                            preferences.setCompatibilityState(response.state());
                            enforceVersionRules();
                        }
                    }, new rx.functions.Action1() {
                        @Override
                        public void call(Object o) {
                            onVersionError((Throwable) o);
                        }

                        // Failures are only logged, and the previously stored state stays in
                        // effect.
                        public void onVersionError(Throwable throwable) {
                            timber.log.Timber.e(throwable, "Failed to check version");
                        }
                    });
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        // Reapplies the stored state on every resume, so a state saved while no activity was in
        // front takes effect at the next resume.
        enforceVersionRules();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        currentActivity = null;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    // Keeps the non-alphabetic "-" separated parts of versionName, joined by dots, digits and dots only
    private String getAppVersion() {
        String version = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String[] arr = version.split("-");
        version = version.replaceAll(".", "-");
        String versionVal = "";
        for (int i = 0; i < arr.length; i++) {
            if (!arr[i].matches("[a-zA-Z]+"))
                versionVal = versionVal.concat(arr[i]).concat(".");
        }
        versionVal = versionVal.substring(0, versionVal.length() - 1);
        return versionVal.replaceAll("[^\\d.]", "");
    }

    /**
     * The dialog is built for the given context; when it is hidden, later calls build it again for
     * the context they are given.
     */
    private void showUpdateDialog(@NonNull final Context context) {
        if (updateDialog == null) {
            AlertDialog.Builder builder = DialogFactory.createBuilder(context);

            builder.setMessage(R.string.appVersionUpdate_description);
            builder.setTitle(R.string.appVersionUpdate_title);

            builder.setNegativeButton(R.string.appVersionUpdate_button_remindMeLater, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    analytics.trackEvent(JLRAnalytics.EventName.REMIND_ME_LATER);

                    // Only records the reminder time; AlertDialog buttons dismiss the dialog
                    // themselves.
                    preferences.setLastRemindedToUpdateApp();
                }
            });

            builder.setPositiveButton(R.string.appVersionUpdate_button_updateNow, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Uses the context the dialog was built with, not the monitor's field, because
                    // the parameter shadows it.
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=YOUR_APP_PACKAGE")));
                }
            });

            updateDialog = builder.create();
            updateDialog.show();
        } else if (!updateDialog.isShowing()) {
            // A dismissed dialog is discarded and rebuilt for the new context, and the recursive
            // call then takes the first branch.
            updateDialog = null;
            showUpdateDialog(context);
        }
    }

    private void enforceVersionRules() {
        // The required-update screen is left alone in every state, so showing it does not lead to
        // finishing and relaunching itself.
        if (currentActivity instanceof RequiredUpdateActivity) {
            return;
        }

        if (preferences.getCompatibilityState().equalsIgnoreCase(STATE_NOT_ALLOWED)) {
            if (currentActivity != null) {
                currentActivity.finish();
            }
            // Starts the update screen from the monitor's context even when no activity is
            // resumed, after finishing the foreground one if there is one.
            context.startActivity(RequiredUpdateActivity.createIntent(context));
        } else if (preferences.getCompatibilityState().equalsIgnoreCase(STATE_NOT_RECOMMENDED)) {
            if (preferences.hasReminderToUpdateAppTimePassed()) {
                if (currentActivity != null) {
                    // MainActivity gets the terms panel instead of the dialog, and other
                    // activities get the dialog built with their own context.
                    if (currentActivity instanceof MainActivity) {
                        ((MainActivity) currentActivity).initTermsPanel(analytics, preferences);
                    } else {
                        showUpdateDialog(currentActivity);
                    }
                }
            }
        }
    }
}
