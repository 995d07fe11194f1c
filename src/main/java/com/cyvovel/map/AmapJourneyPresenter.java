/*
 * Draws a recorded journey on an AMap 2D map: one polyline through the usable start, waypoint and
 * end locations, a start and an end marker, and a camera fitted to those points that then scrolls
 * by a fixed vertical offset. setLocations and setMarkerTimes fill the fields that drawRoute
 * reads, so they must run before it. attachListeners wires marker and map clicks. Selecting a
 * marker shows its info window and centres on it; a second click on it, or a map click, deselects
 * it and refits the bounds saved by the last fit. A camera fit that throws IllegalStateException
 * is retried once, 500 ms later, through the handler.
 */
package com.cyvovel.map;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapFragment;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.Waypoint;
import com.prireto.jaguar.util.CountryUtils;
import com.prireto.jaguar.util.DisplayUtils;

import app.map.InitCallback;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AmapJourneyPresenter extends JourneyMapPresenter
{
    /**
     * Padding in dp around the fitted bounds; fitBounds converts it to pixels before building the
     * camera update.
     */
    private static final int CAMERA_PADDING = 50;
    public AMap map;
    protected Handler handler;
    public MapFragment mapFragment;
    protected String startLabel;
    protected String endLabel;
    protected Location startLocation;
    protected Location endLocation;
    /**
     * The marker whose info window is open, or null; clicks compare against it to choose between
     * selecting and deselecting.
     */
    Marker selectedMarker;

    // vertical camera offset applied once the camera has moved (negative shifts the markers upward)
    private static final int CAMERA_OFFSET_Y = -35;


    public AmapJourneyPresenter(Context context, MapFragment mapFragment, boolean mapScrollsVertically)
    {
        super(context);
        this.mapFragment = mapFragment;
        // The scrollEnabled field initializer runs before this constructor body even though it is
        // declared further down, so this assignment is the value initMap sees.
        this.scrollEnabled = mapScrollsVertically;
        initMap(null);
    }

    /**
     * Switches all gestures and the zoom controls together in initMap; false leaves a static map.
     */
    private boolean scrollEnabled = false; // by default, the map gestures are disabled

    /**
     * Set by drawRoute when either start coordinate is exactly zero; together with endInvalid it
     * suppresses the matching marker.
     */
    private boolean startInvalid = false;

    private boolean endInvalid = false;

    /**
     * Last bounds passed to fitBounds; stays null until drawRoute has fitted at least two points,
     * and while null, deselecting a marker leaves the camera where it is.
     */
    private LatLngBounds bounds;

    /**
     * Language last applied; updateLanguage only touches the map when the device language differs
     * from this value.
     */
    private String language = "zh-CN";

    private void initMap(final InitCallback initCallback)
    {
        map = mapFragment.getMap();

        // Initial zoom before any route is drawn; a later bounds fit replaces it.
        map.animateCamera(CountryUtils.zoomTo(3.5F));

        // Created on the constructing thread, so the constructor must run on a thread with a
        // Looper; it carries the delayed camera retry.
        handler = new Handler();

        // set the map gesture
        map.getUiSettings().setAllGesturesEnabled(scrollEnabled);
        map.getUiSettings().setZoomControlsEnabled(scrollEnabled);
        map.getUiSettings().setZoomGesturesEnabled(scrollEnabled);

        if (initCallback != null)
        {
            initCallback.onInitialized();
        }
    }


    /**
     * Animates the camera to fit the given bounds
     */
    private void fitBounds(LatLngBounds bounds)
    {
        // for use by any marker selection to refocus the camera once marker is deselected
        this.bounds = bounds;
        // Both values are converted from dp to pixels, since the camera updates below take pixel
        // amounts.
        int padding = DisplayUtils.dpToPx(context.get(), CAMERA_PADDING);
        int offsetY = DisplayUtils.dpToPx(context.get(), CAMERA_OFFSET_Y);
        try
        {
            // If the fit throws IllegalStateException, the catch schedules a single retry after
            // 500 ms with the same padding, offset and bounds.
            animateCamera(map, padding, offsetY, bounds);
        }
        catch (final IllegalStateException ise)
        {
            // retry after a short delay
            handler.postDelayed(new RetryCameraUpdate(map, padding, offsetY, bounds), 500L);
        }
    }

    /**
     * Two-stage camera move: first fit the bounds with padding, then, only once that animation
     * finishes, scroll vertically by offsetY through CameraCallback.
     */
    private static void animateCamera(
            AMap map,
            final int padding,
            final int offsetY,
            LatLngBounds latLngBounds)
    {
        map.animateCamera(
                CameraUpdateFactory.newLatLngBounds(latLngBounds, padding),
                new AmapJourneyPresenter.CameraCallback(map, offsetY));
    }

    /*---------------------------------------------------------*
    |              MAP OBJECT LISTENERS                       |
    *---------------------------------------------------------*/
    private AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener()
    {
        @Override
        public boolean onMarkerClick(Marker marker)
        {
            // Equality with the selected marker decides the toggle: a different marker, or no
            // selection, selects and focuses; the same marker deselects.
            if (!marker.equals(selectedMarker))
            {
                // select marker
                marker.showInfoWindow();
                selectedMarker = marker;

                // focus to the selected marker
                focusMarker(marker);
            }
            else
            {
                // unselect marker
                deselectMarker();
            }
            // Returning true marks the click as consumed, so the map's default marker handling
            // does not also run.
            return true;
        }
    };

    private AMap.OnMapClickListener mapClickListener = new AMap.OnMapClickListener()
    {
        @Override
        public void onMapClick(final LatLng latLng)
        {
            // A map click first just clears an open selection; only when nothing is selected is a
            // position reported.
            if (selectedMarker != null)
            {
                deselectMarker();
            }
            else if (callback != null)
            {

                // The callback is held weakly; if it was never set or has been collected, the
                // click is ignored.
                PositionCallback pcb = callback.get();
                if (pcb != null)
                {
                    // report an empty position
                    pcb.onPositionChanged(0.0, 0.0);
                }
            }
        }
    };

    /**
     * Holds the map weakly so a pending retry does not keep it alive; if the map has been
     * collected when the delay ends, the retry does nothing.
     */
    private static class RetryCameraUpdate implements Runnable
    {

        private WeakReference<AMap> mapRef;
        private int horizontalPadding;
        private int verticalPadding;
        private LatLngBounds bounds;

        /**
         * Receives padding and offsetY from fitBounds, and run passes them back to animateCamera
         * in the same order.
         */
        public RetryCameraUpdate(AMap map, int horizontalPadding, int verticalPadding, LatLngBounds bounds)
        {
            mapRef = new WeakReference<AMap>(map);
            this.horizontalPadding = horizontalPadding;
            this.verticalPadding = verticalPadding;
            this.bounds = bounds;
        }

        @Override
        public void run()
        {
            if (mapRef.get() != null)
            {
                // This call is not wrapped in a catch, so the retry is not itself retried.
                animateCamera(mapRef.get(), horizontalPadding, verticalPadding, bounds);
            }
        }
    }

    private static class CameraCallback implements AMap.CancelableCallback
    {
        private AMap map;
        private int verticalOffset;

        public CameraCallback(AMap map, int offsetY)
        {
            this.map = map;
            this.verticalOffset = offsetY;
        }

        /**
         * Runs only after the first animation completes, so the scroll is relative to the fitted
         * or centred camera.
         */
        @Override
        public void onFinish()
        {
            // offset y
            map.animateCamera(
                    CameraUpdateFactory.scrollBy(0.0F, verticalOffset));
        }

        /**
         * If the fit or centring animation is interrupted, no vertical offset is applied.
         */
        @Override
        public void onCancel()
        {
            // cancel offset
        }
    }

    /*---------------------------------------------------------*
    | 			 PUBLIC API                                     |
    *---------------------------------------------------------*/

    @Override
    public void drawRoute(final List<Waypoint> waypoints, TextView outsideUKMessage)
    {
        // drawing the line
        PolylineOptions line = new PolylineOptions();
        // Collects every point added to the line, so the fitted camera covers exactly the drawn
        // polyline.
        LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();

        MarkerOptions startMarker = new MarkerOptions();
        MarkerOptions endMarker = new MarkerOptions();

        startMarker.title(startLabel).visible(true);
        endMarker.title(endLabel).visible(true);

        // Marker hues: 120 gives a green start pin and 0 a red end pin.
        startMarker.icon(BitmapDescriptorFactory.defaultMarker(120.0F));
        endMarker.icon(BitmapDescriptorFactory.defaultMarker(0.0F));

        // Tests only for zero coordinates; isValidLocation below also rejects a null location or a
        // zero fix time.
        startInvalid = (startLocation.getLongitude() == 0 || startLocation.getLatitude() == 0);

        int waypointCount = 0;
        boolean hasStart = false;

        // add start marker
        if (isValidLocation(startLocation))
        {
            // The start goes in first, so the polyline begins there, and it counts toward the two
            // points needed for a camera fit.
            LatLng point = CountryUtils.toLatLng(startLocation);
            line.add(point);
            boundsBuilder.include(point);

            startMarker.position(CountryUtils.toLatLng(startLocation));
            hasStart = true;
            waypointCount++;
        }

        // add waypoints
        for (Waypoint waypoint : waypoints)
        {
            // Waypoints without a usable location are skipped, so the line joins the neighbouring
            // valid points directly.
            Location location = waypoint.getLocation();
            if (isValidLocation(location))
            {
                LatLng point = CountryUtils.toLatLng(location);
                line.add(point);
                boundsBuilder.include(point);

                waypointCount++;
            }
        }

        endInvalid = (endLocation.getLongitude() == 0 || endLocation.getLatitude() == 0);

        boolean hasEnd = false;

        // add end marker
        if (isValidLocation(endLocation))
        {
            LatLng point = CountryUtils.toLatLng(endLocation);
            line.add(point);
            boundsBuilder.include(point);

            waypointCount++;

            hasEnd = true;
            endMarker.position(point);
        }

        // The line is added even with zero or one point; only the camera fit depends on the count.
        line.geodesic(true).color(context.get().getResources().getColor(R.color.journey_route));

        // start the drawing
        map.addPolyline(line);

        // A marker is added only when its location passed isValidLocation and has non-zero
        // coordinates.
        if (hasStart && (!startInvalid))
        {
            map.addMarker(startMarker);
        }
        if (hasEnd && (!endInvalid))
        {
            map.addMarker(endMarker);
        }

        // Bounds need at least two points. Example: valid start and end with no valid waypoints
        // gives 2, so the camera fits; only a valid start gives 1, so the camera keeps its initial
        // zoom.
        boolean completeRoute = waypointCount > 1;

        if (completeRoute)
        {
            // if at least two points were added, fit them to the camera

            fitBounds(boundsBuilder.build());

        }

        // completeRoute doubles as the hidden flag: a drawn route hides the message view, fewer
        // than two points shows it.
        setViewHidden(completeRoute, outsideUKMessage);

    }

    @Override
    public void setMarkerTimes(Date startTime, Date endTime)
    {
        // Both labels come from format resources with the time as argument; drawRoute uses them as
        // marker titles, so this must run before it.
        startLabel = context.get().getResources().getString(R.string.journey_marker_start, startTime);
        endLabel = context.get().getResources().getString(R.string.journey_marker_end, endTime);
    }

    @Override
    public void setLocations(final Location start, final Location end)
    {
        // nudge the start latitude slightly if start and end share the same latitude
        startLocation = start;
        // The caller's start Location is kept by reference, so the latitude nudge below also
        // changes the caller's object.
        endLocation = end;

        double startLat = startLocation.getLatitude();

        // Exact double equality; a latitude that differs in any digit is left unchanged.
        if (startLat == endLocation.getLatitude())
        {
            // The nudge works on the decimal text: it adds one to the last printed decimal digit
            // and carries into the integer part when all digits were 9.
            String shift = new Double(startLat).toString();

            // The cast truncates toward zero, e.g. 51.9 gives 51 and -33.9 gives -33.
            int integerPartIndex = (int) startLat;

            // digits after the decimal point
            String mantissa = shift.substring(shift.indexOf(".")).substring(1);

            // increase it by one
            long shiftInt = Long.parseLong(mantissa);
            shiftInt++;
            // Zero-padding to the original width keeps leading zeros: 51.05 gives mantissa 05,
            // incremented to 6, formatted as 06, result 51.06.
            String digits = String.format(Locale.US, "%0" + mantissa.length() + "d", shiftInt);
            // A longer string means every digit was 9. Example: 51.9 gives 10, so the integer part
            // becomes 52 and the digits 0, result 52.0; for -33.9 the integer part moves to -34,
            // giving -34.0.
            if (digits.length() > mantissa.length())
            {
                // carry into the integer part
                integerPartIndex += (startLat < 0) ? -1 : 1;
                digits = digits.substring(1);
            }
            // Example without carry: 51.5 becomes 51.6, so the step size depends on how many
            // decimals the latitude prints with.
            String shiftString = integerPartIndex + "." + digits;
            shift = shiftString;

            double shiftedDouble = Double.parseDouble(shift);

            startLocation.setLatitude(shiftedDouble);

        }
    }

    @Override
    public void attachListeners()
    {
        map.setOnMarkerClickListener(markerClickListener);
        map.setOnMapClickListener(mapClickListener);
    }

    @Override
    public void updateLanguage()
    {
        // getLanguage gives a bare code such as en or zh, which never equals the initial zh-CN, so
        // the first call always sets the map language.
        String locale_current = Locale.getDefault().getLanguage();
        if (!locale_current.equals(language))
        {
            language = locale_current;

            // The two string constants never match, so the negated test is always true and only an
            // en device language selects English; any other, e.g. fr, is stored while the map is
            // set to zh-CN.
            if (language.equals("en") && !"PRODUnsigned".equalsIgnoreCase("CHPROD"))
            {
                map.setMapLanguage(language);
            }
            else
            {
                map.setMapLanguage("zh-CN");
            }
        }
    }

    /*---------------------------------------------------------*
     *                        PRIVATE CODE
     *---------------------------------------------------------*/

    void setViewHidden(boolean hidden, TextView outseideUKMessage)
    {

        // Callers pass the route-complete flag, so true removes the message view from the layout
        // with GONE and false shows it.
        if (hidden)
        {
            outseideUKMessage.setVisibility(View.GONE);
        }
        else
        {
            outseideUKMessage.setVisibility(View.VISIBLE);
        }

    }

    private boolean isValidLocation(Location location)
    {
        // A zero in either coordinate or in the fix time counts as no location.
        return location != null && location.getLatitude() != 0 && location.getLongitude() != 0 && location.getTime() != 0;
    }

    /**
     * Focus to a marker
     */
    private void focusMarker(Marker marker)
    {
        // Centres on the marker at the current zoom, then applies the same vertical offset as a
        // bounds fit.
        int offsetY = DisplayUtils.dpToPx(context.get(), CAMERA_OFFSET_Y);
        map.animateCamera(
                CameraUpdateFactory.newLatLng(marker.getPosition()),
                new AmapJourneyPresenter.CameraCallback(map, offsetY));
    }

    /**
     * Deselect the marker and refocus to the fit bounds
     */
    private void deselectMarker()
    {
        // Both callers check selectedMarker first, so it is non-null here.
        selectedMarker.hideInfoWindow();
        selectedMarker = null;

        //force bounds to redraw screen
        if (bounds != null)
        {
            // Refits the route saved by fitBounds, which stores the same bounds again.
            fitBounds(bounds);
        }
    }

}
