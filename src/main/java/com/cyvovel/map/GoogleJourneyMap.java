/*
 * Draws a recorded journey on a Google map held by a MapFragment: a geodesic polyline through the
 * start, the waypoints and the end, with start and end markers, and then frames the route. The map
 * arrives asynchronously, so googleMap stays null until onMapReady, which applies the control
 * settings and runs the Action0 callback; drawRoute and attachListeners rely on it. setLocations
 * and setMarkerTimes must come before drawRoute, which reads both locations and both titles.
 * Selecting a marker centres on it, and deselecting returns to the stored route bounds; each move
 * is followed by a vertical scroll offset.
 */
package com.cyvovel.map;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.Waypoint;
import com.prireto.jaguar.util.CountryUtils;
import com.prireto.jaguar.util.DisplayUtils;

import rx.functions.Action0;
import timber.log.Timber;

import java.util.Date;
import java.util.List;

public class GoogleJourneyMap extends JourneyMapPresenter {

    /**
     * Both values are in dp and are converted to pixels before use: one is a vertical scroll
     * applied after camera moves, the other the padding around the route bounds.
     */
    private static final int SCROLL_OFFSET = -35;
    private static final int TOP_PADDING = 50;

    public MapFragment mapFragment;
    public GoogleMap googleMap;

    protected String startTitle, endTitle;
    protected Location startLocation, endLocation;

    /**
     * Marker whose info window is open; null when no marker is selected.
     */
    Marker selectedMarker;

    /**
     * Set in drawRoute when a start or end coordinate is zero; a flagged point gets no marker.
     */
    private boolean startLocationInvalid = false, endLocationInvalid = false;
    /**
     * Bounds of the last zoomed route, kept so that deselecting a marker can zoom back to it.
     */
    private LatLngBounds routeBounds;

    /**
     * Tapping the selected marker deselects it. Tapping any other marker selects it, opens its
     * info window and centres on it. Returning true keeps the map's default marker handling from
     * running.
     */
    private GoogleMap.OnMarkerClickListener markerClickListener = new GoogleMap.OnMarkerClickListener() {

        @Override
        public boolean onMarkerClick(Marker marker) {
            if (marker.equals(selectedMarker)) {
                deselectMarker();
            } else {
                marker.showInfoWindow();
                selectedMarker = marker;
                focusMarker(marker);
            }

            return true;
        }
    };

