/*
 * Shows a distance and travel time, or a single status message, beside a small map preview.
 * attachMap loads a lite-mode map, and its GoogleMap arrives on getMapReadySubject;
 * showVehicleOnMap then draws the vehicle on that map. The show methods switch between the time
 * and distance pair and the message line. setView picks compact or large text and also sets the
 * flag that setStyledText reads, so call it before the show methods to get matching unit sizes.
 */
package com.prireto.jaguar.feature.location;

import android.app.FragmentManager;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.AppFlags;
import com.prireto.jaguar.feature.location.marker.VehicleMarker;
import com.prireto.jaguar.widget.JlrTextView;
import com.prireto.jaguar.widget.TextSpanBuilder;

import jlr.sharedlib.model.CurrentVehicle;

import rx.Observable;

public class LocationView extends FrameLayout implements OnMapReadyCallback {

	/**
	 * A PublishSubject gives the map only to subscribers present when onMapReady fires; nothing is
	 * replayed.
	 */
	private final rx.subjects.PublishSubject<GoogleMap> mapReadySubject = rx.subjects.PublishSubject.create();
	@Bind(R.id.location_textview_distance) TextView distanceTextView;
	@Bind(R.id.location_textview_time) TextView timeTextView;
	@Bind(R.id.location_textview_message) TextView locationMessageTextView;
	@Bind(R.id.location_viewgroup_container) ViewGroup containerViewGroup;
	@Bind(R.id.location_view_click) View clickView;
	private boolean large;

	public LocationView(Context context) {
		this(context, null, 0);
	}

	public LocationView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflate(context, R.layout.location, this);
		ButterKnife.bind(this);
		// INVISIBLE keeps the time's layout space, while GONE takes the message out of the layout
		// entirely.
		timeTextView.setVisibility(INVISIBLE);
		locationMessageTextView.setVisibility(GONE);
	}

	// Styles the part of the text that follows the first space.
	private void setStyledText(TextView view, String distance) {
		// Text from the first space on gets the small light gray span, 18sp when large and 13sp
		// otherwise; for "12 km" the span is " km". The text needs a space, because indexOf gives
		// -1 otherwise and substring(-1) throws.
		view.setText(TextSpanBuilder.create(distance, distance.substring(distance.indexOf(" ")))
				.textSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, large ? 18 : 13, getResources().getDisplayMetrics()))
				.typeface(JlrTextView.getTypeface(getContext(), "light"))
				.textColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.grayish))
				.build());
	}

	public Observable<GoogleMap> getMapReadySubject() {
		return mapReadySubject;
	}

	private void showMessage(int string) {
		timeTextView.setVisibility(INVISIBLE);
		distanceTextView.setVisibility(INVISIBLE);
		locationMessageTextView.setText(string);
		locationMessageTextView.setVisibility(VISIBLE);
	}

	private void showTimeAndDistance() {
		timeTextView.setVisibility(VISIBLE);
		distanceTextView.setVisibility(VISIBLE);
		locationMessageTextView.setVisibility(GONE);
	}

	public void showTimeMinutes(int minutes) {
		showTimeAndDistance();
		setStyledText(timeTextView, getResources().getString(R.string.watch_location_time_minutes, minutes));
	}

	public void attachMap(FragmentManager fragmentManager) {

		// Lite mode gives a non-interactive map. getMapAsync routes the map to onMapReady, and the
		// fragment replaces anything in location_map_container.
		MapFragment mapFragment = MapFragment.newInstance(
				new GoogleMapOptions()
						.liteMode(true));

		mapFragment.getMapAsync(this);

		fragmentManager.beginTransaction()
				.replace(R.id.location_map_container, mapFragment)
				.commit();

	}

	@Override public void onMapReady(GoogleMap googleMap) {
		mapReadySubject.onNext(googleMap);
	}

	public void showDistance(String distance, boolean kmUnits) {
		showTimeAndDistance();
		setStyledText(distanceTextView, getResources().getString(kmUnits
				? R.string.watch_location_distance_kilometres
				: R.string.watch_location_distance_miles, distance));
	}

	public void showVehicleOnMap(CurrentVehicle vehicle, GoogleMap gmaps) {
		VehicleMarker.addToMap(vehicle, gmaps, getContext());
	}

	public Observable<Void> getClicks() {
		return com.jakewharton.rxbinding.view.RxView.clicks(clickView);
	}

	public void showNotAvailable() {
		showTimeAndDistance();
		// The leading space makes indexOf return 0, so the whole not-available text takes the
		// styled span.
		setStyledText(timeTextView, " " + getResources().getString(R.string.watch_location_na));
	}

	public void showLocationUnknown() {
		showMessage(R.string.watch_location_user_location_unknown);
	}

	public void showCalculatingDistance() {
		showMessage(R.string.watch_location_calculating_distance);
	}

	public void setView(boolean large) {
		this.large = large;

		int textSize, padding;
		// Compact mode uses 30sp numbers, a 12sp message and 10sp padding on every side but the
		// bottom, which is 20px at a scaled density of 2. Large mode sets only the numbers, 40sp
		// on large displays and 38sp otherwise, and keeps the message size and padding as they
		// were.
		if (!large) {
			textSize = 30;
			padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics());
			locationMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			containerViewGroup.setPadding(padding, padding, padding, 0);
		} else {
			textSize = AppFlags.isLargeDisplay ? 40 : 38;
		}
		distanceTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
	}
}
