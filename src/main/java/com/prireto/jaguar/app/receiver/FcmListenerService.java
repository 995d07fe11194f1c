/*
 * Receives Firebase Cloud Messaging messages and, when a data payload is present, forwards its
 * "message" value to the poller service as an intent extra; notification payloads are only logged.
 */
package com.prireto.jaguar.app.receiver;

import android.content.Intent;

import timber.log.Timber;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cyvovel.service.ServicePoller;
import com.cyvovel.service.strategy.PushStrategy;

public class FcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Only data payloads are forwarded; a payload without a "message" key passes null as the
        // extra.
        if (remoteMessage.getData().size() > 0) {
            Timber.d("Message data payload: %s", remoteMessage.getData());
            sendToPollerService(remoteMessage.getData().get("message"));
        }
        if (remoteMessage.getNotification() != null) {
            Timber.d("Message Notification Body: %s", remoteMessage.getNotification().getBody());

        }
    }

    private void sendToPollerService(String message) {
        // The intent is aimed at PushStrategy, typed "fcm" and passed through
        // ServicePoller.withPollerComponent before the service is started.
        Intent messageIntent = new Intent(this, PushStrategy.class);
        messageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        messageIntent.setType("fcm");
        messageIntent.putExtra("message", message);
        // Any failure to start the service is logged and swallowed, so the messaging callback
        // itself does not throw.
        try {
            startService(ServicePoller.withPollerComponent(this, messageIntent));
        } catch (Throwable t) {
            Timber.e(t);
        }
    }

}