    /**
     * A map tap first clears any selection. Only a tap with nothing selected reports (0, 0) to the
     * position callback.
     */
    private GoogleMap.OnMapClickListener mapClickListener = new GoogleMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
            if (selectedMarker != null) {
                deselectMarker();
            } else {
                if (callback != null) {
                    PositionCallbackSource.PositionCallback cb = callback.get();
                    if (cb != null) {
                        cb.onPositionChanged(0, 0);
                    }
                }
            }
        }
    };

    /**
     * showControls enables or disables all gestures and the zoom controls once the map is ready,
     * and callback runs at that same moment.
     */
    public GoogleJourneyMap(Context context, MapFragment fragment, boolean showControls, Action0 callback) {
        super(context);
        mapFragment = fragment;
        MapsInitializer.initialize(context);

        loadMapAsync(showControls, callback);
    }

    /**
     * Waits for the map-loaded callback before moving, then fits the bounds with padding clamped
     * to the view height. Example: a measured height of 300 px gives halfHeight 150, so a padding
     * of 200 becomes 75 while 120 is kept. With no fragment view the padding is 0.
     */
    private void animateToBounds(final GoogleMap map, final int padding, final int offset, final LatLngBounds bounds) {
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                View mapView = mapFragment == null ? null : mapFragment.getView();
                int adjustedPadding;

                if (mapView == null) {
                    adjustedPadding = 0;
                } else {
                    int halfHeight = mapView.getMeasuredHeight() / 2;

                    adjustedPadding = padding > halfHeight ? halfHeight / 2 : padding;
                }

                try {
                    // The ScrollOffsetCallback scrolls by offset only after the bounds animation
                    // finishes.
                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, adjustedPadding), new ScrollOffsetCallback(map, offset));
                } catch (Exception e) {
                    Timber log = null;

                    log.e(e, "Unable to move camera!");
                }

            }
        });
    }

    private void loadMapAsync(final boolean showMapControls, final Action0 callback) {
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {

                map.setIndoorEnabled(false);

                googleMap = map;

                googleMap.animateCamera(CountryUtils.zoomTo(3.5f));

                googleMap.getUiSettings().setAllGesturesEnabled(showMapControls);
                googleMap.getUiSettings().setZoomControlsEnabled(showMapControls);
                googleMap.getUiSettings().setZoomGesturesEnabled(showMapControls);


                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    private void zoomToRoute(LatLngBounds bounds) {
        this.routeBounds = bounds;
        // The pixel conversions need context.get() to still yield a context at this point.
        int topPadding = DisplayUtils.dpToPx(context.get(), TOP_PADDING);
        int scrollOffset = DisplayUtils.dpToPx(context.get(), SCROLL_OFFSET);

        animateToBounds(googleMap, topPadding, scrollOffset, routeBounds);
    }

    @Override
    public void drawRoute(List<Waypoint> waypoints, TextView placeholder) {
        // Points join the polyline in the order start, waypoints, end, and each must pass
        // isValidLocation; pointCount counts every point added. Example: a valid start, no valid
        // waypoints and an end with time 0 give pointCount 1, so no zoom happens and the
        // placeholder is shown.
        PolylineOptions routeOptions = new PolylineOptions();
        LatLngBounds.Builder builder = LatLngBounds.builder();
        boolean hasMultiplePoints = false, hasStart = false, hasEnd = false;

        MarkerOptions startMarkerOptions = new MarkerOptions();
        MarkerOptions endMarkerOptions = new MarkerOptions();

        startMarkerOptions.title(startTitle).visible(true);
        endMarkerOptions.title(endTitle).visible(true);

        startMarkerOptions.icon(BitmapDescriptorFactory.defaultMarker(120));
        endMarkerOptions.icon(BitmapDescriptorFactory.defaultMarker(0));

        // startLocation must not be null here, because it is read directly.
        startLocationInvalid = startLocation.getLongitude() == 0 || startLocation.getLatitude() == 0;

        int pointCount = 0;

        if (isValidLocation(startLocation)) {
            hasStart = true;

            LatLng startLatLng = CountryUtils.toLatLng(startLocation);
            routeOptions.add(startLatLng);
            builder.include(startLatLng);
            startMarkerOptions.position(CountryUtils.toLatLng(startLocation));

            pointCount++;
        }

        for (Waypoint d : waypoints) {
            Location point = d.getLocation();
            if (isValidLocation(point)) {
                LatLng pointLatLng = CountryUtils.toLatLng(point);
                routeOptions.add(pointLatLng);
                builder.include(pointLatLng);
                pointCount++;
            }
        }

        endLocationInvalid = endLocation.getLongitude() == 0 || endLocation.getLatitude() == 0;

        if (isValidLocation(endLocation)) {
            hasEnd = true;

            LatLng endLatLng = CountryUtils.toLatLng(endLocation);
            routeOptions.add(endLatLng);
            builder.include(endLatLng);
            pointCount++;

            endMarkerOptions.position(endLatLng);
        }

        // The polyline is added even when it has zero or one point.
        routeOptions.geodesic(true).color(context.get().getResources().getColor(R.color.journey_route));
        googleMap.addPolyline(routeOptions);

        if (hasStart && !startLocationInvalid) {
            googleMap.addMarker(startMarkerOptions);
        }

        if (hasEnd && !endLocationInvalid) {
            googleMap.addMarker(endMarkerOptions);
        }

        hasMultiplePoints = pointCount > 1;

        // Zooming needs at least two points, so the bounds have a real extent.
        if (hasMultiplePoints) {
            zoomToRoute(builder.build());
        }

        setPlaceholderVisibility(hasMultiplePoints, placeholder);
    }

    @Override
    public void setMarkerTimes(Date startDate, Date endDate) {
        // The titles are formatted once from the given dates and used by the next drawRoute.
        startTitle = context.get().getResources().getString(R.string.journey_marker_start, startDate);
        endTitle = context.get().getResources().getString(R.string.journey_marker_end, endDate);
    }

    @Override
    public void setLocations(Location start, Location end) {
        startLocation = start;
        endLocation = end;
    }

    @Override
    public void attachListeners() {
        // Requires a ready map, because googleMap is null before onMapReady.
        googleMap.setOnMarkerClickListener(markerClickListener);
        googleMap.setOnMapClickListener(mapClickListener);
    }

    @Override
    public void updateLanguage() {

    }

    void setPlaceholderVisibility(boolean state, TextView placeholder) {
        if (state) {
            placeholder.setVisibility(View.GONE);
        } else {
            placeholder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A location counts only when it is non-null and has a non-zero latitude, longitude and time,
     * so points exactly on the equator or the zero meridian are dropped as well.
     */
    private boolean isValidLocation(Location location) {
        return location != null
                && location.getLatitude() != 0
                && location.getLongitude() != 0
                && location.getTime() != 0;
    }

    private void focusMarker(Marker marker) {
        // Centres the camera on the marker; the callback then shifts the view by the converted
        // offset.
        int offset = DisplayUtils.dpToPx(context.get(), SCROLL_OFFSET);

        googleMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()), new ScrollOffsetCallback(googleMap, offset));
    }

    /**
     * Assumes a selected marker exists; both callers check for one first. Without stored route
     * bounds the camera stays where it is.
     */
    private void deselectMarker() {
        selectedMarker.hideInfoWindow();
        selectedMarker = null;

        if (routeBounds != null) {
            zoomToRoute(routeBounds);
        }
    }

    /**
     * Chains a vertical scrollBy after a camera animation; a cancelled animation gets no scroll.
     */
    private static class ScrollOffsetCallback implements GoogleMap.CancelableCallback {

        private GoogleMap map;
        private int offset;

        public ScrollOffsetCallback(GoogleMap map, int offset) {
            this.map = map;
            this.offset = offset;
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onFinish() {
            map.animateCamera(CameraUpdateFactory.scrollBy(0, offset));
        }
    }

}
