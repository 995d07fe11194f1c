/*
 * Drives the vehicle dashboard screen: a map with the vehicle position and location label, up to
 * five alerts, security, charge and climate status rows, weather, fuel or battery consumption, and
 * a beep-and-flash button. onAttach creates the map controller and climate presenter, and
 * onCreateView binds the widgets and then starts three presenters that receive this fragment and
 * are registered on the EventBus. The overridden view-interface callbacks write presenter results
 * into the widgets, often posting to the UI thread and skipping work when the fragment is
 * detached. Shared fields (climateStates, the wake-up flags, wakeupErrorMessage and beepActive)
 * carry state between those callbacks and the click listeners, which decide what a tap does.
 * onDestroy unregisters the presenters and destroys the map.
 */
package com.prireto.jaguar.widget.assistance;

import de.greenrobot.event.EventBus;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.JLRApplication;
import com.prireto.jaguar.app.models.EngineType;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.ev.ElectricVehicle;
import com.prireto.jaguar.app.models.ev.ElectricVehicleInfo;
import com.prireto.jaguar.app.models.interfaces.IAlert;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.app.models.interfaces.IPreferences.NotePanelDoNotRemindMe;
import com.prireto.jaguar.app.presenters.MainPresenter;
import com.prireto.jaguar.app.services.JLRAnalytics;
import com.prireto.jaguar.app.views.AlertActivity;
import com.prireto.jaguar.app.views.MainActivity;
import com.prireto.jaguar.app.views.contracts.TripsView;
import com.prireto.jaguar.app.views.contracts.TripsView.VisibilityMode;
import com.prireto.jaguar.util.DateUtils2;
import com.prireto.jaguar.util.DisplayUtils;
import com.prireto.jaguar.widget.dialog.DialogFactory;
import com.prireto.jaguar.widget.view.VehicleConsumptionView;
import com.prireto.jaguar.widget.view.consumption.ConsumptionView;
import com.cyvovel.map.AmapLocationMap;
import com.cyvovel.map.MapHostPresenter;
import com.cyvovel.map.PositionCallbackSource;
import com.cyvovel.service.VehicleDataCache;
import com.cyvovel.tf2.app.error.StatusPresenter;
import com.cyvovel.tf2.app.error.VehicleUpdatePresenter;
import com.cyvovel.tf2.app.view.DataUpdateListener;
import com.cyvovel.tf2.app.view.ViewModelListener;
import com.cyvovel.tf2.app.view.widget.ElectricVehicleStatusElement;
import com.cyvovel.tf2.app.view.widget.VehicleStatusElement;
import com.cyvovel.tf2.app.viewmodel.RemoteCommandState;
import com.cyvovel.tf2.vehiclestatus.VehicleStatusPresenter;
import com.cyvovel.tf2.vehiclestatus.VehicleStatusPresenter.VehicleStatusEvent;
import com.cyvovel.tf2.app.vehicle2.VehicleView;
import com.cyvovel.tf2.events.RemoteWakeupStatus.ServiceState;

import app.map.InitCallback;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import roboguice.RoboGuice;
import roboguice.inject.ContextSingleton;
import roboguice.util.Ln;

/**
 * RoboGuice scope annotation: one instance of this fragment per Context. The implemented
 * interfaces let the swipe layout, the map position source and the presenters call back into this
 * class.
 */
