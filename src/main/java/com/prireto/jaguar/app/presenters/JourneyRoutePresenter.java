/*
 * Presents one trip's date range, route and stored waypoints on a trip summary view. onCreate
 * reads the trip id and a waypoint flag from the launch arguments or the saved state. Once the API
 * connects and the user is logged in, the trip is read from local storage and shown, or the
 * activity finishes if it is absent. Waypoints are loaded from the database either right away,
 * when the flag is set, or when a GET_ROUTE result arrives for this same trip.
 */
package com.prireto.jaguar.app.presenters;

import com.storage.db.DatabaseHelper;
import com.prireto.jaguar.api.ApiErrorType;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.Trip;
import com.prireto.jaguar.app.models.Waypoint;
import com.prireto.jaguar.app.views.contracts.TripSummaryView;

import java.util.List;

import roboguice.activity.event.OnCreateEvent;
import roboguice.event.Observes;

public class JourneyRoutePresenter extends NavigationPresenter<TripSummaryView> {

    /**
     * Set in onCreate; matched against incoming GET_ROUTE results and used as the waypoint query
     * key.
     */
    private long tripId;
    private boolean gotWaypoint;

    @Override
    public void submitWithCallback(Operation op, ApiErrorType error) {
        super.submitWithCallback(op, error);
    }

    @Override
    public void submit(Operation operation) {
        super.submit(operation);

        switch (operation.getType()) {
            case GET_ROUTE:

                Trip rcvdTrip = (Trip) operation.getParameter(Operation.Parameter.TRIP);

                // Results for other trips are ignored, so only this screen's trip reloads its
                // waypoints.
                if (rcvdTrip.id == tripId) {

                    loadWaypoints();
                }
                break;
        }
    }

    @Override
    protected void onApiConnected() {

        super.onApiConnected();

        if (preferences.isLoggedIn()) {

            Trip trip = Trip.get(getActivity(), tripId);
            if (trip != null) {

                showTrip(trip);
            } else {

                timber.log.Timber.w("Could not load trip with id %d", tripId);
                getActivity().finish();
            }
        }
    }

    private void showTrip(Trip trip) {

        getModel().showDateRange(trip.getStartTime(), trip.getEndTime());
        getModel().showRoute(trip.getStartLocation(), trip.getEndLocation());

        if (gotWaypoint) {

            loadWaypoints();
        }
    }

    public void onCreate(@Observes OnCreateEvent onCreateEvent) {

        try {
            // A KeyNotFoundException from either read aborts creation with an unchecked exception.
            tripId = getLongArgument("JourneyRouteActivity.tripId", onCreateEvent.getSavedInstanceState());
            gotWaypoint = getBooleanArgument("JourneyRouteActivity.gotWaypoint", onCreateEvent.getSavedInstanceState());
        } catch (KeyNotFoundException e) {

            throw new RuntimeException("Error while retrieving trip id", e);
        }
    }

    public long getTripId() {

        return tripId;
    }

    private void loadWaypoints() {

        // The trip id is passed as a string bind argument, and whatever list the query returns
        // goes to the view unchanged.
        List<Waypoint> waypoints = DatabaseHelper.create(getActivity(), Waypoint.class).find("tripId = ?", new String[]{String.valueOf(tripId)});

        getModel().showWaypoints(waypoints);

    }
}
