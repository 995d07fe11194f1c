/*
 * Hosts a Google MapView that shows a vehicle marker and frames the camera around the vehicle and
 * user positions. onCreateView builds the view and requests the map asynchronously. When the map
 * is ready, configureMap installs the listeners and the my-location layer, and the init callback
 * fires. showLocation and showMarker store the points and call refreshMap, which updates the
 * single marker and recentres, fitting both points with computeBounds when both are set. Lifecycle
 * calls forward to mapView and need onCreateView to have created it.
 */
package com.cyvovel.map;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.views.contracts.TripsView;
import com.prireto.jaguar.util.DisplayUtils;

import app.map.InitCallback;
import timber.log.Timber;

public class GoogleLocationMap extends MapHostPresenter {

    /**
     * Created only in onCreateView, when a context is available.
     */
    private MapView mapView;
    /**
     * Null until onMapReady runs; the camera and marker methods check it first.
     */
    private GoogleMap googleMap;
    private LatLng userLocation, vehicleLocation;
    private Marker marker;

    /**
     * When true, refreshMap replaces any pending recentre with one posted 1000 ms later.
     */
    private boolean delayedUpdate = false;
    private boolean listenersEnabled = false;

    @Override
    public void onResume() {
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        // Clearing both handlers keeps a pending retry or delayed recentre from running against
        // the destroyed view.
        handler5.removeCallbacksAndMessages(null);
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
     * showBounds decides whether configureMap installs the click listeners; isLoaded decides
     * whether zoom and gestures are enabled. The Handler binds to the constructing thread's
     * Looper.
     */
    public GoogleLocationMap(Context context, boolean showBounds, boolean isLoaded) {
        super(context);

        listenersEnabled = showBounds;
        this.isLoaded = isLoaded;

        MapsInitializer.initialize(context);
        handler = new Handler();
    }


    /**
     * Toggles the tapped marker's info window. Returning true marks the click as handled, so the
     * default behaviour of centring the camera and showing the window does not run.
     */
    private GoogleMap.OnMarkerClickListener markerClickListener = new GoogleMap.OnMarkerClickListener() {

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
     * Needs googleMap to be set. setMyLocationEnabled throws SecurityException when location
     * permission is missing; the exception is caught and printed, and the rest of the method still
     * runs.
     */
    public void configureMap() {
        if (listenersEnabled) {
            googleMap.setOnMarkerClickListener(markerClickListener);
            googleMap.setOnMapClickListener(mapClickListener);
        }
        try {
            googleMap.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);

    }

    /**
     * Reports the stored vehicle position, not the tapped point, and only when a vehicle position
     * and a callback target both exist.
     */
    private final GoogleMap.OnMapClickListener mapClickListener = new GoogleMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
            if (vehicleLocation != null && callback != null) {
                double latitude = vehicleLocation.latitude;
                double longitude = vehicleLocation.longitude;
                PositionCallbackSource.PositionCallback callback = GoogleLocationMap.this.callback.get();
                if (callback != null) {
                    callback.onPositionChanged(latitude, longitude);
                }
            }

        }
    };

