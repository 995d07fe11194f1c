/* Stand-in for the AMap 2D map SDK (not served here): the map's control flags. */
package com.amap.api.maps2d;

public final class UiSettings {
    public boolean myLocationButtonEnabled = true;
    public boolean allGesturesEnabled = true;
    public boolean zoomControlsEnabled;
    public boolean zoomGesturesEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    /**
     * Leaves zoomGesturesEnabled as it is; the real setting covers every gesture.
     */
    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }
}
