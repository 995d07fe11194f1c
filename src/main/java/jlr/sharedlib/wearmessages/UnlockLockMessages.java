/*
 * Builds a Wearable data-layer request to lock or unlock a vehicle, carrying its VIN, a token and
 * a timestamp; the static getters read those fields back on the receiving side. The path and the
 * key that holds the token both depend on the unlock flag.
 */
package jlr.sharedlib.wearmessages;

import android.support.annotation.NonNull;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;

public class UnlockLockMessages {

    private static final String unlockTokenKey = "KEY_UNLOCK_TOKEN";
    private static final String lockTokenKey = "KEY_LOCK_TOKEN";
    private static final String vinKey = "KEY_VEHICLE_VIN";
    private static final String timestampKey = "KEY_TIMESTAMP";


    public static PutDataRequest buildRequest(@NonNull String vin, @NonNull String token, boolean unlock){
        PutDataMapRequest putDataMapRequest;
        // Unlock and lock go to different paths and store the token under different keys. A
        // receiver must use getUnlockToken or getLockToken to match the path, because the other
        // key holds no value.
        if (unlock){
            putDataMapRequest = PutDataMapRequest.create("/PATH_REQUEST_UNLOCK");
            putDataMapRequest.getDataMap().putString(unlockTokenKey, token);
        }else{
            putDataMapRequest = PutDataMapRequest.create("/PATH_REQUEST_LOCK");
            putDataMapRequest.getDataMap().putString(lockTokenKey, token);
        }
        // The current time makes repeated requests with the same VIN and token differ as data
        // items.
        putDataMapRequest.getDataMap().putLong(timestampKey, System.currentTimeMillis());
        putDataMapRequest.getDataMap().putString(vinKey, vin);

        return putDataMapRequest.asPutDataRequest();
    }

    @NonNull
    public static String getVehicleVin(@NonNull DataMap dataMap){
        return dataMap.getString(vinKey);
    }

    @NonNull
    public static String getUnlockToken(@NonNull DataMap dataMap){
        return dataMap.getString(unlockTokenKey);
    }

    @NonNull
    public static String getLockToken(@NonNull DataMap dataMap){
        return dataMap.getString(lockTokenKey);
    }
}
