/*
 * Turns incoming push intents into status updates, system notifications and EventBus events.
 * handleIntent drops pushes while paused, rescheduling intents, pushes received while logged out,
 * and pushes for vehicles not in the cache. It parses the JSON "message" extra into a
 * ServiceStatus. The route then depends on whether the JSON has a localizationKey and whether the
 * app is in the foreground. Localized charge pushes become a notification or an EventBus post.
 * Other localized pushes arriving in the background produce an out-of-app notification, failure
 * events and a stored failed id. Everything else is fetched from the server and handed to the
 * listener. stop and start only toggle the paused flag.
 */
package com.cyvovel.service.strategy;

import com.storage.db.DatabaseException;
import com.storage.db.DatabaseHelper;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.JLRApplication;
import com.prireto.jaguar.app.models.NotificationPrefs;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.ServiceStatus;
import com.prireto.jaguar.app.models.Vehicle;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.app.views.MainActivity;
import com.prireto.jaguar.app.wear.WearMessages;
import com.cyvovel.service.ServicePoller;
import com.cyvovel.service.VehicleDataCache;
import com.cyvovel.tf2.events.ChargeNotification;
import com.cyvovel.tf2.events.OperationRequest;
import com.cyvovel.tf2.events.ServiceOperation;

import de.greenrobot.event.EventBus;

import java.util.List;

import timber.log.Timber;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.RoboGuice;

public class PushStrategy extends ServiceStrategy {

    /**
     * Taken from the application instance rather than the constructor argument, so resources,
     * system services and the notification preferences database all use the application context.
     */
    private final Context context =
            JLRApplication.getInstance().getApplicationContext();


    private static final String TAG = "PushStrategy";
    /**
     * Every notification is posted to this one channel id.
     */
    private static final String CHANNEL_ID = "my_notification_channel";
    /**
     * Used with the service id as the notify tag, so notifications for different services coexist
     * and a repeat for the same id replaces the earlier one.
     */
    private static final int NOTIFICATION_ID = 1;

    private boolean paused = false;
    private IPreferences preferences;

    public PushStrategy(Context context) {
        super(context);
        preferences = RoboGuice.getInjector(context).getInstance(IPreferences.class);
    }

    @Override
    public void stop() {
        // Nothing is cancelled; handleIntent just returns while the flag is set.
        paused = true;
    }

    @Override
    public void start() {
        paused = false;
    }

