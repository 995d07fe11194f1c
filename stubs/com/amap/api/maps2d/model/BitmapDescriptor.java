/* Stand-in for the AMap 2D map SDK (not served here): a marker image, here the hue of a default marker. */
package com.amap.api.maps2d.model;

public final class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