    // Retries map configuration until the map is available
    private Handler handler5 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message either configures the map or reschedules itself 500 ms later; onDestroy
            // clears a pending one.
            if (googleMap != null) {
                configureMap();
            } else {
                handler5.sendEmptyMessageDelayed(0, 500);
            }
        }
    };




    @Override
    public void onCreateView(Bundle savedInstanceState, RelativeLayout mapContainer, final InitCallback callback) {


        // Compass, rotation, tilt and scroll are off in all cases; zoom is also off unless
        // isLoaded is set.
        final GoogleMapOptions options = new GoogleMapOptions();
        options.mapType(GoogleMap.MAP_TYPE_NORMAL);
        options.compassEnabled(false);
        options.rotateGesturesEnabled(false);
        options.scrollGesturesEnabled(false);
        options.tiltGesturesEnabled(false);
        if (!isLoaded) {
            options.zoomControlsEnabled(false);
            options.zoomGesturesEnabled(false);
        }


        final Context context = getContext();
        if (context != null) {

            mapView  = new MapView(context, options);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The map fills the container above the directions view and is inserted at index 0, so
            // it draws beneath the other children.
            params.addRule(RelativeLayout.ABOVE, R.id.vehicle_status_get_directions_to_vehicle);
            mapView.setLayoutParams(params);
            mapContainer.addView(mapView, 0);
            mapView.onCreate(savedInstanceState);
            // Map setup and the init callback both happen in onMapReady, so callers are notified
            // only once the map exists.
            mapView.getMapAsync(new OnMapReadyCallback() {

                @Override
                public void onMapReady(GoogleMap map) {

                    // At this point map is initialized, so we can use Map API here ...
                    map.setIndoorEnabled(false);
                    googleMap = map;

                    // A loaded map turns every gesture back on, overriding the options set above.
                    if (isLoaded) {
                        googleMap.getUiSettings().setAllGesturesEnabled(true);
                    }

                    if (googleMap != null) {
                        configureMap();
                    } else {
                        handler5.sendEmptyMessageDelayed(0, 500);
                    }

                    if (callback != null) {
                        callback.onInitialized();
                    }
                }

            });

        }



    }

    /**
     * The marker is updated only when a vehicle position exists; the camera is always recentred,
     * either at once or on a schedule.
     */
    public void refreshMap(String text) {
        if (vehicleLocation != null) {
            showMessage(text);
        }

        if (delayedUpdate) {
            // Clearing first keeps only one delayed recentre pending, so rapid updates collapse
            // into a single move 1000 ms after the last one.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(updateCameraTask, 1000);
        } else {
            recentreCamera();
        }
    }

    @Override
    public void showLocation(Location location, String text) {

        // A null location clears the vehicle position; the existing marker is left in place
        // because showMessage is skipped.
        if (location != null) {
            vehicleLocation = new LatLng(location.getLatitude(), location.getLongitude());
        } else {
            vehicleLocation = null;
        }

        refreshMap(text);
    }

    @Override
    public void showMarker(Location location, String text) {

        // location must not be null, because it is dereferenced directly.
        userLocation = new LatLng(location.getLatitude(), location.getLongitude());

        refreshMap(text);
    }

    @Override
    public void reportCoordinates() {
        final Context context = getContext();
        if (context != null)  {

            // Boxed, so a missing vehicle position arrives as two nulls.
            Double lat = vehicleLocation != null ? vehicleLocation.latitude : null;
            Double lon = vehicleLocation != null ? vehicleLocation.longitude : null;

            if (context instanceof TripsView) {
                ((TripsView) context).showCoordinates(lat, lon);
            }
        }
    }

    @Override
    public void showMessage(String text) {
        // Nothing is drawn until both the map and the vehicle position exist; a later refresh then
        // creates the marker.
        if (googleMap == null || vehicleLocation == null) {
            return;
        }
        if (marker == null) {
            if (vehicleLocation != null) {
                MarkerOptions options = new MarkerOptions();
                options.position(vehicleLocation);
                options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                options.visible(true);
                // A null text keeps whatever title the marker already has.
                if (text != null) {
                    options.title(text);
                }
                marker = googleMap.addMarker(options);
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

    /**
     * Recentres the camera; it does nothing when there are no positions or no map yet.
     */
    @Override
    public void recentreCamera() {

        if (googleMap != null) {

            // Stops a running animation, so the new move replaces it.
            googleMap.stopAnimation();

            try {
                // Both points fit their padded bounds; a single point is centred at zoom 15.
                // Example: vehicle set and user null gives newLatLngZoom(vehicle, 15).
                if (userLocation != null && vehicleLocation != null) {
                    LatLngBounds bounds = computeBounds();
                    int padding = getPadding();
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
                } else if (userLocation != null && vehicleLocation == null) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(userLocation, 15));
                } else if (userLocation == null && vehicleLocation != null) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(vehicleLocation, 15));
                }
            } catch (IllegalStateException e) {

                // newLatLngBounds throws IllegalStateException if the map view has not been laid
                // out yet; the failure is logged and the camera is left unchanged.
                Timber.w(e, "Error while setting map position");
            }

        }
    }

    @Override
    public void updateLanguage() {

    }

    /**
     * Builds bounds around the user and vehicle points, with each axis widened to at least 0.005
     * degrees. Example: equal latitudes give deltaLat 0 and mid 0.0025, so the user latitude moves
     * down by 0.0025 and the vehicle latitude moves up by 0.0025.
     */
    private LatLngBounds computeBounds() {

        double maxFirstLat = userLocation.latitude;
        double maxFirstLng = userLocation.longitude;
        double maxSecondLat = vehicleLocation.latitude;
        double maxSecondLng = vehicleLocation.longitude;

        double deltaLat = Math.abs(userLocation.latitude - vehicleLocation.latitude);
        double deltaLng = Math.abs(userLocation.longitude - vehicleLocation.longitude);

        // Pads each axis to a span of at least 0.005 degrees. The deltas are absolute, so only
        // small spans are padded.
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

        // Despite the names, either point may end up as the north-east corner; the builder
        // includes both and takes their extremes.
        LatLng ne = new LatLng(maxSecondLat, maxSecondLng);
        LatLng sw = new LatLng(maxFirstLat, maxFirstLng);

        LatLngBounds.Builder builder = LatLngBounds.builder();
        builder.include(ne);
        builder.include(sw);
        return builder.build();
    }

    /**
     * Returns 68 raw pixels without a context, otherwise 90 dp converted to pixels.
     */
    private int getPadding() {
        final Context context = getContext();
        if (context == null) {
            return 68;
        }
        return DisplayUtils.dpToPx(context, 90);
    }

    /**
     * Delayed recentre posted by refreshMap and removed by onDestroy.
     */
    private Runnable updateCameraTask = new Runnable() {
        @Override
        public void run() {
            recentreCamera();
        }
    };


}
