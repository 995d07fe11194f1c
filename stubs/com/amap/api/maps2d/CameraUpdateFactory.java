/* Stand-in for the AMap 2D map SDK (not served here): camera moves. */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate(target, null, 0, 0);
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom, 0, 0);
    }

    /**
     * Unlike the AMap SDK, which fits the whole box into view inside the given padding and picks
     * the zoom for it, this only centres the camera on the box's midpoint, keeps the zoom and
     * ignores padding.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2), null, 0, 0);
    }

    public static CameraUpdate scrollBy(float x, float y) {
        return new CameraUpdate(null, null, x, y);
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, zoom, 0, 0);
    }
}
