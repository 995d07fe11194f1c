/* Stand-in for the AMap 2D map SDK (not served here): options for a new map. */
package com.amap.api.maps2d;

public final class AMapOptions {
    /**
     * Every option is ignored and this instance returned; the real options keep each value.
     */
    public AMapOptions mapType(int type) {
        return this;
    }

    public AMapOptions compassEnabled(boolean enabled) {
        return this;
    }

    public AMapOptions scrollGesturesEnabled(boolean enabled) {
        return this;
    }

    public AMapOptions zoomControlsEnabled(boolean enabled) {
        return this;
    }

    public AMapOptions zoomGesturesEnabled(boolean enabled) {
        return this;
    }
}
