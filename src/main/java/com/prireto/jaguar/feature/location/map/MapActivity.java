/*
 * Full-screen map activity that shows the current vehicle's position. It hands itself to its
 * presenter as the view contract and exposes resumeSignal and mapSubject as observables. A caller
 * can wait for a resume, call showMap to load an interactive map, wait for the GoogleMap on
 * mapSubject and then pass it to showVehicleOnMap. A long press on the map opens the dismiss
 * overlay, and the navigate methods leave for the signed-out or stolen-vehicle screens.
 */
package com.prireto.jaguar.feature.location.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.DismissOverlayView;

import butterknife.Bind;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.feature.location.marker.VehicleMarker;
import com.prireto.jaguar.feature.notsignedin.NotSignedInActivity;
import com.prireto.jaguar.feature.stolenvehicle.StolenVehicleActivity;
import com.prireto.jaguar.util.BaseViewContract;
import com.prireto.jaguar.util.DeviceInfo;
import com.prireto.jaguar.util.TermsLifecycleCallbacks;

import jlr.sharedlib.model.CurrentVehicle;

public class MapActivity extends DeviceInfo implements GoogleMap.OnMapLongClickListener, OnMapReadyCallback, ShowEndAction.PinSuccessAction {

	/**
	 * Both subjects are PublishSubjects, so only observers subscribed at the moment of emission
	 * see a resume or the map; nothing is replayed.
	 */
	private final rx.subjects.PublishSubject<Void> resumeSignal = rx.subjects.PublishSubject.create();
	private final rx.subjects.PublishSubject<GoogleMap> mapSubject = rx.subjects.PublishSubject.create();
	@Bind(R.id.map_dismissoverlayview)DismissOverlayView dismissOverlayView;
	private final ShowEndAction presenter;

	public MapActivity() {
		// The default path takes the presenter from MapPresenterProvider; the other constructor
		// accepts any ShowEndAction.
		this(MapPresenterProvider.get());
	}

	public MapActivity(ShowEndAction presenter) {
		this.presenter = presenter;
	}

	@Override protected int getLayoutId() {
		return R.layout.activity_map;
	}

	@Override protected TermsLifecycleCallbacks<ShowEndAction.PinSuccessAction> createPresenter() {
		return presenter;
	}

	@Override protected BaseViewContract getViewContract() {
		return getOsVersion();
	}

	protected ShowEndAction.PinSuccessAction getOsVersion() {
		return this;
	}

	@Override public void navigateToNotSignedIn() {
		NotSignedInActivity.start(this);
		// finish takes this screen off the back stack, so going back does not return to the map.
		finish();
	}

	@Override public void navigateToStolenVehicle() {
		StolenVehicleActivity.start(this);
		finish();
	}

	@Override public rx.Observable<Void> getResumeSignal() {
		return resumeSignal;
	}

	@Override public rx.Observable<GoogleMap> getMapSubject() {
		return mapSubject;
	}

	@Override public void showMap() {
		MapFragment
				mapFragment = MapFragment.newInstance();
		mapFragment.getMapAsync(this);
		getFragmentManager().beginTransaction()
				.replace(R.id.map_container, mapFragment)
				.commit();
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// dismissOverlayView is used right after super.onCreate, so it must already be bound by
		// then.
		dismissOverlayView.setIntroText(R.string.watch_location_map_exit_screen);
		dismissOverlayView.showIntroIfNecessary();
	}

	@Override protected void onResume() {
		super.onResume();
		// Emits null because the signal carries no value, only the moment of each resume,
		// including the first one after onCreate.
		resumeSignal.onNext(null);
	}

	public static void start(Context from) {
		from.startActivity(new Intent(from, MapActivity.class));
	}

	@Override public void onMapLongClick(LatLng centerPosition) {
		dismissOverlayView.show();
	}

	@Override public void onMapReady(GoogleMap googleMap) {
		mapSubject.onNext(googleMap);
	}

	@Override public void showVehicleOnMap(CurrentVehicle vehicle, GoogleMap googleMap) {
		// This listener is what makes a long press show the dismiss overlay, which gives the user
		// a way off the map.
		googleMap.setOnMapLongClickListener(this);
		VehicleMarker.addToMap(vehicle, googleMap, this);
		googleMap.getUiSettings().setZoomControlsEnabled(true);
		googleMap.setMyLocationEnabled(true);
		googleMap.getUiSettings().setCompassEnabled(true);
	}
}
