/* Stand-in for Google Play services' maps (not served here): a marker image, here the hue of a default marker. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
