/*
 * Fills a settings screen from tour data. It sets the header, then inserts one radio-style item
 * per user vehicle before the add-vehicle row, with the first one checked. The vehicle with the
 * fixed tour VIN is tinted blue and shown with animation. With exactly one vehicle, the name and
 * registration rows are filled from that VIN's attributes. Otherwise the vehicle-specific rows are
 * hidden.
 */
package com.cyvovel.tf2.app.view.fragment;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.TourData;
import com.prireto.jaguar.app.models.Vehicle;
import com.prireto.jaguar.app.models.VehicleAttributes;
import com.prireto.jaguar.widget.view.SettingsContainer;
import com.prireto.jaguar.widget.view.SettingsItem;

import java.util.Collection;
import java.util.Locale;

import roboguice.inject.InjectView;

public class SettingsFragment extends Fragment {

	@InjectView(R.id.vehicle_settings_ferry_mode)
	SettingsItem ferryMode;

	@InjectView(R.id.vehicle_settings_service_mode)
	SettingsItem serviceMode;

	@InjectView(R.id.vehicle_settings_journeys)
	SettingsItem journeys;

	@InjectView(R.id.vehicle_settings_wakeup)
	SettingsItem wakeup;

	@InjectView(R.id.vehicle_settings_subscriptions)
	SettingsItem subscriptions;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout params are not taken from the
		// container.
		return inflater.inflate(R.layout.activity_settings_main, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		view.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
		Collection<Vehicle> vehicles = TourData.getUserVehicles(getActivity());

		((TextView) view.findViewById(R.id.header_title)).setText(R.string.settings);
		((ImageView) view.findViewById(R.id.header_icon)).setImageResource(R.drawable.header_settings);
		((ImageView) view.findViewById(R.id.header_back)).setImageResource(R.drawable.left_nav_arrow);

		// Only the first vehicle in iteration order starts checked, because the flag is cleared
		// after the first item.
		boolean istrue = true;

		for (Vehicle v : vehicles) {
			VehicleAttributes va = TourData.getVehicleAttributesForVin(getActivity(), v.vin);
			SettingsItem item = new SettingsItem(getActivity());
			item.setChecked(istrue);
			istrue = false;
			item.setRadio(true);
			// The radio is shown, but taps on it are turned off.
			item.getRadio().setClickable(false);
			item.setUseSpecialFont(true);
			((SettingsContainer) view.findViewById(R.id.settings_items_container))
					.insertViewBefore(item, R.id.settings_add_vehicle);

			// mutate() gives this item its own drawable state, so the tint below does not carry
			// over to other items that use the same resource.
			Drawable d = getResources().getDrawable(R.drawable.settings_vehicle).mutate();

			// The fixed tour VIN gets a blue MULTIPLY tint and animated text (true). Any other
			// vehicle has the filter cleared and passes false.
			if (v.vin.equals("VIN00000000000001")) {
				d.setColorFilter(getResources().getColor(R.color.settings_sub_text_blue), PorterDuff.Mode.MULTIPLY);
				item.setIcon(d);
				// Without attributes, the title falls back to the raw VIN and the description to
				// not_available. Names are uppercased with Locale.US, so the result does not
				// depend on the device locale.
				item.setTitleAnimated(va == null ? v.vin : va.getVehicleName().toUpperCase(Locale.US), true);
				item.setDescriptionAnimated(va == null ? getString(R.string.not_available) : va.nickname, true);
			} else {
				d.clearColorFilter();
				item.setIcon(d);
				item.setTitleAnimated(va == null ? v.vin : va.getVehicleName().toUpperCase(Locale.US), false);
				item.setDescriptionAnimated(va == null ? getString(R.string.not_available) : va.nickname, false);
			}
		}

		int visibility = View.VISIBLE;

		if (vehicles.size() == 1) {
			// The attributes come from the fixed tour VIN, not from the one listed vehicle.
			VehicleAttributes vehicleAttributes = TourData.getVehicleAttributesForVin(getActivity(), "VIN00000000000001");

			((SettingsItem) view.findViewById(R.id.vehicle_settings_vehicle_name)).setDescriptionAnimated(
					vehicleAttributes.getVehicleName(), true);

			((SettingsItem) view.findViewById(R.id.vehicle_settings_registration_number)).setDescriptionAnimated(
					vehicleAttributes.registrationNumber, true);

		} else {
			// Zero or several vehicles: the service, journeys and ferry rows are removed from
			// layout, and the four rows below are hidden too.
			view.findViewById(R.id.vehicle_settings_service_mode).setVisibility(View.GONE);
			view.findViewById(R.id.vehicle_settings_journeys).setVisibility(View.GONE);
			view.findViewById(R.id.vehicle_settings_ferry_mode).setVisibility(View.GONE);
			visibility = View.GONE;
		}

		// Example: one vehicle gives VISIBLE for these four rows, two vehicles give GONE.
		view.findViewById(R.id.vehicle_settings_registration_number).setVisibility(visibility);
		view.findViewById(R.id.vehicle_settings_vehicle_name).setVisibility(visibility);
		view.findViewById(R.id.vehicle_settings_wakeup).setVisibility(visibility);
		view.findViewById(R.id.vehicle_settings_subscriptions).setVisibility(visibility);
	}

}
