/*
 * Hosts an AMap 2D map view that shows a vehicle marker and frames the camera around the vehicle
 * and user positions. onCreateView builds the view and, if the map is not yet available, polls
 * every 500 ms through handler4 until configureMap can run. showLocation and showMarker store the
 * vehicle and user points, then call refreshMap. refreshMap updates the single marker and
 * recentres the camera, fitting both points with computeBounds when both are known. The lifecycle
 * methods forward to mapView, so they rely on onCreateView having created it.
 */
package com.cyvovel.map;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.amap.api.maps2d.AMapOptions;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapsInitializer;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.views.contracts.TripsView;
import com.prireto.jaguar.util.DisplayUtils;

import app.map.InitCallback;
import timber.log.Timber;

import java.util.Locale;

public class AmapLocationMap extends MapHostPresenter {

    /**
     * Created only in onCreateView, and only when a context is available; every lifecycle
     * forwarder dereferences it.
     */
    private MapView mapView;
    /**
     * Taken from mapView.getMap() and may be null right after creation, which is the case the
     * handler4 retry loop covers.
     */
    private AMap map;
    /**
     * userLocation comes from showMarker and vehicleLocation from showLocation; recentreCamera
     * chooses its framing from which of the two are set.
     */
    private LatLng userLocation, vehicleLocation;
    /**
     * The single vehicle marker, created by the first showMessage call that has both a map and a
     * vehicle position, then moved in place on later calls.
     */
    private Marker marker;

    /**
     * When true, refreshMap defers the camera move by 1000 ms through handler instead of
     * recentring at once.
     */
    private boolean delayedUpdate = false;
    private boolean listenersEnabled = false;

    /**
     * Last device language applied by updateLanguage; only a change against this value triggers a
     * new setMapLanguage call.
     */
    private String language = "zh-CN";