    @Override
    public void handleIntent(Intent i) {
        // Rescheduling intents are meant for polling, so this strategy ignores them.
        if (paused || ServicePoller.shouldReschedulePoll(i)) {
            return;
        }

        // A null preferences object lets the push through this check.
        if (preferences != null && !preferences.isLoggedIn()) {
            // user is not logged in. And push notification from GCM, ignore it!
            Timber.i("User not logged in! Ignore the PUSH.");
            return;
        }

        // An intent without extras is ignored, because this line runs before the try block.
        Bundle extras = i.getExtras();
        // getType is the intent's MIME type; a push with extras but no type is dropped just below.
        String messageType = i.getType();

        // Intents with null or empty extras fall through and nothing happens.
        if (extras != null && !extras.isEmpty()) {
            if (null == messageType)
                return;

            try {
                String message = i.getStringExtra("message");
                Timber.d("GCM.MESSAGE.PUSH:" + message);
                if (message == null) //ignore empty pushes
                {
                    Timber.i("Ignore empty push!");
                    return;
                }

                // A malformed message throws JSONException here, which the outer catch logs, and
                // the push is dropped.
                final JSONObject j = new JSONObject(message);

                final ServiceStatus statusIn = new ServiceStatus();
                // Each of "st", "v", "eid" and "t" is required. A missing key throws JSONException
                // and a non-string value throws ClassCastException, and the outer catch handles
                // both.
                statusIn.setServiceType((String) j.get("st"));
                statusIn.setVehicleId((String) j.get("v"));
                statusIn.setCustomerServiceId((String) j.get("eid"));
                statusIn.setStartTime((String) j.get("t"));
                // Only vehicles present in VehicleDataCache are handled; a push for any other
                // vehicle id is dropped.
                if (VehicleDataCache.getInstance().hasVehicle(statusIn.getVehicleId()) == false) {
                    //ignore push messages which are not related to the vehicleId
                    Timber.i("Not my push ignore!. " + statusIn.getVehicleId());
                    return;
                }

                // The presence of a localizationKey, whatever its value, decides the routing
                // below.
                boolean isPushLocalized = false;
                if (j.has("localizationKey")) {
                    isPushLocalized = true;
                }


                //REON_FAIL status update
                handleReonFailure(j, statusIn, isPushLocalized);

                // Because "eid" was already required above, this always equals the customer
                // service id stored in statusIn.
                String eid = null;
                if (j.has("eid")) {
                    eid = j.getString("eid");
                }

                if (isPushLocalized) {
                    // A key recognised as a charge notification ends processing here. Any other
                    // localized key continues to the background check.
                    if (handleLocalizedPush(j.getString("localizationKey"), eid, statusIn.getVehicleId())) {
                        return;
                    }
                }

                // Reached only by localized pushes that are not charge notifications.
                // Non-localized pushes, and localized ones in the foreground, go to the
                // selected-vehicle path below.
                if (isAppInBackground() && isPushLocalized == true) {
                    //localized push while the app is in the background
                    final ServiceStatus status = fetchStatus(statusIn);
                    if (status != null) {
                        status.setOutOfAppServiceStatus(true);
                        status.save();
                    }

                    final String localizationKey = j.getString("localizationKey");
                    Timber.d("GCM.MESSAGE.PUSH NOTIFY: " + eid);

                    // getFailedServiceId turns a missing stored id into "null", so the comparison
                    // never meets a null receiver. A push whose eid equals the stored id shows no
                    // notification and posts no events.
                    if (getFailedServiceId().equals(eid)) {
                        //this service was already reported as failed, ignore it
                    } else {
                        showOutOfAppNotification(localizationKey, eid);

                        // Both events report the service as failed: a ServiceOperation with status
                        // "Failed", and a sticky OperationRequest with false that later
                        // subscribers still receive.
                        EventBus.getDefault().post(new ServiceOperation.Builder()
                                .withRequestId(statusIn.customerServiceId)
                                .withType(statusIn.getOperationType())
                                .withStatus("Failed")
                                .withParameters(statusIn.serviceParameters)
                                .withTimestamp(statusIn.getStatusTimestamp()).build());

                        Timber.d("onServiceStartedEvent[push]: " + statusIn.getOperationType() + ": " + false);

                        EventBus.getDefault().postSticky(new OperationRequest(
                                statusIn.getOperationType(),
                                false));
                    }


                    // remember the service that failed in the background, so a later push
                    // with the same id is ignored
                    preferences.setServiceIDFailedOnAppBackground(statusIn.getCustomerServiceId());
                    // The stored id is written even when the notification was skipped, so it
                    // always holds the last service handled on this path.
                    return;
                }
                // Exceptions from here on are logged as "FAILED" by the inner catch and never
                // reach the outer "ERROR" handler.
                try {
                    // Example: with no selected VIN, only VEHICLE_HEALTH_STATUS and
                    // SET_WAKE_UP_TIME pushes continue; with a selected VIN, other types continue
                    // only when the push's vehicle id equals it exactly.
                    if ((preferences.getSelectedVehicleVin() == null
                            || !statusIn.getVehicleId().equals(preferences.getSelectedVehicleVin()))
                            && statusIn.getOperationType() != Operation.Type.VEHICLE_HEALTH_STATUS
                            && statusIn.getOperationType() != Operation.Type.SET_WAKE_UP_TIME) {
                        // only handle pushes for the selected vehicle,
                        // except vehicle health status and wake up time
                        return;
                    }

                    // Looks up every stored entry with the same customer service id, so a push for
                    // a service already recorded as successful is not fetched or reported again.
                    final List<ServiceStatus> results = serviceStatusDao.find(
                            "customerServiceId = ?",
                            new String[]{statusIn.getCustomerServiceId()
                            });

                    if (results != null) {
                        for (ServiceStatus svcStatus : results) {
                            if (svcStatus.isSuccessful()) {
                                Timber.d("Service already finished successfully:" + svcStatus);
                                return;
                            }
                        }
                    }

                    // On a failed request fetchStatus has already called onFetchFailed and returns
                    // null, so nothing more is reported.
                    final ServiceStatus status = fetchStatus(statusIn);
                    if (status != null) {
                        Timber.d("GCM.MESSAGE.PUSH fetched service " + status.toJson() + " l: " + listener);
                        listener.onStatusFetched(status);
                    }

                } catch (Exception e) {
                    Timber.e(e, "GCM.MESSAGE FAILED:" + e);
                }


            } catch (Exception e) {
                Timber.e(e, "GCM.MESSAGE ERROR:" + e);
            }

        }
    }

