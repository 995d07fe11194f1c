/*
 * Shows one vehicle position on a map, read from latitude and longitude intent extras once the map
 * reports it is initialised, and sets the header title at the same time. Each Activity lifecycle
 * step is forwarded to the map controller, which onCreate creates and every later callback uses.
 * There is no presenter, and a showProgress call ends the activity.
 */
package com.prireto.jaguar.app.views;

import android.location.Location;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.presenters.NavigationPresenter;
import com.prireto.jaguar.app.services.JLRAnalytics;
import com.prireto.jaguar.app.views.contracts.VehicleLocationView;
import com.cyvovel.map.AmapLocationMap;
import com.cyvovel.map.MapHostPresenter;

import app.map.InitCallback;

import roboguice.inject.ContentView;
import roboguice.inject.ContextSingleton;

@ContentView(R.layout.activity_vehicle_location)
@ContextSingleton
public class VehicleLocationActivity extends NavigationActivity implements VehicleLocationView {

    /**
     * Intent keys the caller fills; a missing latitude or longitude reads as 0.
     */
    public static final String latitudeExtra = "latitude";
    public static final String longitudeExtra = "longitude";
    public static final String nameExtra = "name";
    @Inject
    private JLRAnalytics analytics;

    private MapHostPresenter mapController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics.trackPage(JLRAnalytics.PageName.VEHICLE_LOCATION);
        mapController = new AmapLocationMap(this, false, true);
        // Location and title are applied in the callback, only after the map has initialised, not
        // directly in onCreate.
        mapController.onCreateView(savedInstanceState, (RelativeLayout)findViewById(R.id.vehicle_location_map), new InitCallback() {
            @Override public void onInitialized() {
                Double lat = getIntent().getDoubleExtra(latitudeExtra, 0D);
                Double lng = getIntent().getDoubleExtra(longitudeExtra, 0D);
                Location location = new Location("");
                location.setLatitude(lat);
                location.setLongitude(lng);
                mapController.showLocation(location, null);
                ((TextView)findViewById(R.id.header_title)).setText(getResources().getString(R.string.vehicle_status_vehicle_location));
            }
        });

        // Called straight after onCreateView, without waiting for the init callback.
        mapController.updateLanguage();
    }

    @Override
    protected void onPause() {
        // Each forwarded lifecycle step calls the map before super.
        mapController.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapController.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mapController.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        mapController.onLowMemory();
        super.onLowMemory();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        mapController.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * No presenter backs this screen.
     */
    @Override
    public NavigationPresenter<?> getPresenter() {
        return null;
    }

    /**
     * A progress request closes the screen instead of showing progress.
     */
    @Override
    public void showProgress() {
        finish();
    }

}
