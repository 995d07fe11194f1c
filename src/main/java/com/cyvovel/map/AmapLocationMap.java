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
import com.amap.api.maps2d.h;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.views.contracts.TripsView;
import com.prireto.jaguar.util.DisplayUtils;

import rx.functions.Action0;
import timber.log.Timber;

import java.util.Locale;

/**
 * Map host backed by the AMap 2D SDK; shows the vehicle marker and frames the camera on the user
 * and vehicle positions.
 */
public class AmapLocationMap extends MapHostPresenter {

    private MapView mapView;
    private com.amap.api.maps2d.a_2 map;
    private LatLng userLocation, vehicleLocation;
    private com.amap.api.maps2d.model.d marker;

    private boolean delayedUpdate = false;
    private boolean listenersEnabled = false;

    private String language = "zh-CN";


    /**
     * Tapping a marker toggles its info window on and off; returning true consumes the tap.
     */
    private com.amap.api.maps2d.a_2.j markerClickListener = new com.amap.api.maps2d.a_2.j() {
        @Override
        public boolean a(com.amap.api.maps2d.model.d marker) {
            if (marker.n()) {
                marker.m();
            } else {
                marker.l();
            }
            return true;
        }
    };

    /**
     * A tap anywhere on the map reports the vehicle position, not the tapped point, and does
     * nothing while no vehicle location is known or the callback is gone.
     */
    private com.amap.api.maps2d.a_2.e mapClickListener = new com.amap.api.maps2d.a_2.e() {
        @Override
        public void a(LatLng latLng) {
            if (AmapLocationMap.this.vehicleLocation != null && AmapLocationMap.this.callback != null) {
                double latitude = AmapLocationMap.this.vehicleLocation.a;
                double longitude = AmapLocationMap.this.vehicleLocation.b;
                PositionCallbackSource.PositionCallback callback = AmapLocationMap.this.callback.get();
                if (callback != null) {
                    callback.onPositionChanged(latitude, longitude);
                }
            }

        }
    };

    /**
     * listenersEnabled decides whether configureMap attaches the marker and map tap listeners;
     * isLoaded decides whether zoom controls and gestures are turned on.
     */
    public AmapLocationMap(Context context, boolean listenersEnabled, boolean isLoaded) {
        super(context);
        this.listenersEnabled = listenersEnabled;
        this.isLoaded = isLoaded;
        // A RemoteException here is swallowed, so construction always goes on to create the
        // handler.
        try {
            h.a(context);
        } catch (RemoteException e) {}
        handler = new Handler();
    }


    @Override
    public void onResume() {
        mapView.a();
    }

    @Override
    public void onPause() {
        // Drops any pending configuration retry so it cannot run while the view is paused.
        handler4.removeCallbacksAndMessages(null);
        mapView.b();
    }

    @Override
    public void onStart() {
        handler4.removeCallbacksAndMessages(null);
        mapView.c();
    }

    @Override
    public void onStop() {
        mapView.d();
    }

    @Override
    public void onCreate(Bundle state) {
        mapView.b(state);
    }

    /**
     * Needs map to be non-null; callers only reach it after checking, either directly or through
     * the retry handler.
     */
    public void configureMap() {

        if (listenersEnabled) {
            map.a(markerClickListener);
            map.a(mapClickListener);
        }
        map.b(true);
        map.k().d(false);

    }