    /**
     * Returns the literal "null" when no id is stored, which lets the caller compare with equals
     * directly.
     */
    private final String getFailedServiceId() {
        String id = preferences.getServiceIDFailedOnAppBackground();
        return id == null ? "null" : id;
    }

    /**
     * handles a localized push via the TF2 notification models
     *
     * @param localizationKey type of push
     * @param eid             id of the service
     * @param vehicleId       id of the vehicle
     * @return true if the push was handled
     */
    private boolean handleLocalizedPush(String localizationKey, String eid, String vehicleId) {
        // fromStatus returns null for keys that are not charge notifications, and the method then
        // returns false so the caller keeps processing.
        ChargeNotification notification = ChargeNotification.fromStatus(localizationKey);
        if (notification != null) {
            // A true result from shouldNotify means this notification type is not enabled for the
            // vehicle, so the push is consumed silently.
            if (shouldNotify(notification)) {
                return true;
            } else {
                // In the background the user sees a system notification. In the foreground the
                // notification object is posted on EventBus, but only when its vehicle matches the
                // selected VIN, ignoring case.
                if (isAppInBackground()) {
                    postNotification(notification.getTitle(context, false),
                            notification.getMessage(context, false),
                            eid);
                } else {

                    //only for the selected vehicle
                    if (preferences.getSelectedVehicleVin() != null
                            && preferences.getSelectedVehicleVin().equalsIgnoreCase(vehicleId)) {
                        //send to desired observers
                        EventBus.getDefault().post(notification);
                    } else {
                        Timber.i("Ignore push message for another vehicle!");
                    }
                }
            }
            // Every recognised charge notification returns true, whether it was shown, posted,
            // suppressed or ignored for another vehicle.
            return true;
        }
        return false;
    }


    /**
     * Returns true only when a preferences row exists, it belongs to the selected VIN or no VIN is
     * selected, the notification has an action code, and that code's switch state is not ENABLED.
     * For example, a stored row for another VIN returns false, so the notification is shown.
     */
    private boolean shouldNotify(ChargeNotification notification) {

        //parse notification preferences
        DatabaseHelper<NotificationPrefs> db = null;
        NotificationPrefs mPrefs=null;
        try {
            db =       DatabaseHelper.create(context,NotificationPrefs.class);
            // Reads only the first stored preferences row. A DatabaseException leaves mPrefs null,
            // which allows the notification.
            mPrefs = (NotificationPrefs) db.first();
        }catch (DatabaseException e){
            e.printStackTrace();
        }

        if (mPrefs == null) {
            Timber.i("Notification preferences is empty, enable push-notification.");
            return false;
        } else if (preferences.getSelectedVehicleVin() != null
                && !preferences.getSelectedVehicleVin().equalsIgnoreCase(mPrefs.vin)) {
            Timber.i("Notification preferences for different VIN, enable push-notification.");
            return false;
        }
        //check if notification is enabled for event
        String msgType = notification.getActionCode();
        String state = null;

        if (msgType != null && mPrefs != null) {
            // States are compared through their string forms.
            state = mPrefs.getSwitchState(msgType).toString();
            return !state.equals(NotificationPrefs.State.ENABLED.toString());
        }
        return false;
    }

