package com.prireto.jaguar.feature.location.marker;

import android.content.Context;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Map;
import java.util.WeakHashMap;

import jlr.sharedlib.model.CurrentVehicle;

/**
 * Puts the vehicle on a map, named by its model, and centres the map on it.
 */
public final class VehicleMarker {
    /**
     * Zoom level the camera animates to on each update.
     */
    private static final float STREET_ZOOM = 15f;

    private VehicleMarker() {
    }

    /** The marker that each map shows the vehicle with, replaced when the vehicle is put on it again. */
    private static final Map<GoogleMap, Marker> MARKERS = new WeakHashMap<>();

    /**
     * Keyed weakly, so a map that is no longer referenced elsewhere drops out with its marker.
     * Each call recentres the camera on the vehicle.
     */
    public static void addToMap(CurrentVehicle vehicle, GoogleMap map, Context context) {
        LatLng position = new LatLng(vehicle.getVehicleState().getLatitude(), vehicle.getVehicleState().getLongitude());
        // The new marker is added before the old one is removed, so the map always shows the
        // vehicle in between. put returns the marker it replaces.
        Marker previous = MARKERS.put(map, map.addMarker(new MarkerOptions().position(position).title(vehicle.getVehicle().getType())
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))));
        // Null on the first call for a map.
        if (previous != null) {
            previous.remove();
        }
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, STREET_ZOOM));
    }
}