    /**
     * Toggles the tapped marker's info window. Returning true marks the click as handled, so the
     * map's default marker-click handling does not run.
     */
    private AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
            } else {
                marker.showInfoWindow();
            }
            return true;
        }
    };

    /**
     * Ignores the tapped point and reports the stored vehicle position instead. Nothing is sent
     * while no vehicle position is known, no callback is set, or the callback's get() yields null.
     */
    private AMap.OnMapClickListener mapClickListener = new AMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
            if (AmapLocationMap.this.vehicleLocation != null && AmapLocationMap.this.callback != null) {
                double latitude = AmapLocationMap.this.vehicleLocation.latitude;
                double longitude = AmapLocationMap.this.vehicleLocation.longitude;
                PositionCallbackSource.PositionCallback callback = AmapLocationMap.this.callback.get();
                if (callback != null) {
                    callback.onPositionChanged(latitude, longitude);
                }
            }

        }
    };

    /**
     * listenersEnabled decides whether configureMap installs the click listeners; isLoaded decides
     * whether zoom and gestures are enabled on the view. A RemoteException from map initialisation
     * is ignored and construction continues. The no-argument Handler binds to the constructing
     * thread's Looper, so construction must happen on a thread that has one.
     */
    public AmapLocationMap(Context context, boolean listenersEnabled, boolean isLoaded) {
        super(context);
        this.listenersEnabled = listenersEnabled;
        this.isLoaded = isLoaded;
        try {
            MapsInitializer.initialize(context);
        } catch (RemoteException e) {}
        handler = new Handler();
    }


    @Override
    public void onResume() {
        mapView.onResume();
    }

    @Override
    public void onPause() {
        // Drops any pending configure retry so it does not run while the view is paused.
        handler4.removeCallbacksAndMessages(null);
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        // Both handlers are cleared before the view is destroyed, so neither a pending retry nor a
        // delayed recentre reaches the destroyed map.
        handler4.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        mapView.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        mapView.onSaveInstanceState(state);
    }

    /**
     * Requires map to be non-null; both callers check it first. The my-location layer is turned on
     * while its button stays hidden.
     */
    public void configureMap() {

        if (listenersEnabled) {
            map.setOnMarkerClickListener(markerClickListener);
            map.setOnMapClickListener(mapClickListener);
        }
        map.setMyLocationEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(false);

    }

    // Retries map configuration until the map is available
    private Handler handler4 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message, whatever its contents, either configures the map or reschedules
            // itself 500 ms later; only onPause and onDestroy clear a pending retry.
            if (map != null) {
                configureMap();
            } else {
                handler4.sendEmptyMessageDelayed(0, 500);
            }
        }
    };

    @Override
    public void onCreateView(Bundle savedInstanceState, RelativeLayout mapContainer, InitCallback callback) {


        // Scroll gestures start disabled in every case. When isLoaded is false, zoom controls and
        // zoom gestures are disabled too, which leaves a static preview.
        AMapOptions options = new AMapOptions();
        options.mapType(AMap.MAP_TYPE_NORMAL);
        options.compassEnabled(false);
        options.scrollGesturesEnabled(false);
        if (!isLoaded) {
            options.zoomControlsEnabled(false);
            options.zoomGesturesEnabled(false);
        }

        // Without a context nothing is created and the init callback is not called.
        final Context mapContext = getContext();
        if (mapContext != null) {
            mapView  = new MapView(mapContext,options);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The map fills the container but sits above the directions view. Adding it at index 0
            // places it beneath the container's existing children in drawing order.
            params.addRule(RelativeLayout.ABOVE, R.id.vehicle_status_get_directions_to_vehicle);
            mapView.setLayoutParams(params);
            mapContainer.addView(mapView, 0);
            // The view's onCreate must receive the saved state before getMap is asked for the map
            // instance.
            mapView.onCreate(savedInstanceState);

            map = mapView.getMap();

            // A loaded map re-enables every gesture, overriding the scroll setting chosen in the
            // options.
            if (isLoaded && map != null) {
                // This runs before the null check below, so it only touches a map that exists.
                map.getUiSettings().setAllGesturesEnabled(true);
            }

            // A null map defers configureMap to the handler4 retry loop, which polls every 500 ms.
            if (map != null) {
                configureMap();
            } else {
                handler4.sendEmptyMessageDelayed(0, 500);
            }

            // The callback fires right after the view is attached, even when the map is still null
            // and configuration is pending.
            if (callback != null) {
                callback.onInitialized();
            }
        }

    }

    /**
     * The marker is only touched when a vehicle position exists. The camera is recentred either
     * way, so a user-only position still moves the camera.
     */
    public void refreshMap(String text) {
        if (vehicleLocation != null) {
            showMessage(text);
        }

        if (delayedUpdate) {
            handler.postDelayed(updateCameraTask, 1000);
        } else {
            recentreCamera();
        }
    }

    @Override
    public void showLocation(Location location, String text) {
        // A null location clears the vehicle position. The existing marker stays where it was
        // because showMessage is skipped, and the camera then frames only the user position.
        if (location != null) {
            vehicleLocation = new LatLng(location.getLatitude(), location.getLongitude());
        } else {
            vehicleLocation = null;
        }
        refreshMap(text);
    }

    @Override
    public void showMarker(Location location, String text) {
        // location must not be null, since it is dereferenced without a check.
        userLocation = new LatLng(location.getLatitude(), location.getLongitude());
        refreshMap(text);
    }

    @Override
    public void reportCoordinates() {
        final Context mapContext = getContext();
        if (mapContext != null) {

            // Boxed Doubles, so a missing vehicle position reaches showCoordinates as two nulls.
            Double lat = vehicleLocation != null ? vehicleLocation.latitude : null;
            Double lon = vehicleLocation != null ? vehicleLocation.longitude : null;

            // Coordinates are delivered only when the context itself implements TripsView;
            // otherwise the call does nothing.
            if (mapContext instanceof TripsView) {
                ((TripsView) mapContext).showCoordinates(lat, lon);
            }
        }
    }

    @Override
    public void showMessage(String text) {
        // Returns before creating anything until both the map and the vehicle position exist. An
        // early call is simply dropped, and a later refresh creates the marker.
        if (map == null || vehicleLocation == null) {
            return;
        }
        if (marker == null) {
            if (vehicleLocation != null) {
                MarkerOptions options = new MarkerOptions();
                options.position(vehicleLocation);
                // Default marker tinted with hue 0.
                options.icon(BitmapDescriptorFactory.defaultMarker(
                        (float) (0)));
                options.visible(true);
                // A null text leaves the title unset here; on later calls it keeps the marker's
                // previous title.
                if (text != null) {
                    options.title(text);
                }
                marker = map.addMarker(options);
            }
        }
        if (marker != null) {
            if (vehicleLocation != null) {
                marker.setPosition(vehicleLocation);
                if (text != null) {
                    marker.setTitle(text);
                }
            } else {
                marker.remove();
                marker = null;
            }
        }
    }

    @Override
    public void recentreCamera() {

        if (map != null) {
            // Stops any running animation, so the new camera move replaces one still in progress.
            map.stopAnimation();

            try {
                // With both points the camera fits their padded bounds; with one point it centres
                // on that point at zoom 15; with neither the camera is left alone. Example: user
                // set and vehicle null gives newLatLngZoom(user, 15).
                if (userLocation != null && vehicleLocation != null) {
                    LatLngBounds bounds = computeBounds();
                    int padding = getPadding();
                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
                } else if (userLocation != null && vehicleLocation == null) {
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(userLocation, 15.0f));
                } else if (userLocation == null && vehicleLocation != null) {
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(vehicleLocation, 15.0f));
                } else if (vehicleLocation != null) {
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(vehicleLocation, 15.0f));
                }

            } catch (IllegalStateException e) {
                // An IllegalStateException from the camera update is logged as a warning instead
                // of reaching the caller.
                Timber.w(e, "Error while setting map position");
            }
        }
    }

    @Override
    public void updateLanguage() {
        // Locale.getLanguage gives a bare language code, which is compared with the value stored
        // at the last change. map is used without a null check, so this needs a created map.
        String language = Locale.getDefault().getLanguage();
        if (!language.equals(this.language)) {
            this.language = language;
            // Only English is passed through unchanged; any other language is sent to the map as
            // zh-CN.
            if (!language.equals("en") || "PRODUnsigned".equalsIgnoreCase("CHPROD")) {
                language = "zh-CN";
            }
            map.setMapLanguage(language);
        }
    }

    /**
     * Builds bounds around the user and vehicle points and widens each axis to at least 0.005
     * degrees, so two near or equal points still yield an area rather than a single spot.
     */
    private LatLngBounds computeBounds() {
        double maxFirstLat = userLocation.latitude;
        double maxFirstLng = userLocation.longitude;
        double maxSecondLat = vehicleLocation.latitude;
        double maxSecondLng = vehicleLocation.longitude;

        double deltaLat = Math.abs(userLocation.latitude - vehicleLocation.latitude);
        double deltaLng = Math.abs(userLocation.longitude - vehicleLocation.longitude);

        // The deltas are absolute, so only small spans are padded. Example: 0.002 gives mid
        // 0.0015 on each side, for a total span of 0.005.
        if (deltaLat < 0.005d) {
            double mid = (0.005d - deltaLat) / 2d;
            if (maxFirstLat > maxSecondLat) {
                maxFirstLat = maxFirstLat + mid;
                maxSecondLat = maxSecondLat - mid;
            } else {
                maxFirstLat = maxFirstLat - mid;
                maxSecondLat = maxSecondLat + mid;
            }
        }
        // Longitude is padded the same way. For equal longitudes the else branch runs, and the
        // span becomes exactly 0.005.
        if (deltaLng < 0.005d) {
            double mid = (0.005d - deltaLng) / 2d;
            if (maxFirstLng < maxSecondLng) {
                maxFirstLng = maxFirstLng - mid;
                maxSecondLng = maxSecondLng + mid;
            } else {
                maxFirstLng = maxFirstLng + mid;
                maxSecondLng = maxSecondLng - mid;
            }
        }

        // The names follow the vehicle and user points, not the compass. The builder takes the
        // extremes of both points, so the result holds whichever point lies further north or east.
        LatLng ne = new LatLng(maxSecondLat, maxSecondLng);
        LatLng sw = new LatLng(maxFirstLat, maxFirstLng);

        return LatLngBounds.builder().include(ne).include(sw).build();
    }

    /**
     * Falls back to 68 raw pixels when no context is available; otherwise returns 45 dp converted
     * for the screen density.
     */
    private int getPadding() {
        final Context mapContext = getContext();
        if (mapContext == null) {
            return 68;
        }
        return DisplayUtils.dpToPx(mapContext, 45);
    }

    /**
     * Posted by refreshMap when delayedUpdate is set; onDestroy removes it through handler.
     */
    private Runnable updateCameraTask = new Runnable() {
        @Override
        public void run() {
            recentreCamera();
        }
    };
}
