/*
 * Shows a tour vehicle-status screen built from fixed and tour data. It sets weather icon 6 at 17
 * degrees and a map that shows the tour vehicle position once initialized. It fills fuel, range
 * and odometer in the user's preferred units, sets the security text, adds a last-updated message
 * two minutes in the past, and shows a street name from DemoData. The map helper is created in
 * onAttach and receives the fragment's lifecycle callbacks.
 */
package com.cyvovel.tf2.app.view.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.DemoData;
import com.prireto.jaguar.app.models.TourData;
import com.prireto.jaguar.app.models.VehicleAttributes;
import com.prireto.jaguar.app.models.VehiclePosition;
import com.prireto.jaguar.app.models.VehicleStatus;
import com.prireto.jaguar.util.DateUtils2;
import com.prireto.jaguar.widget.view.VehicleConsumptionView;
import com.cyvovel.map.AmapLocationMap;
import com.cyvovel.map.MapHostPresenter;
import com.cyvovel.tf2.app.view.widget.VehicleStatusElement;

import java.util.Date;

import app.map.InitCallback;

public class VehicleStatusFragment extends Fragment {

	private MapHostPresenter mapHelper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_vehicle_status, null);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Created in onAttach so it exists before onViewCreated calls onCreateView on it and
		// before any lifecycle call is forwarded.
		mapHelper = new AmapLocationMap(getActivity(), true, false);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		TextView tempText = (TextView) v.findViewById(R.id.vehicle_status_temperature);
		ImageView wethImage = (ImageView) v.findViewById(R.id.vehicle_status_weather);
		ProgressBar weatherUpdate = (ProgressBar) v.findViewById(R.id.vehicle_status_weather_update);

		int i = 6;

		Resources resources = getResources();
		// Package and type come from a known weather drawable, so getIdentifier can resolve a
		// sibling resource by name.
		String packageName = resources.getResourcePackageName(R.drawable.weather_01);
		String type = resources.getResourceTypeName(R.drawable.weather_01);

		Float temp = 17f;
		// With i = 6 the name built is "weather_06". The "0" pads a one-digit index to two digits.
		int resourceId = resources.getIdentifier("weather_" + "0" + i, type, packageName);

		// The temperature is passed as the format argument of the string resource.
		tempText.setText(getResources().getString(R.string.vehicle_status_temperature, temp));
		wethImage.setImageResource(resourceId);

		tempText.setVisibility(View.VISIBLE);
		wethImage.setVisibility(View.VISIBLE);
		// The values are ready at once, so the update spinner is hidden.
		weatherUpdate.setVisibility(View.INVISIBLE);

		// The location is shown only once the map reports it is initialized. A null position
		// leaves the map without a location.
		mapHelper.onCreateView(savedInstanceState, (RelativeLayout) v.findViewById(R.id.vehicle_status_map),
				new InitCallback() {
					@Override
					public void onInitialized() {
						VehiclePosition vp = TourData.getVehiclePosition(getActivity());
						if (vp != null) {
							mapHelper.showLocation(vp.getLocation(), null);
						}
					}
				});
		mapHelper.updateLanguage();

		VehicleStatus vs = TourData.getVehicleStatus(getActivity());
		VehicleAttributes va = TourData.getVehicleAttributesForVin(getActivity(), "VIN00000000000001");
		showVehicleStatus(vs, va, v);
		showStreetName(v);
	}

	@Override
	public void onResume() {
		// Each lifecycle call is forwarded to the map helper. Resume, pause, low memory and
		// destroy reach it before super.
		mapHelper.onResume();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		mapHelper.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		mapHelper.onPause();
		super.onPause();
	}

	@Override
	public void onLowMemory() {
		mapHelper.onLowMemory();
		super.onLowMemory();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Map state goes into the same bundle, after the fragment's own state.
		mapHelper.onSaveInstanceState(outState);
	}

	private void showVehicleStatus(VehicleStatus vs, VehicleAttributes attrs, View v) {
		// Only the exact string "Metric" selects kilometres. Any other value, including null,
		// gives miles.
		boolean isMetric = "Metric".equals(TourData.getUserData(this.getActivity()).contact.userPreferences.unitsOfMeasurement);

		VehicleConsumptionView consumptionView = (VehicleConsumptionView) v.findViewById(R.id.vehicle_consumption_view);
		// Reset first so no earlier values remain before fuel, range and odometer are set.
		consumptionView.reset();
		consumptionView.setFuelLevel(vs.getFuelLevel());
		consumptionView.setVehicleRange(getRangeText(vs, isMetric));
		consumptionView.setOdometer(getOdometerText(vs, isMetric));

		VehicleStatusElement garage = (VehicleStatusElement) v.findViewById(R.id.vehicle_status_security);

		// Four windows are assumed when no vehicle attributes are known
		boolean securityIssue = vs.anyWindowsOpen(attrs != null ? attrs.getNumberOfWindows() : 4);

		int res;

		// Only the text depends on open windows. The icon is the unlocked one either way.
		if (securityIssue) {
			res = R.string.security_unlocked_window_open;
		} else {
			res = R.string.security_status_unlocked;
		}

		garage.setText(getResources().getString(res));
		garage.setIcon(R.drawable.vehicle_unlocked_icon);

		// Show the last update as two minutes ago
		Date now = new Date();
		now.setTime(now.getTime() - 120 * 1000);
		((TextView) v.findViewById(R.id.remote_climate_status)).setText(DateUtils2.lastUpdatedMessage(getActivity()
				.getResources(), now));

		// Clears the updating state once text and icon are in place.
		garage.setStateUpdating(false);
	}

	/**
	 * Formats range with the km or miles string resource, using the matching getter of the status.
	 */
	private String getRangeText(VehicleStatus vs, boolean isMetric) {
		return isMetric ? getResources().getString(R.string.vehicle_status_km, vs.getRangeInKm()) : getResources()
				.getString(R.string.vehicle_status_miles, vs.getRangeInMiles());
	}

	private String getOdometerText(VehicleStatus vs, boolean isMetric) {
		return isMetric ? getResources().getString(R.string.vehicle_status_km, vs.getOdometerInKm()) : getResources()
				.getString(R.string.vehicle_status_miles, vs.getOdometerInMiles());
	}

	private void showStreetName(View v) {
		// The street name comes from the shared DemoData instance, not from the vehicle position.
		DemoData dd = DemoData.getInstance(getActivity());
		((TextView) v.findViewById(R.id.vehicle_status_street_name)).setText(dd.vehicleAddress);
	}
}
