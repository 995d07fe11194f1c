/* Stand-in for Google Play services' maps (not served here): options for a new map; the stand-in map applies the gesture flags it keeps. */
package com.google.android.gms.maps;

public final class GoogleMapOptions {
    /**
     * Every option is ignored; the real options keep each value.
     */
    public GoogleMapOptions mapType(int type) {
        return this;
    }

    public GoogleMapOptions compassEnabled(boolean enabled) {
        return this;
    }

    public GoogleMapOptions rotateGesturesEnabled(boolean enabled) {
        return this;
    }

    public GoogleMapOptions scrollGesturesEnabled(boolean enabled) {
        return this;
    }

    public GoogleMapOptions tiltGesturesEnabled(boolean enabled) {
        return this;
    }

    public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
        return this;
    }

    public GoogleMapOptions zoomGesturesEnabled(boolean enabled) {
        return this;
    }

    public GoogleMapOptions liteMode(boolean enabled) {
        return this;
    }
}
