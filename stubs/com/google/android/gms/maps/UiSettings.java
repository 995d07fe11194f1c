/* Stand-in for Google Play services' maps (not served here): the map's control flags. */
package com.google.android.gms.maps;

public final class UiSettings {
    public boolean myLocationButtonEnabled = true;
    public boolean allGesturesEnabled = true;
    public boolean zoomControlsEnabled;
    public boolean zoomGesturesEnabled = true;
    /**
     * Google Maps enables the compass by default; this stub starts with it off.
     */
    public boolean compassEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    /**
     * In Google Maps this also turns each single gesture on or off; here zoomGesturesEnabled keeps
     * its own value.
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

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
