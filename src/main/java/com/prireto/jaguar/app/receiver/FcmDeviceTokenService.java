/*
 * Listens for Firebase instance ID token refreshes, reads the current device token, logs it and
 * stores it through PushRegistrationStore under the application instance, so later push
 * registration uses the newest token.
 */
package com.prireto.jaguar.app.receiver;

import timber.log.Timber;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.prireto.jaguar.app.JLRApplication;
import com.prireto.jaguar.app.PushRegistrationStore;

public class FcmDeviceTokenService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Timber.d("DeviceToken: %s", refreshedToken);
        PushRegistrationStore.saveRegistrationId(JLRApplication.getInstance(), refreshedToken);
    }

}
