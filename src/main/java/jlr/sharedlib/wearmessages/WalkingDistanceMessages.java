/*
 * Builds a Wearable data-layer request on "/PATH_REQUEST_WALKING_DISTANCE" that carries a start
 * point from a device Location, an end point taken from a VehicleState, and a timestamp. Four
 * getters read the coordinates back from a received DataMap using the same keys.
 */
package jlr.sharedlib.wearmessages;

import android.location.Location;
import android.support.annotation.NonNull;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;

import jlr.sharedlib.model.VehicleState;

public class WalkingDistanceMessages {

    private static final String startLatitudeKey = "KEY_WALKING_DISTANCE_START_LATITUDE";
    private static final String startLongitudeKey = "KEY_WALKING_DISTANCE_START_LONGITUDE";
    private static final String endLatitudeKey = "KEY_WALKING_DISTANCE_END_LATITUDE";
    private static final String endLongitudeKey = "KEY_WALKING_DISTANCE_END_LONGITUDE";

    public static PutDataRequest buildRequest(@NonNull Location fromLocation, VehicleState toLocation){
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/PATH_REQUEST_WALKING_DISTANCE");
        // The timestamp uses the literal key "timestamp" and has no getter; it only makes each
        // request's data differ.
        putDataMapRequest.getDataMap().putLong("timestamp", System.currentTimeMillis());
        putDataMapRequest.getDataMap().putDouble(startLatitudeKey, fromLocation.getLatitude());
        putDataMapRequest.getDataMap().putDouble(startLongitudeKey, fromLocation.getLongitude());
        // The end point is the vehicle's stored latitude and longitude, not a device fix.
        putDataMapRequest.getDataMap().putDouble(endLatitudeKey, toLocation.getLatitude());
        putDataMapRequest.getDataMap().putDouble(endLongitudeKey, toLocation.getLongitude());
        return putDataMapRequest.asPutDataRequest();
    }

    /**
     * Each getter reads one double under its fixed key, so the receiver has to read all four to
     * rebuild both points.
     */
    public static double getStartLatitude(@NonNull DataMap dataMap){
        return dataMap.getDouble(startLatitudeKey);
    }

    public static double getStartLongitude(@NonNull DataMap dataMap){
        return dataMap.getDouble(startLongitudeKey);
    }

    public static double getEndLatitude(@NonNull DataMap dataMap){
        return dataMap.getDouble(endLatitudeKey);
    }

    public static double getEndLongitude(@NonNull DataMap dataMap){
        return dataMap.getDouble(endLongitudeKey);
    }
}
