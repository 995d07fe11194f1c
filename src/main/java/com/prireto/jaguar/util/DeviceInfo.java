package com.prireto.jaguar.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.prireto.jaguar.app.JLRApplication;

/**
 * What the device can do right now.
 */
public abstract class DeviceInfo extends Activity {

    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) JLRApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * False while the device is in airplane mode, when nothing can reach the vehicle.
     */
    public static boolean isPhoneAvailable() {
        return Settings.Global.getInt(JLRApplication.getInstance().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 0;
    }
}
