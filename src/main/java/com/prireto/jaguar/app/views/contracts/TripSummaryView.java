package com.prireto.jaguar.app.views.contracts;

import android.location.Location;

import com.prireto.jaguar.app.models.Waypoint;

import java.util.Date;
import java.util.List;

/**
 * Contract for a view that shows a trip's dates, waypoints and route.
 */
public interface TripSummaryView extends BaseView {

    /** Shows a date range. */
    void showDateRange(Date start, Date end);

    /**
     * Shows waypoints on the view.
     *
     * @param points the waypoints to show.
     */
    void showWaypoints(List<Waypoint> points);

    /** Shows a route, with the start and finish coordinates. */
    void showRoute(Location start, Location end);

    void close();
}
