package com.prireto.jaguar.app.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.WakefulBroadcastReceiver;

import timber.log.Timber;

import com.cyvovel.service.ServicePoller;

/**
 * Receive push notification from Google's Cloud Messaging Service and pass
 * it to the strategy service to process.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {
    /**
     * Never read here.
     */
    private static final int WAKE_REQUEST_CODE = 1234;

    public static void startWakeful(Context context, Intent intent) {
        WakefulBroadcastReceiver.startWakefulService(context, intent);
    }

    public static void completeWakeful(Intent intent) {
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Starting with Lollipop the intent goes through the service poller's own builder. Older
     * releases target the poller by component and start it under a wake lock.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // A push message has been received.
        Timber.d("GCM.MESSAGE INCOMING MESSAGE");
            Timber.d("GCM.MESSAGE.PUSH onReceive:" + intent.getStringExtra("message"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent pollerIntent = ServicePoller.buildServiceIntent(context, intent);
                try {

                    // Starting a service can throw under background limits; the error is logged
                    // and the message goes to the poller through the job service instead.
                    context.startService(pollerIntent);
                } catch (Throwable t) {
                    Timber.e(t);
                    ServicePollerJobService.enqueueWork(context, pollerIntent);
                }
            } else {
                // The component must be set before startWakeful, because the wakeful start needs
                // an explicit service target.
                intent.setComponent(new ComponentName(context.getPackageName(), ServicePoller.class.getName()));

                // Start the service
                startWakeful(context, intent);
            }
        Timber.d("GCM.MESSAGE GCM FINNISED");
    }
}
