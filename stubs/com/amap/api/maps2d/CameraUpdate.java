/* Stand-in for the AMap 2D map SDK (not served here): a camera move, applied to the map's camera state. */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final Float zoom;
    final float scrollX;
    final float scrollY;

    CameraUpdate(LatLng target, Float zoom, float scrollX, float scrollY) {
        this.target = target;
        this.zoom = zoom;
        this.scrollX = scrollX;
        this.scrollY = scrollY;
    }
}
