package com.prireto.jaguar.util;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.prireto.jaguar.app.PushRegistrationStore;

/**
 * Keeps the push token that the messaging service has issued, if it has issued one yet; later
 * tokens arrive through FcmDeviceTokenService.
 */
public final class PushStarter {

    private PushStarter() {
    }

    public static void startPush(Context context) {
        String token = FirebaseInstanceId.getInstance().getToken();
        // getToken returns null until a token has been issued, and then nothing is saved here.
        if (token != null) {
            PushRegistrationStore.saveRegistrationId(context, token);
        }
    }
}
