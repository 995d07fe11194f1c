package com.prireto.jaguar.app.views.contracts;

import android.location.Location;

import com.prireto.jaguar.app.adapters.JourneyElementAdapter;
import com.prireto.jaguar.app.models.Waypoint;

import java.util.Date;
import java.util.List;

/**
 * Contract for a view that shows waypoints on a map.
 */
public interface TripMapView extends BaseView {

    /**
     * Shows waypoints on the view.
     *
     * @param points the waypoints to show.
     */
    void showWaypoints(List<Waypoint> points);

    /** Shows a route, with the start and finish coordinates. */
    void showRoute(Location start, Location end);

    /** Shows a title. */
    void showTitle3(String title);

    /** Shows the map option from the supplied builder. */
    void showMapOption(JourneyElementAdapter.JourneyElementBuilder builder);

    /** Shows a date range. */
    void showDateRange(Date start, Date end);

    /**
     * Shows a subtitle on the view.
     *
     * @param subtitle the accompanying subtitle to the main title.
     */
    void showSubtitle(String subtitle);

    /** Hides the view's map. */
    void hideMap();

    void close();
}
