/*
 * Lets a map accept a listener notified with a latitude and longitude.
 */
package com.cyvovel.map;

public interface PositionCallbackSource {

    public void setPositionCallback(PositionCallback callback);

    public interface PositionCallback {

        void onPositionChanged(double latitude, double longitude);

    }

}
