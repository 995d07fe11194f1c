/*
 * Shows one trip's details. On creation the trip id is read from the arguments; once the API
 * connects and the user is logged in, the trip is loaded, its addresses are shown, its route is
 * requested and metric rows are built by engine type. submit handles results: a GET_ROUTE for this
 * trip loads waypoints from the database, DELETE_TRIP drops the trip from the cache and finishes
 * with RESULT_FIRST_USER, and SEND_TRIPS hides the map. When the trip can't be found the activity
 * finishes with result code 2.
 */
package com.prireto.jaguar.app.presenters;

import com.storage.db.DatabaseException;
import com.storage.db.DatabaseHelper;
import android.app.Activity;
import android.support.annotation.StringRes;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.JLRApplication;
import com.prireto.jaguar.app.models.DemoData;
import com.prireto.jaguar.app.models.EngineType;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.Trip;
import com.prireto.jaguar.app.models.TripGroup;
import com.prireto.jaguar.app.models.UserData;
import com.prireto.jaguar.app.models.VehicleAttributes;
import com.prireto.jaguar.app.models.Waypoint;
import com.prireto.jaguar.app.adapters.JourneyElementAdapter.JourneyElementBuilder;
import com.prireto.jaguar.app.views.contracts.TripMapView;
import com.prireto.jaguar.util.DataCache;
import com.prireto.jaguar.util.DateUtils2;
import com.cyvovel.tf2.app.view.widget.MetricView;

import java.util.List;

import roboguice.activity.event.OnCreateEvent;
import roboguice.event.Observes;
import timber.log.Timber;

public class TripDetailPresenter extends NavigationPresenter<TripMapView> {
	
	/**
	 * Zoom passed to every route request.
	 */
	private static final int DEFAULT_ZOOM = 1000;

	/**
	 * Set on creation and used as the key for every trip, waypoint and cache lookup.
	 */
	private long tripId;
	/**
	 * False from a route request until the matching GET_ROUTE result arrives.
	 */
	private boolean routeLoaded = false;
	
	@Override
	public void submit(Operation operation) {
		super.submit(operation);
		switch (operation.getType()) {
			case GET_ROUTE:
				Trip trip = (Trip) operation.getParameter(Operation.Parameter.TRIP);
				// Route results for other trips are ignored.
				if (trip.id == tripId) {
					routeLoaded = true;
					loadWaypoints();
				}
				break;
	
			case DELETE_TRIP:
				deleteTrip();
				break;
	
			case SEND_TRIPS:
				getModel().hideMap();
				break;
		}
	}
	
	@Override
	protected void onApiConnected() {
		super.onApiConnected();

		if(preferences.isLoggedIn()) {
			Trip trip = Trip.get(getActivity(), tripId);
			// In demo mode a start address that differs, ignoring case, from the demo data clears
			// the caches, refetches trips and loads the trip again; if it is still absent, the
			// activity finishes below.
			if(trip != null && preferences.isDemoModeActive()) {
				if(!DemoData.getInstance(getActivity()).tripStartAddress.equalsIgnoreCase(trip.tripDetails.startPosition.address)) {
					Timber.d("Demo-mode, start address was changed, locale switched!");
					DataCache.clear();
					TripGroup.cleanGroupsCache();
					apiService.getTrips();
					trip = Trip.get(getActivity(), tripId);
				}
			}
	
			if (trip == null) {
				Timber.d("Could not load trip with id %d", tripId);
				getActivity().setResult(2);
				getActivity().finish();
			} else {
				// Demo mode shows the demo addresses rather than the trip's own.
				if (!preferences.isDemoModeActive()) {
					getModel().showTitle3(trip.tripDetails.startPosition.address);
					getModel().showSubtitle(trip.tripDetails.endPosition.address);
				} else {
					getModel().showTitle3(DemoData.getInstance(getActivity()).tripStartAddress);
					getModel().showSubtitle(DemoData.getInstance(getActivity()).tripEndAddress);
				}
	
				// Reset before the request so isRouteLoaded stays false until this trip's result
				// arrives.
				routeLoaded = false;
	
				apiService.getRoute(trip, DEFAULT_ZOOM, 0);
	
				showTripDetails(trip);
			}
		}
	}