    // Retries map configuration until the map is available
    private Handler handler4 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (map != null) {
                configureMap();
            } else {
                handler4.sendEmptyMessageDelayed(0, 500);
            }
        }
    };

    @Override
    public void onCreateView(Bundle savedInstanceState, RelativeLayout mapContainer, Action0 callback) {


        AMapOptions options = new AMapOptions();
        options.b(1);
        options.d(false);
        options.e(false);
        // Without isLoaded, zoom is switched off in the options; with it, gestures are switched on
        // after the map exists.
        if (!isLoaded) {
            options.c(false);
            options.f(false);
        }

        final Context mapContext = getContext();
        if (mapContext != null) {
            mapView  = new MapView(mapContext,options);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Keeps the map above the directions button instead of under it.
            params.addRule(RelativeLayout.ABOVE, R.id.vehicle_status_get_directions_to_vehicle);
            mapView.setLayoutParams(params);
            // Index 0 puts the map behind the container's other children.
            mapContainer.addView(mapView, 0);
            mapView.a(savedInstanceState);

            map = mapView.getMap();

            if (isLoaded) {
                // This runs before the null check below, so a null map would throw here when
                // isLoaded is true.
                map.k().g(true);
            }

            if (map != null) {
                configureMap();
            } else {
                handler4.sendEmptyMessageDelayed(0, 500);
            }

            if (callback != null) {
                callback.call();
            }
        }

    }

    /**
     * Updates the marker only when a vehicle position exists, then moves the camera at once, or
     * after 1 s when delayedUpdate is set.
     */
    public void refreshMap(String text) {
        if (vehicleLocation != null) {
            showMessage(text);
        }

        if (delayedUpdate) {
            handler.postDelayed(updateCameraTask, 1000);
        } else {
            // onDestroy here is the camera update routine, not a teardown.
            onDestroy();
        }
    }

    @Override
    public void showLocation(Location location, String text) {
        if (location != null) {
            // A null location clears the vehicle position, so later framing falls back to the user
            // position alone.
            vehicleLocation = new LatLng(location.getLatitude(), location.getLongitude());
        } else {
            vehicleLocation = null;
        }
        refreshMap(text);
    }

    @Override
    public void showMarker(Location location, String text) {
        // location must not be null; unlike showLocation there is no guard.
        userLocation = new LatLng(location.getLatitude(), location.getLongitude());
        refreshMap(text);
    }

    @Override
    public void onSaveState() {
        final Context mapContext = getContext();
        if (mapContext != null) {

            // Null stands for "no vehicle position" in the boxed values passed on.
            Double lat = vehicleLocation != null ? vehicleLocation.a : null;
            Double lon = vehicleLocation != null ? vehicleLocation.b : null;

            if (mapContext instanceof TripsView) {
                ((TripsView) mapContext).showCoordinates(lat, lon);
            }
        }
    }

    @Override
    public void showMessage(String text) {
        // Nothing is drawn until both the map and a vehicle position exist. Because of this early
        // return, the removal branch below cannot run.
        if (map == null || vehicleLocation == null) {
            return;
        }
        // The marker is created once and then moved and retitled on later calls.
        if (marker == null) {
            if (vehicleLocation != null) {
                MarkerOptions options = new MarkerOptions();
                options.a(vehicleLocation);
                options.a(com.amap.api.maps2d.model.a_2.a(
                        (float) (0)));
                options.b(true);
                if (text != null) {
                    options.a(text);
                }
                marker = map.a(options);
            }
        }
        if (marker != null) {
            if (vehicleLocation != null) {
                marker.a(vehicleLocation);
                if (text != null) {
                    marker.a(text);
                }
            } else {
                marker.c();
                marker = null;
            }
        }
    }

    /**
     * Recentres the camera: both points are framed together; otherwise the one known point is
     * shown at zoom 15.
     */
    @Override
    public void onDestroy() {

        if (map != null) {
            // Stops any running camera animation before the new move starts.
            map.d();

            try {
                if (userLocation != null && vehicleLocation != null) {
                    LatLngBounds bounds = computeBounds();
                    int padding = getPadding();
                    map.b(com.amap.api.maps2d.e.a(bounds, padding));
                } else if (userLocation != null && vehicleLocation == null) {
                    map.b(com.amap.api.maps2d.e.a(userLocation, 15.0f));
                } else if (userLocation == null && vehicleLocation != null) {
                    map.b(com.amap.api.maps2d.e.a(vehicleLocation, 15.0f));
                } else if (vehicleLocation != null) {
                    map.b(com.amap.api.maps2d.e.a(vehicleLocation, 15.0f));
                }

            } catch (IllegalStateException e) {
                Timber.w(e, "Error while setting map position");
            }
        }
    }

    /**
     * Updates the map's language only when the device language has changed since the last call.
     */
    @Override
    public void onLowMemory() {
        String language = Locale.getDefault().getLanguage();
        if (!language.equals(this.language)) {
            this.language = language;
            // Every language except "en" falls back to "zh-CN"; the second test compares two fixed
            // strings and is always false.
            if (!language.equals("en") || "PRODUnsigned".equalsIgnoreCase("CHPROD")) {
                language = "zh-CN";
            }
            map.a(language);
        }
    }

    /**
     * Widens the user/vehicle box so each side spans at least 0.005 degrees; close points
     * otherwise zoom in too far.
     */
    private LatLngBounds computeBounds() {
        double maxFirstLat = userLocation.a;
        double maxFirstLng = userLocation.b;
        double maxSecondLat = vehicleLocation.a;
        double maxSecondLng = vehicleLocation.b;

        double deltaLat = userLocation.a - vehicleLocation.a;
        double deltaLng = userLocation.b - vehicleLocation.b;

        // deltaLat is signed, so any negative difference also pads. Example: 0.002 gives mid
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

        LatLng ne = new LatLng(maxSecondLat, maxSecondLng);
        LatLng sw = new LatLng(maxFirstLat, maxFirstLng);

        // The builder includes both corners, so the box is right whichever way the padding shifted
        // them.
        return LatLngBounds.b().a(ne).a(sw).a();
    }

    /**
     * Returns 68 raw pixels when there is no context; otherwise 45 dp converted to pixels.
     */
    private int getPadding() {
        final Context mapContext = getContext();
        if (mapContext == null) {
            return 68;
        }
        return DisplayUtils.dpToPx(mapContext, 45);
    }

    /**
     * Runs the camera update after the delay posted by refreshMap.
     */
    private Runnable updateCameraTask = new Runnable() {
        @Override
        public void run() {
            onDestroy();
        }
    };
}
