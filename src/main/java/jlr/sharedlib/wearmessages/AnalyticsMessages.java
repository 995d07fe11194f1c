/*
 * Builds a Wearable data-layer request on path "/analytics" that records a screen view with the
 * device model and brand and the vehicle's type and brand name. The static getters read those same
 * keys back from a received DataMap; the "timestamp" entry has no getter.
 */
package jlr.sharedlib.wearmessages;

import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.NonNull;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;

import jlr.sharedlib.model.VehicleModelInfo;

public class AnalyticsMessages {

    private static final String screenNameKey = "KEY_SCREEN_NAME";
    private static final String watchInfoKey = "KEY_WATCH_INFO";
    private static final String vehicleTypeKey = "KEY_VEHICLE_TYPE";
    private static final String vehicleBrandKey = "KEY_VEHICLE_BRAND";

    public static PutDataRequest buildRequest(@NonNull VehicleModelInfo vehicle, @NonNull String screenName, @NonNull Resources resources){
        PutDataMapRequest req = PutDataMapRequest.create("/analytics");
        // A fresh timestamp makes each payload differ, so a repeated view of the same screen still
        // counts as a change on the data layer.
        req.getDataMap().putLong("timestamp", System.currentTimeMillis());
        req.getDataMap().putString(screenNameKey, screenName);
        req.getDataMap().putString(watchInfoKey, Build.MODEL + " " + Build.BRAND);
        req.getDataMap().putString(vehicleTypeKey, vehicle.getType());
        // The brand is turned into text here on the sender, so the receiver gets a name, not a
        // resource id.
        req.getDataMap().putString(vehicleBrandKey, resources.getString(vehicle.getBrand()));
        return req.asPutDataRequest();
    }

    public static String getScreenName(@NonNull DataMap map){
        return map.getString(screenNameKey);
    }

    public static String getVehicleBrand(@NonNull DataMap map){
        return map.getString(vehicleBrandKey);
    }

    public static String getWatchInfo(@NonNull DataMap map){
        return map.getString(watchInfoKey);
    }

    public static String getVehicleType(@NonNull DataMap map){
        // The generic get casts to String by inference, so a non-String value under this key
        // throws ClassCastException.
        return map.get(vehicleTypeKey);
    }
}