	private EngineType getEngineType()
	{
		VehicleAttributes vehicleAttributes = getCyvoVelService().getVehicleAttributes(getActivity());
		// Without vehicle attributes the combustion layout is used.
		return (vehicleAttributes == null) ? EngineType.INTERNAL_COMBUSTION_ENGINE : vehicleAttributes.getEngineType();
	}

	private void showTripDetails(Trip trip) {
		VehicleAttributes modelInfo = getCyvoVelService().getVehicleAttributes(JLRApplication.getApp());
		
		JourneyElementBuilder elements = new JourneyElementBuilder(getActivity());
		// The duration row takes hours and minutes from this result.
		DateUtils2.Duration duration = DateUtils2.durationBetween(trip.getStartTime(), trip.getEndTime());
		elements.add(R.drawable.journey_duration,
				R.string.ev_journeys_label_title_duration,
				getActivity().getString(R.string.journey_duration_long, duration.hours, duration.minutes))
				.add(R.drawable.journey_speed,
						R.string.ev_journeys_label_title_average_speed,
						trip.getAverageSpeedInKm(),
						MetricView.MetricType.SPEED)
				.add(R.drawable.journey_distance,
						R.string.ev_journeys_label_title_distance,
						trip.getDistanceInKm(),
						MetricView.MetricType.TRIPS_DISTANCE);

		// Rows for duration, speed and distance are always present; these add engine-specific
		// rows.
		switch(getEngineType()) {
			case ELECTRIC_ENGINE: {
				elements.add(R.drawable.journey_energy_regenerated,
					getWrappedString(R.string.ev_journeys_label_title_energy_regenerated),
					trip.getEnergyRegeneratedInKWh(),
					MetricView.MetricType.ENERGY_REGENERATED)
					.add(R.drawable.journey_energy_consumption,
						getWrappedString(R.string.ev_journeys_label_title_energy_consumption),
						trip.getAverageEnergeyConsumptionInKmPerKWh(),
						MetricView.MetricType.ENERGY_CONSUMPTION);

				break;
			}
			case HYBRID_ELECTRIC_ENGINE: {
				Double phevEfficiency = trip.getPHEVEfficiency();
				Float evDistanceInKm = trip.getEvDistanceInKm();

				// EV distance is shown only when present and not negative.
				if (evDistanceInKm != null && evDistanceInKm >=0) {
					elements.add(R.drawable.journey_ev_distance,
							R.string.ev_journeys_label_title_ev_distance,
							evDistanceInKm,
							MetricView.MetricType.EV_DISTANCE);
				}

				// For model year 2018 an efficiency row is always added: the PHEV value if above
				// 0, else getEfficiencyInKm. Other years add it only when the PHEV value is 0 or
				// more. Example: 0.0 falls back on 2018 but shows 0.0 otherwise.
				boolean isIqd = (modelInfo != null) && (modelInfo.modelYear == 2018);
				if (isIqd) {
					if (phevEfficiency != null && phevEfficiency >0) {
						elements.add(R.drawable.journey_ev_efficiency,
								R.string.ev_journeys_label_title_efficiency,
								phevEfficiency.doubleValue(),
								MetricView.MetricType.ENERGY_EFFICIENCY);
					} else {
						elements.add(R.drawable.journey_ev_efficiency,
								R.string.ev_journeys_label_title_efficiency,
								trip.getEfficiencyInKm(),
								MetricView.MetricType.ENERGY_EFFICIENCY);
					}
				} else {
					if (phevEfficiency != null && phevEfficiency >=0) {
						elements.add(R.drawable.journey_ev_efficiency,
								R.string.ev_journeys_label_title_efficiency,
								phevEfficiency.doubleValue(),
								MetricView.MetricType.ENERGY_EFFICIENCY);
					}
				}
				break;
			}
			case INTERNAL_COMBUSTION_ENGINE: {
				elements.add(R.drawable.journey_efficiency,
						R.string.ev_journeys_label_title_efficiency,
					trip.getEfficiencyInKm(),
					MetricView.MetricType.FUEL_EFFICIENCY);

				break;
			}
		}

		getModel().showDateRange(trip.getStartTime(), trip.getEndTime());
		getModel().showMapOption(elements);
		getModel().showRoute(trip.getStartLocation(), trip.getEndLocation());
	}

