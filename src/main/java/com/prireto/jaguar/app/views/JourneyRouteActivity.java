/*
 * Full-map view of one trip's route, fed by an injected JourneyRoutePresenter through the
 * TripSummaryView callbacks. onCreate builds an AmapJourneyPresenter around the layout's map
 * fragment and stores it in routeMap, and every later callback forwards its data there. Because
 * routeMap is set only in onCreate, the callbacks must not arrive before it. TRIP_ID_KEY and
 * WAYPOINT_KEY name the extras JourneyActivity puts on the intent that opens this screen.
 */
package com.prireto.jaguar.app.views;

import android.location.Location;
import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.maps2d.MapFragment;
import com.google.inject.Inject;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.Waypoint;
import com.prireto.jaguar.app.presenters.JourneyRoutePresenter;
import com.prireto.jaguar.app.presenters.NavigationPresenter;
import com.prireto.jaguar.app.services.JLRAnalytics;
import com.prireto.jaguar.app.views.contracts.TripSummaryView;
import com.cyvovel.map.AmapJourneyPresenter;
import com.cyvovel.map.JourneyMapPresenter;

import java.util.Date;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.ContextSingleton;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_journey_route)
@ContextSingleton
public class JourneyRouteActivity extends NavigationActivity implements TripSummaryView {
    public static final String TRIP_ID_KEY = "JourneyRouteActivity.tripId";
    /**
     * Carries the presenter's route-loaded boolean from JourneyActivity.
     */
    public static final String WAYPOINT_KEY = "JourneyRouteActivity.gotWaypoint";

    public JourneyMapPresenter routeMap;

    @InjectView(R.id.journey_route_no_waypoints) TextView noWaypointsText;

    @Inject JourneyRoutePresenter presenter;
    @Inject JLRAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        analytics.trackPage(JLRAnalytics.PageName.JOURNEY_ROUTE);

        setTitle(R.string.journey_map);
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.journey_map);

        AmapJourneyPresenter amapPresenter = new AmapJourneyPresenter(this,
                                                   mapFragment, true);
        amapPresenter.updateLanguage();
        routeMap = amapPresenter;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current trip id under the same key used for the incoming extra.
        outState.putLong(TRIP_ID_KEY, presenter.getTripId());
    }

    @Override public void close() {
        finish();
    }

    @Override
    public void showDateRange(Date startDate, Date endDate) {
        routeMap.setMarkerTimes(startDate, endDate);
    }

    @Override
    public void showRoute(Location start, Location end) {
        routeMap.setLocations(start, end);
    }

    @Override
    public void showWaypoints(List<Waypoint> waypoints) {
        // Draws at once with no readiness check, since routeMap exists from onCreate on.
        // noWaypointsText is passed along with the waypoints.
        routeMap.drawRoute(waypoints, noWaypointsText);
    }

    @Override
    public NavigationPresenter<?> getPresenter() {
        return presenter;
    }
}