    // Get value by key path, support for deep nested data
    public String getNestedString(JSONObject object, int deep, String... keys) {
        // Walks keys from index deep. With keys ("a", "b") and deep 0, it returns the string at
        // object.a.b. A missing key at any level gives null, and a JSONException, such as an
        // intermediate value that is not an object, is logged and also gives null.
        String result = null;
        try {
            if (deep == keys.length - 1) {
                String key = keys[deep];
                if (object.has(key)) {
                    result = object.getString(key);
                }
            } else {
                String key = keys[deep];
                if (object.has(key)) {
                    result = getNestedString(object.getJSONObject(key), deep + 1, keys);
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Fetches the status for every localized push, not only REON_FAIL ones. It posts
     * ClimateStartFailedEvent only when that status is not successful, the key is "REON_FAIL", and
     * the vehicle id equals the selected vehicle's vin.
     */
    private void handleReonFailure(JSONObject j, ServiceStatus statusIn, boolean isPushLocalized) throws JSONException {
        if (isPushLocalized) {
            final ServiceStatus status = fetchStatus(statusIn);
            String localizationKey = j.getString("localizationKey");
            if (status != null && !status.isSuccessful() && localizationKey.equals("REON_FAIL")) {
                // This local preferences shadows the field and is taken fresh from the injector.
                IPreferences preferences = RoboGuice.getInjector(context).getInstance(IPreferences.class);
                Vehicle defaultVehicle = preferences.getSelectedVehicle();
                if (defaultVehicle != null && statusIn.getVehicleId().equals(defaultVehicle.vin)) {
                    EventBus.getDefault().post(new WearMessages.ClimateStartFailedEvent());
                }
            }
        }
    }

    /**
     * Looks only at the top activity of the first running task; the app counts as foreground when
     * that activity's package equals this app's package, ignoring case.
     */
    private boolean isAppInBackground() {
        boolean isInBackground = true;
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE);
        final String packageName = taskInfo.get(0).topActivity.getPackageName().toString();

        if (packageName.equalsIgnoreCase(context.getPackageName().toString())) {
            isInBackground = false;
        }
        return isInBackground;
    }

    /**
     * Resolves a string resource named "outOfApp_" plus the key, in the same package and resource
     * type as app_name. getIdentifier returns 0 for an unknown name, so keys without such a string
     * produce no notification. The resolved string becomes the title and the app name the body.
     */
    private void showOutOfAppNotification(final String localizationKey, final String serviceID) {
        final Resources resources = context.getResources();
        final String packageName = resources.getResourcePackageName(R.string.app_name);
        final String resType = resources.getResourceTypeName(R.string.app_name);
        final int resId = resources.getIdentifier("outOfApp_" + localizationKey, resType, packageName);

        if (resId > 0) {
            String title = context.getString(resId);
            String message = context.getString(R.string.app_name);

            postNotification(title, message, serviceID);
        }
    }

    private void postNotification(String title, String text, String eid) {

        Timber.d("GCM.MESSAGE.PUSH notification:  " + title + ": " + text);

        boolean isPrimaryFlavor = "flavor_one".equals("flavor_one");
        final NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (mNotificationManager == null) {
            return;
        }

        // Notification channels exist only from Android O. The channel is registered on every
        // post, using the current title as its name and description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String name = title;
            String description = title;
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);

            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setLightColor(isPrimaryFlavor ? Color.RED : Color.GREEN);
            mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            mChannel.enableVibration(true);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        Intent intent = new Intent(context, MainActivity.class);

        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity instance instead of stacking a
        // new one, and delivers the service id extra to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle bundle = new Bundle();
        bundle.putString("OUT_OF_APP_NOTIFICATION_SERVICE_ID",
                eid);
        intent.putExtras(bundle);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every post reuse one pending intent and
        // replace its extras with the latest service id.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setVibrate(new long[]{0, 100, 100, 100, 100, 100})
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle((title == null) ? context.getString(R.string.app_name) : title)
                        .setContentText(text);
        // BigTextStyle shows the full text when the notification is expanded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        }

        mBuilder.setContentIntent(contentIntent);

        // The notification is removed when tapped, is not ongoing, and alerts again on each
        // update.
        mBuilder.setAutoCancel(true);
        mBuilder.setOngoing(false);
        mBuilder.setOnlyAlertOnce(false);

        Notification n = mBuilder.build();
        // The tag is the service id, so a null eid posts an untagged notification with id 1.
        mNotificationManager.notify(eid, NOTIFICATION_ID, n);

    }

}