	/**
	 * This method distributes the given
	 * string to different lines.
	 */
	public static String wrapAddress(String address)
	{
		// The first word starts the top line and the last word the bottom line; middle words go to
		// the shorter line, the top taking from the left and the bottom from the right, with ties
		// going to the bottom. Example: "Energy regenerated total": "Energy" (6) is not shorter
		// than "total" (5), so the result is "Energy" over "regenerated total".
		String[] addresses = address.split(" ");
		int length = addresses.length;
		StringBuilder start = new StringBuilder(40);
		StringBuilder end = new StringBuilder(40);

		// A string with fewer than two space-separated parts is returned unchanged.
		if(length >= 2)
		{
			start.append(addresses[0]);
			end.append(addresses[length - 1]);
			// Words i to j are still unplaced, so each middle word is placed exactly once.
			for(int i = 1, j = length - 2; i <= j; )
			{
				if(start.length() < end.length())
				{
					start.append(" ");
					start.append(addresses[i]);
					i++;
				}
				else
				{
					end.insert(0, addresses[j] + " ");
					j--;
				}
			}

			address = start.toString() + "\n" + end.toString();
		}
		return address;
	}

	private String getWrappedString(@StringRes int id) {
		String textToWrap = getActivity().getString(id);
		return wrapAddress(textToWrap);
	}

	public void readTripId(@Observes OnCreateEvent event) {
		try {
			// The id comes from the arguments or saved state; a missing key becomes a
			// RuntimeException, so the screen can't run without a trip.
			tripId = getLongArgument("JourneyActivity.tripId", event.getSavedInstanceState());
		} catch (KeyNotFoundException e) {
			throw new RuntimeException("Error while retrieving trip id", e);
		}
	}
	//------------------------------------------------------------------------------------------------------------------
	// Command interface
	//------------------------------------------------------------------------------------------------------------------

	public long getTripId() {
		return tripId;
	}

	public boolean isRouteLoaded() {
		return routeLoaded;
	}

	private void loadWaypoints() {
		// Waypoints are matched by tripId as a string.
		List<Waypoint> wayPoints = DatabaseHelper.create(getActivity(), Waypoint.class).find("tripId = ?", new String[]{String.valueOf(tripId)});
		getModel().showWaypoints(wayPoints);
	}

	public void confirmDelete() {
		// A missing trip finishes the activity with result 2 without calling the API.
		Trip trip = Trip.get(getActivity(), tripId);
		if (trip != null) {
			apiService.deleteTrip(trip);
		} else {
			Timber.e("Could not find trip with id %d, deletion cancelled", tripId);
			getActivity().setResult(2);
			getActivity().finish();
		}
	}

	private void deleteTrip() {
		// Runs from submit once a DELETE_TRIP result arrives.
		DataCache.removeTripById(tripId);
		getActivity().setResult(Activity.RESULT_FIRST_USER);
		getActivity().finish();
	}
	
	public void exportTrip() {
		// Exports only this trip.
		apiService.sendTrips(new long[]{tripId});
	}

	public String getUserEmail() {
		String userEmail;
		try {
			// The first UserData row is taken as the logged-in user; a database failure yields the
			// not-available string instead.
			UserData loggedInUser = DatabaseHelper.create(getActivity(), UserData.class).first();
			userEmail = loggedInUser.getEmail();
		} catch (DatabaseException e) {
			Timber.e(e, "Could not find the data for the current user");
			userEmail = getActivity().getString(R.string.not_available);
		}
		return userEmail;
	}
}
