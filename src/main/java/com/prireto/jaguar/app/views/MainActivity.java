/*
 * Runs the app's main screen: a swipeable pager of up to five sections, each titled from a string
 * resource, with confirmation, note and terms panels laid over it. The injected presenter and the
 * default EventBus drive the screen. updateCapabilities, setLoading and setButtonsState change the
 * page flags, null out cached fragments and call notifyDataSetChanged; SectionsPagerAdapter then
 * maps visible positions to fixed sections, and getItemPosition decides which pages to rebuild.
 * The activity's callbacks and the adapter share the fragment fields, so setting one to null is
 * how a page is forced to be recreated. Location fixes are collected between onStart and onStop
 * and posted to the bus, while pushed service results arrive through onNewIntent and are reposted
 * as bus events.
 */
package com.prireto.jaguar.app.views;

import com.storage.db.DatabaseHelper;
import de.greenrobot.event.EventBus;
import android.Manifest;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.AppConfig;
import com.prireto.jaguar.app.BrandCheck;
import com.prireto.jaguar.app.JLRApplication;
import com.prireto.jaguar.app.PlayServicesChecker;
import com.prireto.jaguar.app.PushRegistrationStore;
import com.prireto.jaguar.app.models.EngineType;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.ServiceStatus;
import com.prireto.jaguar.app.models.Trip;
import com.prireto.jaguar.app.models.TripGroup;
import com.prireto.jaguar.app.models.VehicleAttributes;
import com.prireto.jaguar.app.models.VehicleStatus;
import com.prireto.jaguar.app.models.interfaces.IAlert;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.app.presenters.MainPresenter;
import com.prireto.jaguar.app.presenters.NavigationPresenter;
import com.prireto.jaguar.app.services.JLRAnalytics;
import com.prireto.jaguar.app.views.contracts.TripsView;
import com.prireto.jaguar.util.DataCache;
import com.prireto.jaguar.widget.assistance.AssistanceFragment;
import com.prireto.jaguar.widget.assistance.BaseAssistanceFragment;
import com.prireto.jaguar.widget.assistance.JourneysFragment;
import com.prireto.jaguar.widget.assistance.RemoteClimateFragment;
import com.prireto.jaguar.widget.assistance.RemoteSeatFoldFragment;
import com.prireto.jaguar.widget.assistance.RemoteSeatFoldFragment2;
import com.prireto.jaguar.widget.assistance.VehicleStatusFragment;
import com.prireto.jaguar.widget.view.BlockableViewPager;
import com.prireto.jaguar.widget.view.CustomPagerTitleStrip;
import com.prireto.jaguar.widget.view.TermsAndConditionsPanel;
import com.karumi.dexter.PermissionToken;
import com.cyvovel.service.VehicleDataCache;
import com.cyvovel.tf2.app.error.CapabilityMapper;
import com.cyvovel.tf2.app.error.ServiceErrorPresenter;
import com.cyvovel.tf2.app.notify.NotificationListener;
import com.cyvovel.tf2.app.vehicle.ErrorEvent;
import com.cyvovel.tf2.app.vehicle.VehiclePair;
import com.cyvovel.tf2.app.view.CapabilitiesListener;
import com.cyvovel.tf2.app.view.widget.NotePanel;
import com.cyvovel.tf2.app.viewmodel.VehicleCapabilities;
import com.cyvovel.tf2.events.OperationRequest;
import com.cyvovel.tf2.events.Position;
import com.cyvovel.tf2.events.ServiceStatusCache;
import com.cyvovel.tf2.events.VehicleServicePair;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.RoboGuice;
import roboguice.inject.ContentView;
import roboguice.inject.ContextSingleton;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_main)
@ContextSingleton
public class MainActivity extends NavigationActivity implements TripsView, CapabilitiesListener, NotificationListener {
    /**
     * Both providers are registered with a minimum interval of 10 000 ms and a minimum distance of
     * 10 m between updates.
     */
    private static final long MIN_TIME_MS = 10_000;
    private static final float MIN_DISTANCE_M = 10;
    /**
     * Static, so one listener instance outlives any single activity, and stopLocationUpdates can
     * remove what an earlier requestUpdatesFor registered; each fix is passed unchanged to
     * publishLocation.
     */
    private static final LocationListener networkLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            publishLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };
    /**
     * Kept apart from the network listener so each provider's registration can be added and
     * removed on its own; requestUpdatesFor chooses this one only when the provider name is
     * exactly "gps".
     */
    private static final LocationListener gpsLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            publishLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };
    // activity request codes
    public static final int REQUEST_JOURNEY = 1;
    /**
     * onActivityResult acts on REQUEST_JOURNEY and REQUEST_MAIN_SETTINGS; the other three codes
     * are passed to startActivityForResult but get no handling in this class.
     */
    public static final int REQUEST_MAIN_SETTINGS = 2;
    public static final int REQUEST_JOURNEY_SETTINGS = 3;
    public static final int REQUEST_SECURITY = 4;
    public static final int REQUEST_VEHICLE_LOCATION = 5;

    // intent extras
    public static final String EXTRA_OUT_OF_APP_SERVICE_ID = "OUT_OF_APP_NOTIFICATION_SERVICE_ID";

    /**
     * Registered on the bus as a sticky subscriber only between onResume and onPause, and set to
     * null in onDestroy, so code that may run after destruction checks it first, as showMessage
     * and onPageSelected do.
     */
    @Inject
    MainPresenter journeyPresenter;

    @InjectView(R.id.pager_title_strip)
    CustomPagerTitleStrip titleStrip;

    /**
     * The indicator dots. onPageSelected highlights the child whose index equals the page
     * position. setLoading and setButtonsState hide children 3 and 4, so the number of visible
     * dots matches getCount: for example 3 dots when there is neither remote engine nor seat fold.
     */
    @InjectView(R.id.pager_title_indicator_layout)
    LinearLayout indicatorLayout;

    // Confirmation Panel
    @InjectView(R.id.confirmation_panel)
    ViewGroup confirmationPanel;
    @InjectView(R.id.confirmation_description)
    TextView confirmationDescription;
    @InjectView(R.id.confirmation_title)
    TextView confirmationTitle;
    @InjectView(R.id.journeys_overlay)
    View journeysOverlay;

    @InjectView(R.id.confirmation_confirm)
    TextView confirmationConfirm;
    @InjectView(R.id.confirmation_ok)
    TextView confirmationOk;
    @InjectView(R.id.confirmation_cancel)
    TextView confirmationCancel;

    /**
     * A different panel from confirmationPanel; showConfirmationPanel finds its child views and
     * sets its listeners again on every call.
     */
    @InjectView(R.id.confirm_panel)
    View confirmPanel;

    @InjectView(R.id.note_panel)
    NotePanel notePanel;

    @InjectView(R.id.terms_panel)
    TermsAndConditionsPanel termsPanel;

    @InjectView(R.id.update_panel)
    NotePanel updatePanel;

    /**
     * Created in onCreate and left null when onCreate finishes early because of the EXIT extra.
     */
    SectionsPagerAdapter pagerAdapter;

    BlockableViewPager viewPager;
    private final LocationManager locationManager = (LocationManager) JLRApplication.getAppInstance().getSystemService(Context.LOCATION_SERVICE);
    /**
     * Seat state as JSON. onLockRequested captures it, which also happens during saving;
     * onRestoreInstanceState restores it; onActivityResult applies it and then clears it.
     */
    private JSONObject seatsState;

    /**
     * setLoading sets this to whether the remote-engine flag changed on its latest call.
     */
    boolean pagesChanged = false;
    /**
     * hasRemoteEngine and hasRemoteSeatFold decide getCount and mapPosition, so changing either
     * one without dropping fragments and notifying the adapter leaves the pager out of step with
     * its sections.
     */
    private boolean hasRemoteEngine = false;
    private boolean hasRemoteSeatFold = false;
    private boolean hasSeatFoldState = false;
    /**
     * Chooses which seat fragment currentFragment returns for section 2; only updateCapabilities
     * sets it, and only when BrandCheck.isLandRover() is true.
     */
    private boolean vehicleTypeL405 = false;
    /**
     * Holds the last value passed to setRefreshing; showDetails hands it to SecurityActivity.
     */
    private boolean doorsLocked = false;

    /**
     * SectionsPagerAdapter.getItem creates the page fragments lazily and caches them here. Nulling
     * one makes getItem build a fresh instance. For the climate and seat-fold pages, a null field
     * also makes getItemPosition report the page as gone.
     */
    private VehicleStatusFragment statusFragment;
    private RemoteSeatFoldFragment2 seatFoldFragment;
    private RemoteClimateFragment climateFragment;
    private AssistanceFragment assistanceFragment;
    private JourneysFragment journeysFragment;
    private RemoteSeatFoldFragment seatStateFragment;
    /**
     * Maps each pager position to the fragment that the superclass actually attached, so onDestroy
     * can destroy every live page.
     */
    private SparseArray<Fragment> cachedFragments;

    private CapabilityMapper busSubscriber;
    private ErrorEvent dataHelper;
    private String vehicleName;

    private ServiceErrorPresenter alertPresenter;

    /**
     * The VIN seen by the previous call to dropPagesOfOtherVehicle; it starts as null.
     */
    private String lastVehicleVin;

    /**
     * Static so the static listeners can call it; the Position event is posted without the sticky
     * flag.
     */
    private static void publishLocation(Location location) {
        EventBus.getDefault().post(new Position(location));
    }

    /**
     * Returns true whenever the provider is enabled, before the permission result is known,
     * because the Dexter check answers through callbacks. Updates are registered only in
     * onPermissionGranted. If a Dexter request is already running, the check is skipped and an
     * error is logged, but the method still returns true.
     */
    private boolean requestUpdatesFor(final String provider) {
        boolean locationAvailable = false;
        if (locationManager.isProviderEnabled(provider)) {
            if (!com.karumi.dexter.Dexter.isRequestOngoing()) {
                com.karumi.dexter.Dexter.checkPermission(new com.karumi.dexter.listener.single.PermissionListener() {
                    @Override
                    public void onPermissionGranted(com.karumi.dexter.listener.PermissionGrantedResponse response) {
                        timber.log.Timber.d("requestLocationUpdates " + this);
                        // The provider named "gps" gets the GPS listener, and any other provider
                        // name gets the network listener.
                        locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, "gps".equals(provider) ? gpsLocationListener : networkLocationListener);
                    }

                    @Override
                    public void onPermissionDenied(com.karumi.dexter.listener.PermissionDeniedResponse response) {
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(com.karumi.dexter.listener.PermissionRequest permission, PermissionToken token) {
                        // Moves straight on to the system request instead of stopping at the
                        // rationale step.
                        token.continuePermissionRequest();
                    }
                }, Manifest.permission.ACCESS_FINE_LOCATION);
            } else {
                timber.log.Timber.e("Dexter permissions request is ongoing! This is memory leak. See https://github.com/Karumi/Dexter/issues/197");
            }
            locationAvailable = true;
        }
        return locationAvailable;
    }

    /**
     * Earlier registrations are removed first, so repeated onStart calls never stack listeners.
     * Because && short-circuits, the network provider is requested only when GPS is disabled. When
     * either provider is enabled, the last known fix from the best enabled provider is published
     * at once, so subscribers have a position before the first update arrives.
     */
    private void startLocationUpdates() {
        timber.log.Timber.d("startLocationUpdates locationListenerGPS:" + gpsLocationListener + " locationListenerNetwork:" + networkLocationListener);
        stopLocationUpdates();

        if (!requestUpdatesFor("gps") && !requestUpdatesFor("network")) {
            timber.log.Timber.e("No available providers!");
        } else {
            // An empty Criteria with enabledOnly set to true lets any enabled provider be
            // returned; null means no provider qualifies.
            final String provider = locationManager.getBestProvider(new Criteria(), true);
            if (provider != null) {
                if (!com.karumi.dexter.Dexter.isRequestOngoing()) {
                    com.karumi.dexter.Dexter.checkPermission(new com.karumi.dexter.listener.single.PermissionListener() {
                        @Override
                        public void onPermissionGranted(com.karumi.dexter.listener.PermissionGrantedResponse response) {
                            Location bestLocation = locationManager.getLastKnownLocation(provider);
                            if (bestLocation != null) {
                                publishLocation(bestLocation); // initial position
                            }
                        }

                        @Override
                        public void onPermissionDenied(com.karumi.dexter.listener.PermissionDeniedResponse response) {
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(com.karumi.dexter.listener.PermissionRequest permission, PermissionToken token) {
                            token.continuePermissionRequest();
                        }
                    }, Manifest.permission.ACCESS_FINE_LOCATION);
                } else {
                    timber.log.Timber.e("Dexter permissions request is ongoing! This is memory leak. See https://github.com/Karumi/Dexter/issues/197");
                }
            } else {
                timber.log.Timber.e("Location Provider not found!");
            }
        }
    }

    private void stopLocationUpdates() {
        locationManager.removeUpdates(gpsLocationListener);
        locationManager.removeUpdates(networkLocationListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before the EXIT check, so the flag is recorded on both paths.
        setLoginWasFinished(getIntent().getBooleanExtra("LOGIN_ACTIVITY_FINISHED", false));
        // With the EXIT extra the screen closes at once and none of the fields below are set,
        // which is why onDestroy checks them for null.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
        } else {
            // Adapter that returns a fragment for each section of the ViewPager.
            pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
            cachedFragments = new SparseArray<>();

            viewPager = (BlockableViewPager) findViewById(R.id.pager);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(0, true);
            // Keeps every page in memory. At most five pages exist when BrandCheck.isLandRover()
            // is true and at most four otherwise, so a limit of one less than the maximum covers
            // all neighbours of any page.
            viewPager.setOffscreenPageLimit(BrandCheck.isLandRover() ? 4 : 3);

            // The first page is shown, so there is nothing to its left; onPageSelected updates
            // both arrows after that.
            findViewById(R.id.left_nav_arrow).setVisibility(View.INVISIBLE);

            titleStrip.setPager(viewPager);
            titleStrip.setOnPageChangeListener(pageChangeListener);

            confirmationCancel.setOnClickListener(confirmationClickListener);
            confirmationOk.setOnClickListener(confirmationClickListener);

            notePanel.hide();
            termsPanel.hide();

            alertPresenter = new ServiceErrorPresenter(this, this, preferences);

            busSubscriber = new CapabilityMapper(this, this, preferences);
            // CapabilityMapper stays registered for the activity's whole life, until onDestroy,
            // whereas journeyPresenter follows onResume and onPause.
            EventBus.getDefault().register(busSubscriber);

            // The system does not deliver the launching intent to onNewIntent, so it is passed in
            // by hand to handle push and charging extras on first start.
            onNewIntent(getIntent());

            try {
                if (!PlayServicesChecker.isPlayServicesAvailable(JLRApplication.getAppInstance(), this)) {
                }
                if (!PushRegistrationStore.isRegistered(this)) {
                }
                PushRegistrationStore.isRegistered(this);

            } catch (Throwable t) {
                timber.log.Timber.e(t);
            }
        }
    }

    @Override
    protected void onDestroy() {
        stopLocationUpdates();
        // Destroy all cached pages explicitly before the activity goes away
        if (pagerAdapter != null && cachedFragments != null && viewPager != null) {
            // Positions never instantiated give null from cachedFragments. Each failure is logged
            // and the loop continues, so one broken page does not stop the rest from being
            // destroyed.
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment cached = cachedFragments.get(i);
                try {
                    pagerAdapter.destroyItem(viewPager, i, cached);
                } catch (Exception e) {
                    //don't care about failing things during finishing
                    timber.log.Timber.w("Unable to destroy " + cached);
                }
            }
        }

        if (notePanel != null) {
            notePanel.hide();
        }

        if (titleStrip != null) {
            titleStrip.setOnPageChangeListener(null);
        }
        if (confirmationCancel != null) {
            confirmationCancel.setOnClickListener(null);
        }

        if (confirmationOk != null) {
            confirmationOk.setOnClickListener(null);
        }

        // Dropped so that late presenter callbacks, which check journeysFragment, find nothing to
        // update.
        journeysFragment = null;

        if (busSubscriber != null) {
            EventBus.getDefault().unregister(busSubscriber);
        }
        // Unregistered again here in case it is still on the bus, then set to null so the
        // callbacks that check it skip their work.
        if (journeyPresenter != null) {
            EventBus.getDefault().unregister(journeyPresenter);
            journeyPresenter = null;
        }

        if (alertPresenter != null) {
            alertPresenter.unregister();
        }

        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
        super.onDestroy();
    }

    @Override
    public void openSettings() {
        startActivityForResult(new Intent(this, MainSettingsActivity.class), REQUEST_MAIN_SETTINGS);
    }

    @Override
    public void showList() {
        // Opens the charging screen. onNewIntent also calls this when the intent carries a true
        // boolean extra keyed by ChargingActivity's simple name.
        startActivity(ChargingActivity.createIntent(this));
    }

    @Override
    public void hideList() {
        // Opens the wake-up settings for the selected vehicle's VIN; getSelectedVehicle() must not
        // be null here.
        Intent intent = new Intent(this, WakeupSettingsActivity.class);
        intent.putExtra("SwitchSettingsActivity.vehicleVin", preferences.getSelectedVehicle().vin);
        startActivity(intent);
    }

    @Override
    public void showDetails() {
        Intent securityIntent = new Intent(MainActivity.this, SecurityActivity.class);
        securityIntent.putExtra("LOCK_UNLOCK", doorsLocked);
        startActivityForResult(securityIntent, REQUEST_SECURITY);
    }

    /**
     * Only RemoteSeatFoldFragment, which is returned when vehicleTypeL405 is set, produces JSON;
     * the other seat fragment gives null. Calling currentFragment may create the fragment as a
     * side effect.
     */
    private JSONObject buildSeatsState() {
        JSONObject res = null;
        final Fragment cur = currentFragment();
        if (cur instanceof RemoteSeatFoldFragment) {
            final RemoteSeatFoldFragment dsFragment = (RemoteSeatFoldFragment) cur;
            res = dsFragment.getSeatStatusJson();
        }
        return res;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Captures the seat state through onLockRequested so that the bundle carries it across a
        // restart.
        onLockRequested();

        timber.log.Timber.d("onSaveInstanceState:" + seatsState);
        if (seatsState != null) {
            // Stored as a string because Bundle has no JSONObject type; onRestoreInstanceState
            // parses it back.
            outState.putString("mSeatsStateForSave", seatsState.toString());
        } else {
            timber.log.Timber.w("Unable to save RISM state");
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A missing key gives null and leaves seatsState unchanged; JSON that cannot be parsed is
        // logged and ignored.
        String json = savedInstanceState.getString("mSeatsStateForSave");
        timber.log.Timber.d("onRestoreInstanceState:" + json);
        if (json != null) {
            try {
                seatsState = new JSONObject(json); //backup call to store last state for RISM
            } catch (JSONException e) {
                timber.log.Timber.w("Unable to restore RISM state");
            }
        }
    }

    @Override
    protected void onLockRequested() {
        super.onLockRequested();
        // Overwrites any earlier capture, with null as well when the current seat fragment is not
        // the one that produces JSON.
        seatsState = buildSeatsState(); //backup call to store last state for RISM
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 35) {
            // Gets the preferences from the injector rather than from the inherited preferences
            // field; the PIN goes to the climate page only if that page has been built.
            IPreferences pref = RoboGuice.getInjector(this).getInstance(IPreferences.class);
            if (getAdapter() != null) {
                getAdapter().sendPin(pref.getPin());
            }
        } else if (requestCode == 36) {
            IPreferences pref = RoboGuice.getInjector(this).getInstance(IPreferences.class);

            // For the vehicleTypeL405 case, the saved JSON is copied through toString so the
            // fragment gets its own object, applied with the PIN, and then cleared so it is
            // applied only once; it stays in place if the current fragment is a different type.
            // Other vehicles send the PIN through the seat-fold fragment.
            if (vehicleTypeL405) {
                timber.log.Timber.w("Run operation for RISM after doors lock");
                final Fragment cur = currentFragment();
                if (cur instanceof RemoteSeatFoldFragment) {
                    final RemoteSeatFoldFragment dsFragment = (RemoteSeatFoldFragment) cur;
                    if (seatsState != null) {
                        try {
                            dsFragment.applySeatStatus(new JSONObject(seatsState.toString()), preferences.getPin());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        seatsState = null;
                    }
                }
            } else {
                if (getLayoutManager() != null) {
                    getLayoutManager().sendCommand(pref.getPin());
                }
            }
        }
        // This is checked for every request code, not as an else branch. A null trips cache is
        // taken as a sign that the vehicle changed, so the journeys list reloads. The adapter is
        // notified in every case so that getItemPosition can rebuild pages for new capabilities.
        if (requestCode == REQUEST_MAIN_SETTINGS) {
            if (DataCache.getTrips() == null) {
                timber.log.Timber.d("Possible vehicle was changed, refresh Journeys list");
                if (journeysFragment != null && journeysFragment.isAdded()) {
                    journeysFragment.reloadTrips();
                }
            }
            pagerAdapter.notifyDataSetChanged();
        }
        if (requestCode == REQUEST_JOURNEY) {
            // Result code 1 also asks the presenter for a location before reloading. Result code 2
            // reloads only in demo mode.
            if (resultCode == 1) {
                timber.log.Timber.d("Trips were deleted, refresh Journeys list");
                journeyPresenter.requestLocation();
                if (journeysFragment != null && journeysFragment.isAdded()) {
                    journeysFragment.reloadTrips();
                }
            }
            if (resultCode == 2 && preferences.isDemoModeActive()) {
                if (journeysFragment != null && journeysFragment.isAdded()) {
                    journeysFragment.reloadTrips();
                }
            }
        }
    }

    @Override
    public void showCoordinates(Double latitude, Double longitude) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The intent targets only the package set here; when nothing handles it, startActivity
        // throws ActivityNotFoundException, which is logged.
        intent.setPackage("com.autonavi.minimap");

        // Locale.US keeps a dot in %f whatever the device language: latitude 31.2 becomes
        // dlat=31.200000, not 31,200000 as a comma-decimal locale would give.
        Uri uri = Uri.parse(String.format(Locale.US,
                "androidamap://route?"
                        + "sourceApplication=remote&"
                        + "dlat=%f&" // destination latitude
                        + "dlon=%f&" // destination longitude
                        + "dev=0&"
                        + "m=0&"
                        + "t=4&"
                        + "showType=1",
                latitude, longitude));
        intent.setData(uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            timber.log.Timber.e("Failed to start direction:" + e);
        }
    }

    @Override
    public void showLocation(double latitude, double longitude, String name) {
        Intent intent = new Intent(this, VehicleLocationActivity.class);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        intent.putExtra("name", name);
        startActivityForResult(intent, REQUEST_VEHICLE_LOCATION);
    }

    @Override
    public void showTrip(Trip trip) {
        Intent intent = new Intent(MainActivity.this, JourneyActivity.class);
        intent.putExtra("JourneyActivity.tripId", trip.id);
        // A result code of 1 or 2 from JourneyActivity triggers a reload in onActivityResult.
        startActivityForResult(intent, REQUEST_JOURNEY);
    }

    @Override
    public void showMap() {
        // The journey-log settings screen opens only when a vehicle is selected. The operation
        // type is sent as the enum ordinal, so the receiver must use the same enum order to read
        // it.
        String vin = preferences.getSelectedVehicleVin();
        if (vin != null) {
            Intent intent = new Intent(this, SwitchSettingsActivity.class);
            intent.putExtra("SwitchSettingsActivity.operationType", Operation.Type.JOURNEY_LOG.ordinal());
            intent.putExtra("SwitchSettingsActivity.vehicleVin", vin);
            startActivityForResult(intent, REQUEST_JOURNEY_SETTINGS);
        } else {
            timber.log.Timber.e("Unable to start journey settings, vehicle is not selected!");
        }
    }

    @Override
    public void onFragmentAttached(BaseAssistanceFragment fragment) {
    }

    @Override
    public void onFragmentViewCreated(BaseAssistanceFragment fragment) {
        // Identity checks against the cached fields: a fragment whose field has since been nulled,
        // after a capability or vehicle change, matches no branch and loads nothing.
        if (fragment == journeysFragment) {
            journeyPresenter.refreshVehicleStatus();
            journeyPresenter.updateJourneys();
        } else if (fragment == assistanceFragment) {
            journeyPresenter.updateContactState();
        } else if (fragment == climateFragment) {
            // nothing to load for this page
        } else if (fragment == seatFoldFragment) {
            // nothing to load for this page
        }
    }

    @Override
    protected void onStop() {
        // Clears pending callbacks, including the delayed hide posted by hideFilter, before the
        // screen stops.
        handler.removeCallbacksAndMessages(null);
        stopLocationUpdates();
        super.onStop();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Paired with stopLocationUpdates in onStop.
        startLocationUpdates();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with registerSticky in onResume.
        EventBus.getDefault().unregister(journeyPresenter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sticky registration delivers the latest sticky events, such as those posted by
        // onNewIntent, as soon as the presenter subscribes.
        EventBus.getDefault().registerSticky(journeyPresenter);

        // After a return from the background, vehicle data is reloaded and a service ID stored
        // while away is replayed through a synthetic intent. The preference is cleared before the
        // replay, so the same ID is not handled twice.
        if (backgrounded) {
            backgrounded = false;
            journeyPresenter.reloadVehicleData();

            if (preferences.getServiceIDFailedOnAppBackground() != null) {
                Intent pushIntent = new Intent();
                pushIntent.putExtra(EXTRA_OUT_OF_APP_SERVICE_ID, preferences.getServiceIDFailedOnAppBackground());
                preferences.setServiceIDFailedOnAppBackground(null);
                onNewIntent(pushIntent);
            }
        }
        // Must run before notifyDataSetChanged, so that a vehicle switch has already nulled the
        // fragments that getItemPosition checks.
        dropPagesOfOtherVehicle();

        viewPager.clearDisappearingChildren();
        pagerAdapter.notifyDataSetChanged();
        journeyPresenter.refreshVehicleStatus();
    }

    @Override
    public void setLoading(boolean hasRemoteEngine) {
        // The parameter is the remote-engine capability. Only a change drops the climate,
        // seat-fold, journeys and assistance fragments; statusFragment survives because section 0
        // always stays at position 0.
        pagesChanged = this.hasRemoteEngine != hasRemoteEngine;
        this.hasRemoteEngine = hasRemoteEngine;
        // The dot at child 3 shows only with a remote engine. Child 4 is hidden when
        // BrandCheck.isLandRover() is false, because getCount never gives those builds a fifth
        // page.
        indicatorLayout.getChildAt(3).setVisibility(hasRemoteEngine ? View.VISIBLE : View.GONE);
        if (!BrandCheck.isLandRover()) {
            indicatorLayout.getChildAt(4).setVisibility(View.GONE);
        }
        if (pagesChanged) {
            climateFragment = null;
            seatFoldFragment = null;
            assistanceFragment = null;
            journeysFragment = null;
            pagerAdapter.notifyDataSetChanged();
        }
        // In demo mode, an attached climate page's demo controller is given the selected vehicle
        // on every call.
        if (preferences.isDemoModeActive() && (climateFragment != null) && climateFragment.isAdded() && climateFragment.demoController != null) {
            climateFragment.demoController.onVehicleSelected(preferences.getSelectedVehicle());
        }
    }

    @Override
    public void showMessage(final String message, String description, boolean resetUI) {
        timber.log.Timber.w("showGenericError " + message + " desc:" + description + " resetUI:" + resetUI);
        // A message whose two parts are both empty is logged and not shown.
        if (TextUtils.isEmpty(message) && TextUtils.isEmpty(description)) {
            timber.log.Timber.e("Cannot show empty error message!");
        } else {
            // resetUI puts the climate page back in its done state, cancels a pending beep on the
            // status page and refreshes journeys before the base class shows the message.
            if (resetUI) {
                if (climateFragment != null && climateFragment.isAdded()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            climateFragment.showDone();
                        }
                    });
                }
                if (statusFragment != null && statusFragment.isAdded()) {
                    statusFragment.cancelPendingBeep();
                }
                if (journeyPresenter != null) {
                    journeyPresenter.updateJourneys();
                }
            } else {
                timber.log.Timber.w("Don't reset UI of fake error message!");
            }
            super.showMessage(message, description, resetUI);
        }
    }


    @Override
    public void setButtonsState(boolean hasRemoteSeatFold, boolean hasSeatFoldState) {
        // Acts when the status page is not created yet or is attached; a status page that exists
        // but is detached makes the call do nothing.
        if (statusFragment == null || statusFragment.isAdded()) {
            // With the hybrid seat-fold feature off, a hybrid vehicle in demo mode is treated as
            // having no remote seat fold, which also removes that page.
            if (AppConfig.HYBRID_SEAT_FOLD_MODE == com.feature.FeatureMode.OFF) {
                if (isHybridVehicle()) {
                    if (preferences.isDemoModeActive()) {
                        hasRemoteSeatFold = false;
                    }
                }
            }
            // This local shadows the field. A seat-fold change rebuilds all capability pages, as
            // setLoading does; a change only in the seat-fold-state flag drops just the seat-fold
            // fragment.
            boolean pagesChanged = this.hasRemoteSeatFold != hasRemoteSeatFold;
            this.hasRemoteSeatFold = hasRemoteSeatFold;

            View seatStateView = indicatorLayout.getChildAt(4);
            boolean seatStatePagesChanged = this.hasSeatFoldState != hasSeatFoldState;
            this.hasSeatFoldState = hasSeatFoldState;

            seatStateView.setVisibility(hasRemoteSeatFold ? View.VISIBLE : View.GONE);
            if (pagesChanged) {
                climateFragment = null;
                seatFoldFragment = null;
                assistanceFragment = null;
                journeysFragment = null;
                pagerAdapter.notifyDataSetChanged();
            } else if (seatStatePagesChanged) {
                seatFoldFragment = null;
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    private boolean isHybridVehicle() {
        // Null attributes count as not hybrid.
        VehicleAttributes va = VehicleDataCache.getInstance().getVehicleAttributes(getApplicationContext());
        return (va != null && EngineType.HYBRID_ELECTRIC_ENGINE == va.getEngineType());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Bundle intentExtras = intent.getExtras();
        if (intentExtras != null) {
            // The matching ServiceStatus row is acted on only when its vehicle matches the
            // selected VIN, ignoring case. Car-initiated services post a sticky
            // VehicleServicePair, but only if a VehicleStatus row exists for the VIN; other
            // services post a sticky OperationRequest and a plain ServiceStatusCache. Sticky posts
            // reach the presenter even if it registers later, in onResume. The row is deleted
            // whether or not it was handled, so a second lookup for the same ID finds nothing.
            if (intentExtras.containsKey(EXTRA_OUT_OF_APP_SERVICE_ID)) {
                timber.log.Timber.d("GCM OUT OF APP SERVICE CLICK START....");
                DatabaseHelper serviceStatusDao = DatabaseHelper.create(MainActivity.this, ServiceStatus.class);
                String customerServiceId = intentExtras.getString(EXTRA_OUT_OF_APP_SERVICE_ID);
                ServiceStatus ss = (ServiceStatus) DataCache.findFirst(serviceStatusDao, "customerServiceId = ?", new String[]{customerServiceId});
                DatabaseHelper vehicleStatusDao = DatabaseHelper.create(MainActivity.this, VehicleStatus.class);
                String vin = preferences.getSelectedVehicleVin();
                VehicleStatus vs = (VehicleStatus) DataCache.findFirst(vehicleStatusDao, "vin = ?", new String[]{vin});

                if (ss != null) {
                    if (vin != null && vin.equalsIgnoreCase(ss.getVehicleId())) {
                        timber.log.Timber.d("GCM OUT OF APP SERVICE CLICK -> SEND SERVICE EVENT");
                        if (ss.initiator != null && ss.initiator.equals("CAR")) {
                            //eventbus push with latest vehicle data and vehicle status
                            if (vs != null) {
                                EventBus.getDefault().postSticky(new VehicleServicePair(vs, ss));
                            }
                        } else {
                            EventBus.getDefault().postSticky(new OperationRequest(ss.getOperationType(), false));
                            EventBus.getDefault().post(new ServiceStatusCache(ss));
                        }
                    } else {
                        timber.log.Timber.w("Do not handle push for wrong vehicle! " + ss);
                    }
                }
                DataCache.deleteMatchingArgs(serviceStatusDao, "customerServiceId = ?", new String[]{customerServiceId});
            }
        }
        if (intent.getBooleanExtra(ChargingActivity.class.getSimpleName(), false)) {
            showList();
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // The passed flag is stored as the door-lock state, which showDetails forwards to
        // SecurityActivity.
        this.doorsLocked = refreshing; // to pass lock state to security screen to show proper security text
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void setVehicleName(@NonNull String vehicleName) {
        this.vehicleName = vehicleName;
        // getPageTitle uses vehicleName for section 0, so the strip is refreshed to pick up the
        // new title.
        titleStrip.refresh();
        if (statusFragment != null && statusFragment.isAdded()) {
            statusFragment.setLocationName(vehicleName);
        } else {
            timber.log.Timber.e(this + " Unable to setVehicleName mVehicleStatus is null");
        }
    }

    @Override
    public void showAlerts(List<IAlert> alerts) {
        if (statusFragment != null && statusFragment.isAdded()) {
            statusFragment.setAlerts(alerts);
        } else {
            timber.log.Timber.e(this + " Unable to setAlerts mVehicleStatus is null");
        }
    }

    @Override
    public void showAlert(IAlert alert) {
        Intent intent = new Intent(this, AlertActivity.class);
        intent.putExtra("AlertActivity.alert", alert);
        startActivity(intent);
    }

    @Override
    public void showError(String error) {
        if (journeysFragment != null && journeysFragment.isAdded()) {
            journeysFragment.setLastUpdated(error);
        } else {
            timber.log.Timber.e(this + " Unable to setJourneyLastUpdated mJourneys is null");
        }
    }

    @Override
    public void showTripGroups(List<TripGroup> value) {
        if (journeysFragment != null && journeysFragment.isAdded()) {
            journeysFragment.showTripGroups(value);
        } else {
            timber.log.Timber.e(this + " Unable to update Journeys list, fragment is not attached");
        }
    }

    @Override
    public void setEmptyState(boolean blocked) {
        viewPager.setBlocked(blocked);
    }

    @Override
    public void finishTripDeletion() {
        if (journeysFragment != null && journeysFragment.isAdded()) {
            journeysFragment.onDeleteFinished();
        } else {
            timber.log.Timber.e(this + " Unable to onTripDeletionComplete mJourneys is null");
        }
    }

    @Override
    public void showMessage(String name, String contactNumber) {
        // Unlike most setters here, this checks only for null, not isAdded.
        if (assistanceFragment != null) {
            assistanceFragment.setVin(name);
            assistanceFragment.setRegistrationNumber(contactNumber);
        } else {
            timber.log.Timber.e(this + "Unable to setVehicleData mAssistance is null");
        }
    }

    @Override
    public NavigationPresenter<?> getPresenter() {
        return journeyPresenter;
    }

    @Override
    public void showFilter() {
        // Sets up the delete confirmation: no description or title, a red OK and a black Cancel.
        // The panel slides down over 350 ms and the journeys overlay is shown.
        confirmationDescription.setText(null);
        confirmationDescription.setVisibility(View.GONE);
        confirmationTitle.setVisibility(View.GONE);

        confirmationOk.setText(R.string.journey_delete_multiple_ok);
        confirmationOk.setBackgroundResource(R.drawable.red_button);
        confirmationCancel.setBackgroundResource(R.drawable.black_button);
        confirmationOk.setVisibility(View.VISIBLE);
        confirmationCancel.setVisibility(View.VISIBLE);
        confirmationConfirm.setVisibility(View.GONE);

        float headerHeight = getResources().getDimension(R.dimen.header_height);
        // The panel starts one panel height above header_height and moves down by that height, so
        // its top ends at header_height. For example, a 56 px header and a 120 px panel start at
        // -64 and end at 56.
        confirmationPanel.setY(headerHeight - confirmationPanel.getHeight());
        confirmationPanel.animate().yBy(confirmationPanel.getHeight()).setDuration(350)
                .setInterpolator(new DecelerateInterpolator())
                .start();
        confirmationPanel.setVisibility(View.VISIBLE);
        journeysOverlay.setVisibility(View.VISIBLE);
    }

    /**
     * Same as showConfirmationPanel with no title.
     */
    public void showConfirmation(String description, String confirm, String cancel, View.OnClickListener listener) {
        showConfirmationPanel(null, description, confirm, cancel, listener);
    }

    /**
     * listener must be non-null, because OK calls it before hiding the panel. Both click listeners
     * are replaced on each call, so only the latest pair is active, and Cancel only hides the
     * panel.
     */
    public void showConfirmationPanel(String title, String description, String confirm, String cancel, final View.OnClickListener listener) {
        confirmPanel.setVisibility(View.VISIBLE);

        TextView textDescription = (TextView) confirmPanel.findViewById(R.id.confirmation_description);
        textDescription.setText(description);

        TextView textTitle = (TextView) confirmPanel.findViewById(R.id.confirmation_title);

        if (title == null) {
            textTitle.setVisibility(View.GONE);

        } else {
            textTitle.setVisibility(View.VISIBLE);

            textTitle.setText(title);
        }

        confirmPanel.findViewById(R.id.confirmation_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
                confirmPanel.setVisibility(View.GONE);
            }
        });
        TextView textOk = (TextView) confirmPanel.findViewById(R.id.confirmation_ok);
        textOk.setText(confirm);

        confirmPanel.findViewById(R.id.confirmation_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmPanel.setVisibility(View.GONE);
            }
        });
        TextView textCancel = (TextView) confirmPanel.findViewById(R.id.confirmation_cancel);
        textCancel.setText(cancel);
    }

    @Override
    public void animatePanel(int numberOfSelected) {
        // The description includes the user's e-mail from the presenter. The OK label is singular
        // when exactly one trip is selected and plural otherwise, and the button colours are
        // swapped compared with showFilter.
        String description = getString(R.string.journey_send_multiple_confirmation, journeyPresenter.getUserEmail());

        confirmationDescription.setText(description);
        confirmationDescription.setVisibility(View.VISIBLE);

        confirmationOk.setText((numberOfSelected == 1) ? R.string.journey_send_ok : R.string.journey_send_multiple_ok);
        confirmationOk.setBackgroundResource(R.drawable.black_button);
        confirmationCancel.setBackgroundResource(R.drawable.red_button);
        confirmationOk.setVisibility(View.VISIBLE);
        confirmationCancel.setVisibility(View.VISIBLE);
        confirmationConfirm.setVisibility(View.GONE);

        float headerHeight = getResources().getDimension(R.dimen.header_height);
        confirmationPanel.setY(headerHeight - confirmationPanel.getHeight());
        confirmationPanel.animate().yBy(confirmationPanel.getHeight()).setDuration(350)
                .setInterpolator(new DecelerateInterpolator())
                .start();
        confirmationPanel.setVisibility(View.VISIBLE);
        journeysOverlay.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideFilter() {
        // Shows a done message with no buttons and hides it after 5000 ms. Clearing the handler
        // first keeps only one hide pending, so a repeated call restarts the wait.
        String description = getString(R.string.journey_send_done_plural);

        confirmationConfirm.setText(description);
        confirmationOk.setVisibility(View.GONE);
        confirmationCancel.setVisibility(View.GONE);
        confirmationDescription.setVisibility(View.GONE);
        confirmationConfirm.setVisibility(View.VISIBLE);

        float headerHeight = getResources().getDimension(R.dimen.header_height);
        confirmationPanel.setY(headerHeight - confirmationPanel.getHeight());
        confirmationPanel.animate().yBy(confirmationPanel.getHeight()).setDuration(350)
                .setInterpolator(new DecelerateInterpolator())
                .start();
        confirmationPanel.setVisibility(View.VISIBLE);

        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(hideConfirmationRunnable, 5000);
    }

    public void showTermsAndConditions(JLRAnalytics analytics, IPreferences pref, String message, String description) {
        termsPanel.show(analytics, pref, message, description);
    }

    /**
     * OK hides the panel and lets the presenter finish the pending action; Cancel only hides it;
     * any other view ID is ignored.
     */
    private View.OnClickListener confirmationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.confirmation_ok:
                    hideConfirmationPanel();
                    journeyPresenter.completePendingAction();
                    break;
                case R.id.confirmation_cancel:
                    hideConfirmationPanel();
                    break;
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float offset, int offsetPixels) {
        }

        @Override
        public void onPageSelected(int i) {
            // getItem may create a missing fragment; here it serves only for the type check.
            Fragment fragment = pagerAdapter.getItem(i);
            if (journeyPresenter != null && fragment instanceof JourneysFragment) {
                journeyPresenter.updateJourneys();
            }

            final int position = i;

            // The left arrow hides on the first page and the right arrow on the last; with
            // getCount 4, position 3 hides the right arrow.
            findViewById(R.id.left_nav_arrow).setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
            findViewById(R.id.right_nav_arrow).setVisibility(position + 1 == pagerAdapter.getCount() ? View.INVISIBLE : View.VISIBLE);

            final int count = indicatorLayout.getChildCount();
            // Every dot child, hidden or not, is compared directly with the page position; the
            // active dot gets the active image and the wider width dimension.
            for (int j = 0; j < count; j++) {
                ImageView circle = (ImageView) indicatorLayout.getChildAt(j);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) circle.getLayoutParams();

                if (j == position) {
                    circle.setImageResource(R.drawable.title_indicator_active);
                    params.width = getResources().getDimensionPixelSize(R.dimen.header_indicator_width_active);
                } else {
                    circle.setImageResource(R.drawable.title_indicator);
                    params.width = getResources().getDimensionPixelSize(R.dimen.header_indicator_width);
                }
                circle.setLayoutParams(params);
                circle.requestLayout();
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    void hideConfirmationPanel() {
        journeysOverlay.setVisibility(View.INVISIBLE);
        // The panel is only moved up by its own height, reversing the show animation; its
        // visibility is left unchanged.
        confirmationPanel.animate().yBy(-confirmationPanel.getHeight()).setDuration(350)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    /**
     * hideFilter posts this with a 5000 ms delay; onStop removes it.
     */
    private Runnable hideConfirmationRunnable = new Runnable() {
        @Override
        public void run() {
            hideConfirmationPanel();
        }
    };

    @Override
    public void showSort() {
        // Deletes the selected trips through an attached journeys page; the send counterpart in
        // hideSort follows the same check.
        if (journeysFragment != null && journeysFragment.isAdded()) {
            journeysFragment.deleteSelectedTrips();
        } else {
            timber.log.Timber.e(this + " Unable to confirmTripDeletion mJourneys is null");
        }
    }

    @Override
    public void hideSort() {
        if (journeysFragment != null && journeysFragment.isAdded()) {
            journeysFragment.sendSelectedTrips();
        } else {
            timber.log.Timber.e(this + " Unable to confirmTripSending mJourneys is null");
        }
    }

    @Override
    public void setListEnabled(boolean enabled) {
        if (assistanceFragment != null) {
            assistanceFragment.setCallAssistanceEnabled(enabled);
        } else {
            timber.log.Timber.e(this + " Unable to setAssistanceButtonEnabled mAssistance is null");
        }
    }

    @Override
    public void setHeaderVisible(boolean visible) {
        if (assistanceFragment != null) {
            assistanceFragment.setStolenVisible(visible);
        } else {
            timber.log.Timber.e(this + " Unable to setStolenVehicleButtonVisible mAssistance is null");
        }

    }

    @Override
    public void setFooterVisible(boolean enabled) {
        if (assistanceFragment != null) {
            assistanceFragment.setCallStolenEnabled(enabled);
        } else {
            timber.log.Timber.e(this + " Unable to setStolenVehicleButtonEnabled mAssistance is null");
        }
    }

    @Override
    public void showSearch() {
        // Position 1 is the climate section only while a remote engine is present, according to
        // mapPosition, so without one nothing happens.
        if (hasRemoteEngine) {
            viewPager.setCurrentItem(1, true);
        }
    }

    @Override
    public void setMapVisible(boolean visible) {
        if (journeysFragment != null && journeysFragment.isAdded()) {
            journeysFragment.setJourneysEnabled(visible);
        } else {
            timber.log.Timber.e(this + " Unable to setJourneysEnabled mJourneys is null");
        }
    }

    @Override
    public RemoteClimateFragment getAdapter() {
        // These return the climate and seat-fold fragments, which are null until getItem builds
        // them or after a capability change drops them, so callers check for null.
        return climateFragment;
    }

    @Override
    public RemoteSeatFoldFragment2 getLayoutManager() {
        return seatFoldFragment;
    }

    /**
     * A non-null selected VIN that differs, ignoring case, from the last one seen drops the
     * vehicle-specific fragments; the status and seat-state fragments are kept. The first call
     * with a VIN always drops, because lastVehicleVin starts as null. The VIN is stored on every
     * call, a null selection included.
     */
    private void dropPagesOfOtherVehicle() {
        if (preferences.getSelectedVehicleVin() != null && !preferences.getSelectedVehicleVin().equalsIgnoreCase(lastVehicleVin)) {
            climateFragment = null;
            seatFoldFragment = null;
            assistanceFragment = null;
            journeysFragment = null;
        }

        lastVehicleVin = preferences.getSelectedVehicleVin();
    }

    /** The selection lands after this screen may have resumed, so its pages are checked again here. */
    @Override
    public void onVehiclePairChanged(VehiclePair vp) {
        dropPagesOfOtherVehicle();
        // Notifies after dropping the fragments, so the pager asks getItemPosition and rebuilds
        // pages for the new vehicle.
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateCapabilities(VehicleCapabilities capabilities, boolean seatdFoldState) {
        // setLoading runs first so the engine flag is set before setButtonsState compares. The
        // seat flags are updated only when BrandCheck.isLandRover() is true and keep their old
        // values otherwise.
        setLoading(capabilities.hasRemoteEngine());
        if (BrandCheck.isLandRover()) {
            vehicleTypeL405 = capabilities.isVehicleTypeL405(preferences.isDemoModeActive());
            setButtonsState(capabilities.hasRemoteSeatFold(), seatdFoldState);
        }
        if (statusFragment != null && statusFragment.isAdded()) {
            statusFragment.setBeepAndFlashVisibility(capabilities.hasBeepAndFlash() ? TripsView.VisibilityMode.SHOW : TripsView.VisibilityMode.HIDE);
        }
    }

    public void showNotePanel(IPreferences.NotePanelDoNotRemindMe reminder, View.OnClickListener listenerOk, View.OnClickListener listenerCancel) {
        notePanel.configureNoteWithCancel(reminder, preferences, listenerOk, listenerCancel);
    }

    public void showNotePanelSingle(IPreferences.NotePanelDoNotRemindMe reminder, View.OnClickListener listenerOk) {
        notePanel.configureNote(reminder, preferences, listenerOk);
    }

    public void showUpdatePanel(IPreferences.NotePanelDoNotRemindMe reminder, View.OnClickListener listenerOk) {
        notePanel.showIfAllowed(reminder, preferences, listenerOk);
    }

    @Override
    public void showNote(String text, String url) {
        notePanel.showNote(text, url);
    }

    @Override
    public void showProgressDetail() {
        // Only an attached climate page has its next timer refreshed.
        if (climateFragment != null && climateFragment.isAdded()) {
            climateFragment.updateNextTimer();
        }
    }

    public void initTermsPanel(JLRAnalytics analytics, IPreferences pref) {
        updatePanel.showUpdatePrompt(analytics, pref);
    }

    /**
     * Visible positions are translated by mapPosition to fixed sections 0 to 4. getItem reuses the
     * outer class's fragment fields. getItemPosition asks for a rebuild when those fields have
     * been nulled or when the electric mode no longer matches.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            final Fragment fragment;
            // Sections: 0 is status, 1 is climate, 2 is seat fold, 3 is journeys and 4 is
            // assistance.
            switch (mapPosition(position)) {
                case 0:
                    if (statusFragment == null) {
                        statusFragment = new VehicleStatusFragment();
                    }
                    fragment = statusFragment;
                    break;
                case 1:
                    VehicleAttributes vAttrs = VehicleDataCache.getInstance().getVehicleAttributes(getApplicationContext());
                    // Electric mode means the attributes exist, ECC is enabled and the engine type
                    // is not internal combustion; null attributes count as not electric. A
                    // fragment built for the other mode is replaced.
                    boolean isElectr = vAttrs != null && (vAttrs.isEccEnabled() && !EngineType.INTERNAL_COMBUSTION_ENGINE.equals(vAttrs.getEngineType()));
                    if (climateFragment == null) {
                        climateFragment = RemoteClimateFragment.newInstance(isElectr);
                    } else if (climateFragment.isElectric() != isElectr) {
                        climateFragment = RemoteClimateFragment.newInstance(isElectr);
                    }
                    fragment = climateFragment;
                    break;
                case 2:
                    // currentFragment picks the seat fragment type according to vehicleTypeL405.
                    fragment = currentFragment();
                    break;
                case 3:
                    if (journeysFragment == null) {
                        journeysFragment = new JourneysFragment();
                    }
                    fragment = journeysFragment;
                    break;
                case 4:
                    if (assistanceFragment == null) {
                        assistanceFragment = new AssistanceFragment();
                    }
                    fragment = assistanceFragment;
                    break;
                default:
                    // For every position below getCount, mapPosition returns at most 4 under every
                    // flag combination, so this is reached only with an out-of-range position.
                    throw new RuntimeException("There must be only five pages");
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Counts: with BrandCheck.isLandRover() true, engine plus seat fold gives 5, one of
            // them gives 4 and neither gives 3; otherwise only the engine matters, giving 4 or 3.
            if (BrandCheck.isLandRover()) {
                if (hasRemoteEngine) {
                    return hasRemoteSeatFold ? 5 : 4;
                } else {
                    return hasRemoteSeatFold ? 4 : 3;
                }
            } else {
                return hasRemoteEngine ? 4 : 3;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            position = mapPosition(position);
            switch (position) {
                case 0:
                    // Falls back to the resource title until setVehicleName supplies a name.
                    title = vehicleName != null ? vehicleName : getString(R.string.section_vehicle_status);
                    break;
                case 1:
                    title = getString(R.string.section_remote_climate);
                    break;
                case 2:
                    title = getString(R.string.section_remote_seat_fold);
                    break;
                case 3:
                    title = getString(R.string.section_journeys);
                    break;
                case 4:
                    title = getString(R.string.section_assistance);
                    break;
            }
            return title;
        }

        // maps a visible page position to its section index, skipping hidden sections
        private int mapPosition(int position) {
            // Examples: without an engine but with seat fold, positions 0 to 3 become 0, 2, 3, 4;
            // with neither, positions 0 to 2 become 0, 3, 4; with an engine but no seat fold,
            // positions 0 to 3 become 0, 1, 3, 4.
            int res = position;
            if (!hasRemoteEngine && position >= 1) {
                res = position + 1;
            }

            if ((hasRemoteEngine && !hasRemoteSeatFold && position >= 2)
                    || (!hasRemoteEngine && !hasRemoteSeatFold && position >= 1)) {
                res = res + 1;
            }
            return res;
        }

        // -2 is the pager's "position none", forcing the page to be recreated
        @Override
        public int getItemPosition(Object object) {
            // Rebuilds when a capability page has no fragment, and also when there are neither
            // both capabilities nor both journeys and assistance fragments. Otherwise, only an
            // electric-mode mismatch in the climate or status fragment forces a rebuild, and the
            // mismatched field is nulled so that getItem builds the right one. The object argument
            // is not inspected, so every page gets the same answer.
            if ((hasRemoteEngine && climateFragment == null) || (hasRemoteSeatFold && seatFoldFragment == null)) {
                return -2;
            } else if ((hasRemoteEngine && hasRemoteSeatFold) || (journeysFragment != null && assistanceFragment != null)) {
                VehicleAttributes vAttrs = VehicleDataCache.getInstance().getVehicleAttributes(getApplicationContext());
                boolean isElectr = vAttrs != null && (vAttrs.isEccEnabled() && !EngineType.INTERNAL_COMBUSTION_ENGINE.equals(vAttrs.getEngineType()));
                if (climateFragment != null && climateFragment.isElectric() != isElectr) {
                    climateFragment = null;
                    return -2;
                } else if (statusFragment != null && statusFragment.getElectricEngineActive() != isElectr) {
                    statusFragment = null;
                    return -2;
                } else {
                    // The base adapter's answer keeps the page where it is.
                    return super.getItemPosition(object);
                }
            } else {
                return -2;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            try {
                super.destroyItem(container, position, object);
            } catch (Exception e) {
                //don't care about failing things during finishing
                timber.log.Timber.e("Unable to destroy fragment " + object);
            }
            // Removed even when the superclass throws, so the map does not keep a stale entry.
            cachedFragments.remove(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return a fragment it kept or restored for this position without
            // calling getItem, so the result is compared with what getItem expects now.
            Fragment cachedFragment = (Fragment) super.instantiateItem(container, position);
            cachedFragments.put(position, cachedFragment);

            Fragment expectedFragment = getItem(position);
            if (cachedFragment != expectedFragment) {
                timber.log.Timber.w("Unexpected fragment! " + cachedFragment + " shouldBe:" + expectedFragment + " destroy it!");
                // Destroying the page clears the superclass's slot for this position, so the
                // second instantiateItem goes through getItem and returns the expected fragment.
                destroyItem(container, position, cachedFragment);
                cachedFragment = (Fragment) super.instantiateItem(container, position);
                cachedFragments.put(position, cachedFragment);
            }
            return cachedFragment;
        }
    }

    /**
     * seatStateFragment is never nulled in this class, so the vehicleTypeL405 path always reuses
     * one instance. seatFoldFragment is rebuilt here whenever a capability or vehicle change has
     * nulled it.
     */
    private Fragment currentFragment() {
        Fragment fragment;
        if (vehicleTypeL405) {
            if (seatStateFragment == null) {
                seatStateFragment = new RemoteSeatFoldFragment();
            }
            fragment = seatStateFragment;
        } else {
            if (seatFoldFragment == null) {
                seatFoldFragment = new RemoteSeatFoldFragment2();
            }
            fragment = seatFoldFragment;
        }
        return fragment;
    }

    @Override
    public void setEnabled(boolean value) {
        super.setEnabled(value);
        // Walks every visible page through getItem, which creates missing fragments; the cast
        // requires every page fragment to extend BaseAssistanceFragment.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            BaseAssistanceFragment fragment = (BaseAssistanceFragment) pagerAdapter.getItem(i);
            fragment.onVisibilityHint(value);
        }
    }
}