@ContextSingleton
public class VehicleStatusFragment extends BaseAssistanceFragment implements SwipeRefreshLayout.OnRefreshListener, PositionCallbackSource.PositionCallback, ViewModelListener,
        DataUpdateListener, VehicleView {

    /**
     * A Logger label identifier for this class.
     */
    private static final String TAG = "VehicleStatusFragment";
    /**
     * Resolved when the object is constructed, so it is usable before onAttach; callbacks use it
     * for strings, colours and date formatting, which keeps them independent of the current
     * activity.
     */
    Context appContext = JLRApplication.getInstance2().getApplicationContext();
    ObjectAnimator beepAnimator;
    Timer beepTimer;
    /**
     * True from a confirmed beep request until startBeepAndFlash or stopBeepAndFlash runs;
     * enableBeepAndFlash reads it to keep the yellow pending look instead of resetting to white.
     */
    private boolean beepActive = false;
    /**
     * String resource id shown by wakeupListener, with 0 meaning no error; onSwitcherInteraction
     * clears it and sets it only for the airplane-mode and service-mode cases.
     */
    private int wakeupErrorMessage = 0;
    private JLRAnalytics analytics;
    private View rootView;
    private View updatingOverlay;
    private MapHostPresenter mapController;
    private TextView beepAndFlashText;
    private View beepFlashOverlay;
    private View beepAndFlashView;
    /**
     * Only ever set to true, by updateChargeStatus; exposed through getElectricEngineActive.
     */
    private boolean electricEngineActive;
    private SwipeRefreshLayout refresher;
    /**
     * Kept so drawAlerts can redraw the list when the view is created after setAlerts was called.
     */
    private List<IAlert> alerts;
    /**
     * Null until setStreetName supplies a value; updateStreetName then shows a placeholder string
     * instead.
     */
    private String streetName;
    /**
     * Null means getLocationText falls back to the generic vehicle location label.
     */
    private String locationName;
    private VehicleConsumptionView consumptionView;
    private ConsumptionView hybridConsumptionView;
    private ConsumptionView batteryConsumptionView;
    private VehicleStatusElement securityElement;
    private ElectricVehicleStatusElement chargeElement;
    private VehicleStatusElement climateElement;

    /**
     * Created and registered in initControllers, released in releaseControllers.
     */
    private StatusPresenter securityManager;
    private VehicleUpdatePresenter statusUpdater;
    /**
     * Created in onAttach on the first attach and kept across later attaches, where only its
     * activity is swapped.
     */
    private VehicleStatusPresenter climateManager;


    private ImageView beepSpinner;

    /**
     * First tap shows the HBLF note panel; the request is sent only when the listener handed to
     * the panel runs, and only if a controller is available.
     */
    OnClickListener beepAndFlashListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            MainActivity activity = (MainActivity) getActivity();
            activity.showNotePanelSingle(NotePanelDoNotRemindMe.HBLF,
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            MainPresenter controller = getController();
                            if (controller != null) {
                                controller.beepAndFlash();
                                // Removing the listener blocks a second request while one is
                                // pending; stopBeepAndFlash and enableBeepAndFlash put
                                // beepAndFlashListener back.
                                beepAndFlashView.setOnClickListener(null);  // Disable the beep and flash button
                                if (beepTimer != null) {
                                    beepTimer.cancel();
                                }
                                // Marks the request as pending so enableBeepAndFlash keeps the
                                // yellow icon and colour set just below.
                                beepActive = true;
                                beepAndFlashText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.beep_and_flash_icon_yellow, 0, 0, 0);
                                beepAndFlashText.setTextColor(getResources().getColor(R.color.beep_and_flash_yellow));
                                Animation beepAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_spinner);
                                // Quantises animation progress into 16 equal steps, so the spinner
                                // advances in discrete jumps instead of turning smoothly.
                                beepAnimation.setInterpolator(new Interpolator() {

                                    @Override
                                    public float getInterpolation(float input) {
                                        float expansion = 1f / 16;
                                        // Worked example: input 0.1 gives 0.1 / 0.0625 = 1.6,
                                        // floor 1, so 0.0625 is returned; every input from 0.0625
                                        // up to just below 0.125 returns the same value.
                                        return (float) (expansion * Math.floor(input / expansion));
                                    }
                                });
                                // The spinner stays visible until startBeepAndFlash or
                                // stopBeepAndFlash hides it and clears its animation.
                                beepSpinner.setVisibility(View.VISIBLE);
                                beepSpinner.startAnimation(beepAnimation);
                            }
                        }
                    });
        }
    };
    /**
     * Both flags are written only by onWakeupStatusChanged and read by wakeupListener to pick the
     * dialog shown.
     */
    private boolean vehicleAsleep = false;
    private boolean wakeUpAvailable = false;
    // Directions
    private OnClickListener directionsListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The map controller reports the vehicle coordinates; the fragment does not build
            // directions itself.
            mapController.reportCoordinates();
        }
    };

    private OnClickListener alertListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The alert views built in drawAlerts get this listener, and the code relies on each
            // view's tag holding its IAlert.
            IAlert alert = (IAlert) v.getTag();

            // The host activity must implement TripsView; otherwise this cast throws
            // ClassCastException, as in the other listeners below.
            TripsView activity = (TripsView) getActivity();
            activity.showAlert(alert);
        }
    };

    /**
     * The click listener that calls for the setting of security if active
     */
    private OnClickListener securityListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            TripsView activity = (TripsView) getActivity();
            activity.showDetails();
        }


    };
    /**
     * The click listener that calls for the setting of charging if active
     */
    private OnClickListener chargeListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            TripsView activity = (TripsView) getActivity();
            activity.showList();
        }
    };
    /**
     * The handler for the remote climate manager
     */
    private OnClickListener climateListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            TripsView activity = (TripsView) getActivity();
            activity.showSearch();
        }
    };

    /**
     * A Handler created without a Looper argument binds to the thread that constructs the
     * fragment; beepResetTask and its removal run through it.
     */
    private Handler handler = new Handler();

    /**
     * Posted by startBeepAndFlash with a ten-second delay and removed by cancelPendingBeep and
     * showBeepError.
     */
    private Runnable beepResetTask = new Runnable() {

        @Override
        public void run() {
            stopBeepAndFlash();
        }
    };


    /**
     * The list of climate management states
     */
    private HashMap<VehicleStatusEvent, Object> climateStates = new HashMap<VehicleStatusEvent, Object>();
    /**
     * The handler for WAKEUP_TIME_SET
     */
    private OnClickListener wakeupListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (climateStates.containsKey(VehicleStatusEvent.WAKEUP_TIME_SET)) {
                if (vehicleAsleep) {
                    showErrorDialog(R.string.error_vehicle_is_asleep_title, R.string.ev_alert_message_sleep_mode);
                } else if (!wakeUpAvailable) {
                    showErrorDialog(R.string.error_vehicle_wake_up_not_available, R.string.ev_alert_message_sleep_mode);
                } else if (wakeupErrorMessage != 0) {
                    showErrorDialog(R.string.error_vehicle_wake_up_not_available, wakeupErrorMessage);
                } else {
                    TripsView activity = (TripsView) getActivity();
                    activity.hideList();
                }
            }
        }
    };

    @Override
    public void onDataUpdated(final boolean pending, final Date date) {
        // May be called off the UI thread, so widget changes are posted to the activity's UI
        // thread, and only while the fragment is added and has an activity.
        if (isAdded()) {
            final Activity activity = this.getActivity();
            if (activity != null) {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        TextView lstUpdatedTimestamp = (TextView) rootView.findViewById(R.id.remote_climate_status);
                        // Pending shows the "updating" text; otherwise DateUtils2 builds the
                        // last-updated message from the date.
                        lstUpdatedTimestamp.setText(pending ? appContext.getString(R.string.last_updated_updating) :
                                DateUtils2.lastUpdatedMessage(appContext.getResources(), date));

                        // The security row shows its updating state for as long as pending stays
                        // true.
                        securityElement.setStateUpdating(pending);

                    }
                });
            }
        }
    }

    /**
     * Both arguments are string resource ids; the OK button has no listener, so tapping it just
     * dismisses the dialog.
     */
    private void showErrorDialog(int applicationTitle, int applicationMessage) {
        AlertDialog.Builder builder = DialogFactory.createBuilder(getActivity());
        builder.setTitle(applicationTitle);
        builder.setMessage(applicationMessage);
        builder.setPositiveButton(R.string.ok, null);

        builder.show();
    }

    @Override
    public void onPositionChanged(double latitude, double longitude) {
        // The label is the reverse-geocoded name if one has been set, otherwise the generic
        // vehicle location text.
        String text = getLocationText();

        ((TripsView) getActivity()).showLocation(latitude, longitude, text);

    }

    /**
     * If there is an operation that is queued for the beep and flash to be
     * enabled, then cancel it. As a result, the beep to be stopped.
     */
    public void cancelPendingBeep() {
        // A null token removes every callback and message on this handler, including a scheduled
        // beepResetTask; the button is then reset at once rather than after the delay.
        handler.removeCallbacksAndMessages(null);
        stopBeepAndFlash();
    }


    /**
     * Queries to see if the electric engine for this vehicle is turned on.
     *
     * @return whether or not the electric engine is on
     */
    public boolean getElectricEngineActive() {
        return electricEngineActive;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Analytics is created once per onCreate with the application context and used by
        // onUserVisibilityChanged.
        analytics = new JLRAnalytics(appContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // rootView is kept in a field so later callbacks and the weather, street and alert updates
        // can look up child views.
        rootView = inflater.inflate(R.layout.fragment_vehicle_status, null);

        updatingOverlay = rootView.findViewById(R.id.vehicle_status_updating_overlay);

        // Map initialisation
        mapController.onCreateView(savedInstanceState, (RelativeLayout) rootView.findViewById(R.id.vehicle_status_map), new InitCallback() {
            @Override
            public void onInitialized() {
                mapController.setPositionCallback(VehicleStatusFragment.this);
            }
        });
        mapController.updateLanguage();

        // Draws any alerts delivered before the view existed.
        drawAlerts();

        // Directions
        View directions = rootView.findViewById(R.id.vehicle_status_get_directions_to_vehicle);
        directions.setOnClickListener(directionsListener);

        // Security status
        securityElement = (VehicleStatusElement) rootView.findViewById(R.id.vehicle_status_security);
        // The listener set here can later be replaced or cleared by setSecurityElement, depending
        // on the highlight state.
        securityElement.setOnClickListener(securityListener);

        // Charging status
        chargeElement = (ElectricVehicleStatusElement) rootView.findViewById(R.id.vehicle_status_charge);
        chargeElement.setOnClickListener(chargeListener);

        // Remote climate
        climateElement = (VehicleStatusElement) rootView.findViewById(R.id.vehicle_status_climate);

        // Beep and flash
        beepAndFlashView = rootView.findViewById(R.id.vehicle_beep_and_flash);
        beepAndFlashText = (TextView) rootView.findViewById(R.id.beep_and_flash_img);
        beepFlashOverlay = rootView.findViewById(R.id.beep_and_flash_anim);
        beepSpinner = (ImageView) rootView.findViewById(R.id.beep_and_flash_spinner);

        // Idle look: white icon and text, and the confirmation listener attached.
        beepAndFlashView.setOnClickListener(beepAndFlashListener);
        beepAndFlashText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.beep_and_flash_icon, 0, 0, 0);
        beepAndFlashText.setTextColor(getResources().getColor(R.color.beep_and_flash_white));

        // Consumption view
        consumptionView = (VehicleConsumptionView) rootView.findViewById(R.id.vehicle_consumption_view);
        hybridConsumptionView = (ConsumptionView) rootView.findViewById(R.id.hybrid_vehicle_consumption_view);
        batteryConsumptionView = (ConsumptionView) rootView.findViewById(R.id.battery_vehicle_consumption_view);

        refresher = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresher);
        // This fragment handles pull-to-refresh itself; see onRefresh.
        refresher.setOnRefreshListener(this);


        // Set street
        updateStreetName();

        // Runs last because registerSticky can deliver stored events immediately, and the
        // presenters then call back into views that must already be bound.
        initControllers();

        // Construct view
        return rootView;
    }

    /**
     * Creates the presenters and registers them on the event bus.
     */
    private void initControllers() {

        // Preferences come from the RoboGuice injector of the current activity, and all three
        // presenters share this same instance.
        IPreferences preferencesModel = RoboGuice.getInjector(getActivity()).getInstance(IPreferences.class);

        climateManager.start(preferencesModel, getActivity());
        // Sticky registration delivers the most recent sticky event of each subscribed type
        // straight away, so the climate state can appear without waiting for new data.
        EventBus.getDefault().registerSticky(climateManager);

        securityManager = new StatusPresenter(this, getActivity(), preferencesModel);
        securityManager.register();
        EventBus.getDefault().registerSticky(securityManager);

        statusUpdater = new VehicleUpdatePresenter(this, preferencesModel);
        EventBus.getDefault().registerSticky(statusUpdater);
    }

    private void releaseControllers() {
        // Mirrors initControllers: each presenter is detached from its own resources and from the
        // EventBus.
        securityManager.unregister();
        EventBus.getDefault().unregister(securityManager);

        climateManager.unbindApi();
        EventBus.getDefault().unregister(climateManager);

        EventBus.getDefault().unregister(statusUpdater);

    }

    @Override
    public void stopBeepAndFlash() {
        // Can run from the delayed beepResetTask after the fragment is detached, so it returns
        // early when not added to avoid touching resources.
        if (!isAdded()) {
            return;
        }
        beepActive = false;


        // Restores the idle button: blink overlay hidden, white icon and text, spinner hidden,
        // confirmation listener reattached.
        beepFlashOverlay.setVisibility(View.INVISIBLE);
        beepFlashOverlay.clearAnimation();
        beepAndFlashText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.beep_and_flash_icon, 0, 0, 0);
        beepAndFlashText.setTextColor(appContext.getResources().getColor(R.color.beep_and_flash_white));
        beepSpinner.setVisibility(View.GONE);
        beepSpinner.clearAnimation();
        beepAndFlashView.setOnClickListener(beepAndFlashListener);

        // Ends the animator only when it is set and currently running.
        if (beepAnimator != null && beepAnimator.isRunning()) {
            beepAnimator.end();
        }

    }

    @Override
    public void startBeepAndFlash() {
        beepSpinner.setVisibility(View.GONE);
        beepSpinner.clearAnimation();
        beepActive = false;
        beepAndFlashText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.beep_and_flash_icon, 0, 0, 0);
        beepAndFlashText.setTextColor(appContext.getResources().getColor(R.color.beep_and_flash_white));
        beepFlashOverlay.setVisibility(View.VISIBLE);
        Animation beepAndFlashAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
        beepFlashOverlay.startAnimation(beepAndFlashAnimation);
        handler.removeCallbacksAndMessages(null);   // Prevent multiple instances being launched on re-tap
        handler.postDelayed(beepResetTask, 10000);  // Reset the button after ten seconds
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map view is resumed first, then the climate presenter, then a status refresh is
        // requested.
        mapController.onResume();


        climateManager.onResume();

        statusUpdater.refresh();

    }

    @Override
    public void onDestroy() {
        // Presenters are released before the map and before super.onDestroy, while the fragment
        // still holds them.
        releaseControllers();
        mapController.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The map and climate presenter pause before super.onPause runs.
        mapController.onPause();

        climateManager.onPause();

        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStart and onStop forward the same lifecycle step to the climate presenter after the
        // superclass.
        climateManager.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        climateManager.onStart();
    }

    @Override
    public void onLowMemory() {
        // Forwarded so the map view can release memory.
        mapController.onLowMemory();
        super.onLowMemory();
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);
        // The map saves its own state into the same bundle.
        mapController.onSaveInstanceState(savedInstanceState);

    }

    @Override
    public void showUpdatingOverlay() {
        // Shows the LOGIN note panel before the overlay, and only when there is a MainActivity.
        final MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            this.showLoginNotePanel(activity);
        }

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Alpha is forced to fully opaque before showing; both the null check and the
                    // isAdded check guard against running after the view or fragment is gone.
                    if (updatingOverlay != null && isAdded()) {
                        updatingOverlay.setAlpha(1.0f);
                        updatingOverlay.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }


    /**
     * Stop the {@link SwipeRefreshLayout} as otherwise it keeps refreshing
     * forever.
     */
    private void stopRefreshing() {
        // Re-enables the swipe layout and stops the spinner only if it is still running, so it can
        // be pulled again.
        refresher.setEnabled(true);
        if (refresher.isRefreshing()) {
            refresher.setRefreshing(false);
        }
    }

    /**
     * Prod the user to login obtaining location information
     */
    private void showLoginNotePanel(MainActivity activity) {

        // The listener handed to the panel is empty, so its action performs no further work here.
        activity.showNotePanelSingle(
                NotePanelDoNotRemindMe.LOGIN,
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });
    }

    @Override
    public void hideUpdatingOverlay() {
        // Posted to the UI thread and skipped when the view or fragment is gone; it only hides and
        // leaves the alpha as it is.
        final Activity activity = this.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (updatingOverlay != null && isAdded()) {
                        updatingOverlay.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void updateVehicleStats(int odometer, int range, float fuel) {
        // Shows the fuel consumption widget; updateChargeStatus hides it again for electric data.
        consumptionView.show();
        consumptionView.setOdometer(odometer);
        consumptionView.setVehicleRange(range);
        consumptionView.setFuelLevel(fuel);
    }

    @Override
    public void showMessage(@StringRes int title, @StringRes int message) {
        final MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            Resources res = getResources();
            try {
                // Both ids are resolved here; an unknown id raises NotFoundException, which is
                // logged instead of shown.
                activity.showMessage(res.getString(title), res.getString(message), true);
            } catch (Resources.NotFoundException e) {
                Ln.e("Cannot show message :" + message);
            }
        }

    }

    @Override
    public void updateChargeStatus(ElectricVehicle status, EngineType engine, int batteryCapacity) {
        // Any charge update marks the electric engine active and replaces the fuel view with a
        // battery or hybrid view.
        electricEngineActive = true;

        chargeElement.setVisibility(View.VISIBLE);
        ElectricVehicleInfo info = status.getChargeInfo(appContext);


        chargeElement.setText(info.getStringRes());
        chargeElement.setStatusColor(info.getColor());
        chargeElement.setIcon(info.getIcon(appContext));
        chargeElement.setDescription(info.getDescription(appContext));
        consumptionView.hide();

        // ELECTRIC shows the battery view, HYBRID_ELECTRIC the hybrid view; any other engine type
        // leaves both views as they were while the fuel view stays hidden.
        switch (engine) {
            case ELECTRIC_ENGINE:
                hybridConsumptionView.hide();
                batteryConsumptionView.show();
                batteryConsumptionView.update(status, batteryCapacity);
                break;

            case HYBRID_ELECTRIC_ENGINE:
                batteryConsumptionView.hide();
                hybridConsumptionView.show();
                hybridConsumptionView.update(status, batteryCapacity);
                break;

            default:
                break;

        }
    }

    @Override
    public void setStartingState(String startStatus) {
        // Passes the start status text straight to the charge row.
        chargeElement.setStarting(startStatus);
    }

    @Override
    public void setLocationName(String text) {

        // Stored first so getLocationText, called for the map message, already returns the new
        // name.
        this.locationName = text;
        mapController.showMessage(getLocationText());


    }

    @Override
    public void showStatusMessage(String message) {
        MainActivity activity = (MainActivity) getActivity();

        if (activity != null) {
            // The message is shown through the activity's setVehicleName.
            activity.setVehicleName(message);
        }

    }

    @Override
    public void setSecurityActive(int resSecurityStatusText, boolean isHighlighted) {
        // Passing image id 0 means applySecurityStatus loads no icon.
        setSecurityStatus(resSecurityStatusText, 0, isHighlighted);
    }

    @Override
    public void setSecurityStatus(int resSecurityStatusText, int resImageId, boolean isHighlighted) {
        if (isAdded()) {
            applySecurityStatus(resSecurityStatusText, resImageId, isHighlighted, false);
        } else {
            timber.log.Timber.w("Unable to setSecurityStatus, fragment is not attached");
        }
    }

    @Override
    public void applySecurityStatus(int resSecurityStatusText, int resImageId, boolean isHighlighted, boolean isActive) {
        // isActive picks the tint colour, while isHighlighted is passed on and decides whether the
        // row is clickable.
        final int iconColor = isActive ? R.color.security_active : R.color.security_inactive;


        int color = getResources().getColor(iconColor);
        Drawable icon = null;
        // Ids of 0 or below mean no icon or text, which are passed on as null; for example ids
        // (text, 0) give text with a null icon.
        if (resImageId > 0) {
            icon = getResources().getDrawable(resImageId);
        }
        if (icon != null) {
            // MULTIPLY blends the security colour into the icon's own pixels.
            icon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }

        String text = null;

        if (resSecurityStatusText > 0) {
            text = getString(resSecurityStatusText);
        }
        setSecurityElement(text, icon, isHighlighted);
    }

    /**
     * Set the security monitoring status on the dashboard; if active, the user
     * may navigate to security.
     *
     * @param text     the text for the monitoring status
     * @param icon     the icon for the monitoring status
     * @param isActive if the monitoring is active or not
     */

    private void setSecurityElement(String text, Drawable icon, boolean isActive) {
        if (isAdded()) {
            securityElement.setIcon(icon);
            securityElement.setText(text);
            securityElement.setOnClickListener(isActive ? securityListener : null);
        }
    }

    @Override
    public void onLocationUpdated(Location location) {
        // Updated and stale locations are shown the same way, with the current location label.
        mapController.showLocation(location, getLocationText());
    }

    @Override
    public void onLocationStale(Location location) {
        mapController.showLocation(location, getLocationText());
    }

    @Override
    public void setMapVisible(boolean visible) {

        // Forwards the visibility to the activity's setChecked2 when attached.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.setChecked2(visible);
        }
    }

    @Override
    public void openMainPanel() {


        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            // Opens the activity's search panel when attached.
            activity.showSearch();
        }

    }

    /**
     * Creates a {@link String} object of the generated location text based on
     * what information is available.
     *
     * @return the {@link String} object of the generated location text
     */
    private String getLocationText() {

        // Returns null while detached, since getString needs an attached fragment; otherwise
        // prefers the reverse-geocoded name over the generic label.
        if (getActivity() == null) {
            return null;
        } else {
            return locationName != null ? locationName
                    : getString(R.string.vehicle_status_vehicle_location);
        }


    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A new map controller is built on every attach, before onCreateView needs it.
        mapController = new AmapLocationMap(activity, true, false);

        // The climate presenter is created once and only rebound to the new activity on later
        // attaches, so its state survives reattachment.
        if (climateManager == null) {
            climateManager = new VehicleStatusPresenter(activity, this);
        } else {
            climateManager.setActivity2(activity);
        }

        mapController.recentreCamera();
    }

    @Override
    public void setStreetName(String street) {
        // Stored even without a view; updateStreetName applies it now or from onCreateView.
        streetName = street;
        updateStreetName();
    }
    private void updateStreetName() {
        // Does nothing before the view exists or when the street name view is missing; a null name
        // shows the last-unknown placeholder.
        if (rootView != null) {
            TextView streetNameView = (TextView) rootView.findViewById(R.id.vehicle_status_street_name);
            if (streetNameView != null) {
                if (streetName != null) {
                    streetNameView.setText(streetName);

                } else {
                    streetNameView.setText(R.string.vehicle_status_map_last_unknown);
                }
            }
        }
    }

    @Override
    public void setAlerts(List<IAlert> alerts) {
        // Stored first so a later drawAlerts after view creation still has the list.
        this.alerts = alerts;
        drawAlerts();
    }

    private void drawAlerts() {
        if (rootView != null) {
            if (getActivity() != null && isAdded()) {
                int alertCount = 0;

                LinearLayout alertsContainer = (LinearLayout) rootView.findViewById(R.id.vehicle_status_alerts);
                // The container is emptied first so each redraw replaces the old alert views
                // instead of appending.
                alertsContainer.removeAllViews();
                alertsContainer.clearDisappearingChildren();
                if (alerts != null) {
                    for (IAlert alert : alerts) {
                        // At most five alert views are added: with seven alerts, alertCount runs 0
                        // to 6 and only the first five pass the check.
                        if (alertCount++ < 5) {
                            alertsContainer.addView(AlertActivity.createAlertView(getActivity(), alert, alertListener));
                        }
                    }
                }
                // Visibility follows the full list size, not the number drawn, so an empty or null
                // list hides the container.
                alertsContainer.setVisibility((alerts == null || alerts.size() <= 0) ? View.GONE : View.VISIBLE);
                if (rootView != null) {

                    rootView.invalidate();
                }
            } else {
                // Logged instead of drawn when detached; the stored list is drawn on the next
                // call.
                timber.log.Timber.w("Unable to drawAlerts, Fragment is not attached");
            }
        }
    }


    @Override
    public void updateWeather(int weatherCode, float temperature, String timeStamp) {

        // Skipped when detached or before the view exists.
        if (isAdded() && rootView != null) {

            TextView temperatureText = (TextView) rootView.findViewById(R.id.vehicle_status_temperature);
            ImageView weather = (ImageView) rootView.findViewById(R.id.vehicle_status_weather);
            ProgressBar loading = (ProgressBar) rootView.findViewById(R.id.vehicle_status_weather_update);


            Resources resources = getResources();
            // Package and type are read from a known weather drawable so the built name resolves
            // in the same resource package.
            String packageName = resources.getResourcePackageName(R.drawable.weather_01);
            String type = resources.getResourceTypeName(R.drawable.weather_01);
            // Codes below 10 get a leading zero: 7 gives "weather_07", 12 gives "weather_12".
            String id = "weather_" + (weatherCode < 10 ? "0" : "") + weatherCode;
            // getIdentifier returns 0 when no resource has that name.
            int resId = getResources().getIdentifier(id, type, packageName);



            // The temperature float is formatted through the string resource's argument.
            temperatureText.setText(getResources().getString(R.string.vehicle_status_temperature, temperature));
            weather.setImageResource(resId);
            temperatureText.setVisibility(View.VISIBLE);
            weather.setVisibility(View.VISIBLE);
            // Hides the loading spinner once the icon and temperature are shown.
            loading.setVisibility(View.INVISIBLE);
        }
    }



    @Override
    public void showWeatherUnavailable() {
        if (rootView != null) {


            TextView temperatureText = (TextView) rootView.findViewById(R.id.vehicle_status_temperature);
            ImageView weather = (ImageView) rootView.findViewById(R.id.vehicle_status_weather);
            ProgressBar loading = (ProgressBar) rootView.findViewById(R.id.vehicle_status_weather_update);
            // Shows the not-available icon without a temperature; showWeatherLoading shows only
            // the spinner, so the three weather methods cover the loaded, unavailable and loading
            // states.
            weather.setImageResource(R.drawable.weather_na);
            temperatureText.setVisibility(View.INVISIBLE);
            weather.setVisibility(View.VISIBLE);
            loading.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void showWeatherLoading() {
        if (rootView != null) {

            TextView temperatureText = (TextView) rootView.findViewById(R.id.vehicle_status_temperature);
            ImageView weather = (ImageView) rootView.findViewById(R.id.vehicle_status_weather);
            ProgressBar loading = (ProgressBar) rootView.findViewById(R.id.vehicle_status_weather_update);
            temperatureText.setVisibility(View.INVISIBLE);
            weather.setVisibility(View.INVISIBLE);
            loading.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public void setBeepAndFlashVisibility(VisibilityMode mode) {
        // Ignored before the view exists; modes other than HIDE and SHOW leave the visibility
        // unchanged.
        if (beepAndFlashView != null) {
            switch (mode) {
                case HIDE:
                    beepAndFlashView.setVisibility(View.GONE);
                    break;
                case SHOW:
                    beepAndFlashView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }


    /**
     * Set the state value for {@link VehicleStatusEvent#CLIMATE_FLAGS}
     *
     * @param value the event's value
     */
    @Override
    public void setClimateFlags(int value) {
        // The flags value is stored under CLIMATE_FLAGS and read by the switch in
        // refreshClimateView.
        putClimateState(VehicleStatusEvent.CLIMATE_FLAGS, value);
    }

    @Override
    public void putClimateState(VehicleStatusEvent type, Object value) {
        // Updates are dropped while detached, so state sent then is not kept; each accepted change
        // redraws the climate row.
        if (isAdded()) {
            climateStates.put(type, value);
            refreshClimateView();
        }
    }

    @Override
    public void removeClimateState(VehicleStatusEvent type) {
        if (isAdded()) {
            climateStates.remove(type);
            refreshClimateView();
        }
    }

    @Override
    public void onWakeupStatusChanged(ServiceState state) {
        // POLLING and SLEEPING count as asleep, RUNNING and the acceptance window allow wake-up,
        // and any other state clears both flags.
        switch (state) {
            case POLLING:
            case SLEEPING:
                wakeUpAvailable = false;
                vehicleAsleep = true;
                break;

            case RUNNING:
            case RECEIVING_SCHEDULE_ACCEPTANCE_WINDOW:
                wakeUpAvailable = true;
                vehicleAsleep = false;
                break;
            default:
                wakeUpAvailable = false;
                vehicleAsleep = false;

        }
    }

    /**
     * Refreshes the display of the remote climate element.
     */
    private void refreshClimateView() {
        // An empty map hides the row; otherwise the CLIMATE_FLAGS value picks text, icon and tap
        // action.
        if (climateStates.isEmpty()) {
            climateElement.setVisibility(View.GONE);
        } else {
            climateElement.setVisibility(View.VISIBLE);

            // Each case matches one exact value, so a combined value such as 3 matches none and
            // the row keeps its previous text and icon.
            switch ((Integer) climateStates.get(VehicleStatusEvent.CLIMATE_FLAGS)) {
                case 0:
                    // Value 0 shows the stored wake-up time with the timer icon and
                    // wakeupListener, or hides the row when no wake-up time is stored.
                    if (climateStates.containsKey(VehicleStatusEvent.WAKEUP_TIME_SET)) {
                        Date wakeupTimerTime = (Date) climateStates.get(VehicleStatusEvent.WAKEUP_TIME_SET);
                        // Formats the stored Date's milliseconds with the flags value 24.
                        climateElement.setText(DateUtils.formatDateTime(appContext, wakeupTimerTime.getTime(), 24));
                        climateElement.setIcon(R.drawable.timer_icon);
                        climateElement.setOnClickListener(wakeupListener);
                    } else {
                        climateElement.setVisibility(View.GONE);
                    }
                    break;

                case 1:
                    climateElement.setText(getString(R.string.ev_climate_label_text_climate_running));
                    climateElement.setIcon(R.drawable.ic_ev_climate_running);
                    // The non-zero states all use climateListener, which opens the activity's
                    // search panel.
                    climateElement.setOnClickListener(climateListener);
                    break;

                case 2:
                    // Engine has been turned on
                    climateElement.setText(getString(R.string.vehicle_status_engine_running));
                    climateElement.setIcon(R.drawable.engine_running_icon);
                    climateElement.setOnClickListener(climateListener);
                    break;

                case 4:
                    climateElement.setText(getString(R.string.ev_climate_label_text_battery_cooling));
                    climateElement.setIcon(R.drawable.engine_cooling_icon);
                    climateElement.setOnClickListener(climateListener);
                    break;

                case 8:
                    climateElement.setText(getString(R.string.ev_climate_label_text_engine_warming_up));
                    climateElement.setIcon(R.drawable.engine_heating_icon);
                    climateElement.setOnClickListener(climateListener);
                    break;

                case 16:
                    // Heater has been turned on
                    climateElement.setText(getString(R.string.vehicle_status_engine_heating));
                    climateElement.setIcon(R.drawable.heater_running);
                    climateElement.setOnClickListener(climateListener);
                    break;
            }
        }
    }

    @Override
    public void onSwitcherInteraction(RemoteCommandState state) {
        // Cleared on each interaction so only the current state can set a wake-up error.
        wakeupErrorMessage = 0;
        // The checks run in priority order and only the first match applies: with no network and a
        // sleeping vehicle, the airplane-mode message is used. Only the airplane-mode and
        // service-mode cases also set wakeupErrorMessage.
        if (!state.isNetworkAvailable()) {// Vehicle is in airplane mode
            showBeepError(R.string.error_disabled_beep_and_flash_title, R.string.error_disabled_air_plane_mode);
            wakeupErrorMessage = R.string.error_disabled_air_plane_mode;
        } else if (state.isVehicleAsleep()) {// Vehicle is asleep
            showBeepError(R.string.error_vehicle_is_asleep_title, R.string.ev_alert_message_sleep_mode);
        } else if (state.isServiceModeOn()) {// Vehicle is in service mode
            showBeepError(R.string.error_disabled_beep_and_flash_title, R.string.error_disabled_service_mode_on);
            wakeupErrorMessage = R.string.error_disabled_service_mode_on;
        } else if (state.isAlarmActive()) {//Alarm is active
            showBeepError(R.string.error_disabled_beep_and_flash_title, R.string.error_disabled_alarm_active);
        } else if (state.isEngineRunning()) {//Engine is running
            // The message depends on the cached current vehicle status: remote climate running
            // gives the climate-in-use text, otherwise the engine-running text.
            showBeepError(R.string.error_disabled_beep_and_flash_title, VehicleDataCache.getInstance().getCurrentVehicleStatus().isRemoteClimateRunning() ? R.string.error_description_remote_climate_start_using : R.string.error_disabled_engine_running);
        } else if (state.isClimateStarting()) {// Climate is starting
            showBeepError(R.string.error_disabled_beep_and_flash_title, R.string.error_disabled_remote_climate_starting);
        } else if (state.isClimateStopping()) {// Climate stopping
            showBeepError(R.string.error_disabled_beep_and_flash_title, R.string.error_disabled_remote_climate_stopping);
        } else if (state.isRemoteUnlocking()) { // Remote unlocking is in progress
            showBeepError(R.string.error_disabled_beep_and_flash_title, R.string.error_disabled_remote_unlocking_message);
        } else if (state.isRemoteLocking()) {// Remote locking is in progress
            showBeepError(R.string.error_disabled_beep_and_flash_title, R.string.error_disabled_remote_locking_message);
        } else {
            // No blocking condition matched, so the button is re-enabled.
            enableBeepAndFlash();
        }
    }

    /**
     * Show error for beep button
     *
     * @param titleId   dialog title ID
     * @param messageId dialog message ID
     */
    private void showBeepError(final int titleId, final int messageId) {
        // Cancels any pending reset and returns the button to idle, then replaces the listener so
        // a tap explains why beep and flash is unavailable.
        if (isAdded()) {
            handler.removeCallbacksAndMessages(null);
            stopBeepAndFlash();

            beepAndFlashView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    AlertDialog.Builder builder = DialogFactory.createBuilder(getActivity());
                    builder.setTitle(titleId);
                    builder.setMessage(messageId);
                    builder.setPositiveButton(R.string.ok, null);
                    builder.show();
                }
            });

            // Icon and text are greyed with the disabled colour so the button looks inactive while
            // still clickable for the dialog.
            beepAndFlashText.setCompoundDrawablesWithIntrinsicBounds(DisplayUtils.tintDrawable(getResources(), R.drawable.beep_and_flash_icon, R.color.text_standard_disabled), null, null, null);
            beepAndFlashText.setTextColor(getResources().getColor(R.color.text_standard_disabled));
        }
    }

    /**
     * Enable the Bleep and Flash menu options with updated icons and colours as needed.
     */
    private void enableBeepAndFlash() {
        // Posted to the UI thread; restores the confirmation listener and makes the view clickable
        // and enabled again.
        if (isAdded()) {
            Activity activity = getActivity();

            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        beepAndFlashView.setOnClickListener(beepAndFlashListener);
                        beepAndFlashView.setClickable(true);
                        beepAndFlashView.setEnabled(true);
                        // A request still pending keeps the yellow look; otherwise a white-tinted
                        // icon and white text are shown.
                        if (beepActive) {
                            beepAndFlashText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.beep_and_flash_icon_yellow, 0, 0, 0);
                            beepAndFlashText.setTextColor(getResources().getColor(R.color.beep_and_flash_yellow));
                        } else {
                            beepAndFlashText.setCompoundDrawablesWithIntrinsicBounds(DisplayUtils.tintDrawable(getResources(), R.drawable.beep_and_flash_icon, R.color.beep_and_flash_white), null, null, null);
                            beepAndFlashText.setTextColor(getResources().getColor(R.color.beep_and_flash_white));
                        }
                    }
                });
            } else {
                timber.log.Timber.w("Unable to enableBeepAndFlash, activity = null");
            }
        }
    }

    @Override
    protected void onUserVisibilityChanged(boolean isVisibleToUser) {

        // Records the dashboard page view each time the fragment becomes visible to the user.
        if (isVisibleToUser) {
            analytics.trackPage(JLRAnalytics.PageName.DASHBOARD);
        }

    }


    /**
     * Asks the controller to retrieve updated vehicle location,
     * reverse geocode, vehicle health and remote pre-conditioning status.
     * Stops the update widget from spinning after three seconds.
     */
    @Override
    public void onRefresh() {
        MainPresenter controller = getController();


        // In demo mode, or with no controller, no operations start and the spinner stops at once.
        if (controller != null && !controller.getPreferences().isDemoModeActive()) {
            // startOperations receives the four operation types; if it returns false, the spinner
            // stops immediately.
            if (controller.startOperations(
                    JLRApplication.getInstance2().getApplicationContext(),
                    Operation.Type.VEHICLE_HEALTH_STATUS,
                    Operation.Type.GET_VEHICLE_POSITION,
                    Operation.Type.REVERSE_GEOCODE,
                    Operation.Type.REMOTE_VEHICLE_STATUS)) {
                statusUpdater.refresh();
                // Safety stop: if the layout is still refreshing after 3000 ms, it is turned off;
                // if it already stopped, only a debug line is logged.
                refresher.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!refresher.isRefreshing()) {
                            timber.log.Timber.d("Finished before this callback");
                        } else {
                            refresher.setRefreshing(false);
                        }
                    }
                }, 3000);
            } else {
                stopRefreshing();
            }
        } else {
            stopRefreshing();
        }
    }

    @Override
    public void onVisibilityHint(boolean userInput) {

        // Refresh is requested with the inverse of userInput, and any running swipe spinner is
        // stopped.
        statusUpdater.refresh(!userInput);

        stopRefreshing();

    }
}
