/*
 * Stand-in for Google Play services' WearableListenerService (not served here): a real Android
 * Service that the in-process layer (see Wearable) creates once and then calls with data changes
 * and messages.
 */
package com.google.android.gms.wearable;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {

    static WearableListenerService create(String className, Application application) {
        try {
            WearableListenerService service = (WearableListenerService) Class.forName(className).newInstance();
            service.attach(application, null, className, null, application, null);
            service.onCreate();
            return service;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to create " + className, e);
        }
    }

    /**
     * Gives no binder, unlike the real service, which returns the binder that Play services binds
     * to.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }
}
