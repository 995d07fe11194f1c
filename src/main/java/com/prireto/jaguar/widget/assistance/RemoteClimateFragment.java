/*
 * Drives the remote climate screen: it inflates the layout, wires the climate button and the
 * settings elements, and redraws them as a presenter reports climate state. In setupPresenters,
 * demo mode creates a DemoEngineController. Otherwise the electric flag picks
 * RemoteClimatePresenter2 or RemoteClimatePresenter, which is registered as sticky on the default
 * EventBus next to a VehicleUpdatePresenter and a StatusPresenter. Presenters call back into this
 * fragment's view methods to set the button state, icons, texts and the enabled state of controls.
 * User taps go back through the EngineListener handed over in setEngineListener. A Handler ticker
 * advances the button progress while climateRunning is set, and onSwitcherInteraction blocks or
 * restores controls from the reported vehicle state.
 */
package com.prireto.jaguar.widget.assistance;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.support.annotation.UiThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.feature.FeatureMode;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.AppConfig;
import com.prireto.jaguar.app.JLRApplication;
import com.prireto.jaguar.app.models.EngineType;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.RemoteClimateStatus;
import com.prireto.jaguar.app.models.UserPreferences;
import com.prireto.jaguar.app.models.VehicleAttributes;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.app.presenters.MainPresenter;
import com.prireto.jaguar.app.services.JLRAnalytics;
import com.prireto.jaguar.app.services.ServiceStorage;
import com.prireto.jaguar.app.views.ChargingActivity;
import com.prireto.jaguar.app.views.DepartureTimersActivity;
import com.prireto.jaguar.app.views.FuelFiredHeaterActivity;
import com.prireto.jaguar.app.views.MainActivity;
import com.prireto.jaguar.app.views.MainSettingsActivity;
import com.prireto.jaguar.app.views.PreserveRangeActivity;
import com.prireto.jaguar.app.views.PrivacyPolicyActivity;
import com.prireto.jaguar.app.views.SelectTemperatureActivity;
import com.prireto.jaguar.util.CountryUtils;
import com.prireto.jaguar.util.DateUtils2;
import com.prireto.jaguar.util.EvClimate;
import com.prireto.jaguar.widget.dialog.DialogFactory;
import com.prireto.jaguar.widget.dialog.PinCodeDialog;
import com.prireto.jaguar.widget.view.LayoutHelper;
import com.cyvovel.service.VehicleDataCache;
import com.cyvovel.tf2.app.error.StatusPresenter;
import com.cyvovel.tf2.app.error.VehicleUpdatePresenter;
import com.cyvovel.tf2.app.vehicle.TemperatureChangedEvent;
import com.cyvovel.tf2.app.vehicle.VehicleSnapshot;
import com.cyvovel.tf2.app.view.DataUpdateListener;
import com.cyvovel.tf2.app.view.ViewModelListener;
import com.cyvovel.tf2.app.view.widget.RemoteClimateButton;
import com.cyvovel.tf2.app.view.widget.SettingsStatusElement;
import com.cyvovel.tf2.app.viewmodel.RemoteCommandState;
import com.cyvovel.tf2.events.BooleanHolder;
import com.cyvovel.tf2.service.engine.listener.EngineListener;
import com.cyvovel.tf2.climate.DemoEngineController;
import com.cyvovel.tf2.climate.EngineStatusPresenter;
import com.cyvovel.tf2.climate.RemoteClimatePresenter;
import com.cyvovel.tf2.climate.RemoteClimatePresenter2;
import com.cyvovel.tf2.presenter.seatfold.view.ClimateView;
import com.cyvovel.tf2.presenter.seatfold.view.SeatFoldControls;

import de.greenrobot.event.EventBus;
import timber.log.Timber;

import java.util.Date;

import roboguice.RoboGuice;

public class RemoteClimateFragment extends BaseAssistanceFragment implements View.OnClickListener,
        ViewModelListener, DataUpdateListener, RemoteClimatePresenter2.ClimateListener, SeatFoldControls, ClimateView {

    /**
     * Stores the flag both in the arguments and in the field. onCreateView reads it back from the
     * arguments, so a fragment the system re-creates from its arguments keeps the same electric
     * flag.
     */
    public static RemoteClimateFragment newInstance(boolean isElectric) {
        RemoteClimateFragment fragment = new RemoteClimateFragment();
        fragment.setArguments(new Bundle());
        fragment.getArguments().putBoolean(ELECTRIC_FLAG_KEY, isElectric);
        fragment.setElectric(isElectric);
        return fragment;
    }

    private static final String TAG = RemoteClimateFragment.class.getSimpleName();

    /**
     * Argument key for the electric flag; written in newInstance and read in onCreateView.
     */
    private static final String ELECTRIC_FLAG_KEY = "KEY_ELECTRIC_FLAG";

    /**
     * Whether the journey bar menu is expanded. toggleMenu updates it, and the journey_bar_more
     * tap passes its inverse so each tap flips the menu.
     */
    private boolean menuOpen;
    private RemoteClimateButton climateButton;

    /**
     * Handler for the main climate button. It does nothing without a controller, or when the
     * fragment is electric and demo mode is on. Otherwise it either starts climate (directly,
     * through a PIN dialog, or through a note panel that leads to one) or stops it through
     * remoteCommands.
     */
    private View.OnClickListener climateClickListener = new View.OnClickListener() {
        // Guards against a second tap while one is handled. Every early return clears it, and so
        // does the final line. The branch that shows a PIN dialog while climate is running returns
        // with busy still set, and the dialog's dismiss listener clears it.
        private boolean busy = false;

        @Override
        public void onClick(View v) {
            MainPresenter controller = getController();
            // Proceeds when demo mode is off or the fragment is not electric, so electric demo
            // taps are ignored here.
            if (controller != null && (!controller.getPreferences().isDemoModeActive() || !electric)) {
                if (busy) {
                    return;
                }
                busy = true;
                // Start must be allowed in every case; an electric fragment also needs stop to be
                // allowed before anything is sent.
                if (!remoteCommands.isStartAllowed()) {
                    busy = false;
                    return;
                }
                if (electric && !remoteCommands.isStopAllowed()) {
                    busy = false;
                    return;
                }
                final MainPresenter presenter = controller;
                // Takes the start path when climate is not running. It also takes it when no PIN
                // is stored outside demo mode, so a running climate with no stored PIN still
                // routes through a PIN prompt rather than a plain stop.
                if (!climateRunning || (presenter.getPreferences().getPin() == null && !presenter.getPreferences().isDemoModeActive())) {
                    // With the electric presenter no dialog is shown here: an empty PIN string
                    // goes straight to onEngineEvent.
                    if (climatePresenter instanceof RemoteClimatePresenter2) {
                        remoteCommands.onEngineEvent("");
                        busy = false;
                        return;
                    } else if (climateRunning) {
                        // Any older dialog is closed first so that the field only ever holds the
                        // dialog on screen.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        dialog = new PinCodeDialog(getActivity(), presenter.getPreferences()) {
                            @Override
                            public boolean onSubmit(String pin) {
                                remoteCommands.onEngineEvent(pin);
                                return true;
                            }
                        }.show();
                        // Releases the busy guard once the PIN dialog goes away, whether it was
                        // submitted or cancelled.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                busy = false;
                            }
                        });
                        return;
                    } else {
                        ((MainActivity)getActivity()).showNotePanelSingle(onlyHeater ? IPreferences.NotePanelDoNotRemindMe.RHON :
                                IPreferences.NotePanelDoNotRemindMe.REON,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        dialog = new PinCodeDialog(getActivity(), presenter.getPreferences()) {
                                            @Override
                                            public boolean onSubmit(String pin) {
                                                remoteCommands.onEngineEvent(pin);
                                                return true;
                                            }
                                        }.show();
                                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialogInterface) {
                                                busy = false;
                                            }
                                        });
                                    }
                                });
                    }
                } else {
                    // Climate is running and either a PIN is stored or demo mode is on, so a stop
                    // is sent without prompting.
                    remoteCommands.onEngineStop();
                }
                // Reached after the stop call and after the note panel is shown; the note panel
                // branch does not keep busy set while the panel waits.
                busy = false;
            }
        }
    };
    /**
     * Most recent PIN dialog opened by the climate button. onDestroy clears its listeners and
     * closes it.
     */
    private AlertDialog dialog;
    /**
     * Only showProgress sets this true, and only for a non-electric fragment. clear, showMoveHint,
     * showPreparing and showDone reset it for non-electric fragments. The ticker, the main icon
     * and the climate button handler all branch on it.
     */
    private boolean climateRunning = false;
    private boolean electric = false;

    /**
     * Supplied by the presenter through setEngineListener. The button handler, sendPin and several
     * panel callbacks call it without a null check, so it has to be set before those paths run.
     */
    private EngineListener remoteCommands;

    /**
     * Lazily filled from VehicleDataCache by isElectricVehicle and isHybridVehicle; null means not
     * looked up yet. When attributes are missing, false is cached and kept for this instance.
     */
    private Boolean electricCache = null;
    private Boolean hybridCache = null;

    /**
     * Set through setBusy and by the BooleanHolder event. It is saved in onSaveInstanceState and
     * restored in onViewCreated. onSwitcherInteraction uses it to ignore state updates while an
     * electric start or stop is in progress.
     */
    private boolean networkDelayState;
    /**
     * Whether the network delay message was on screen when showMessage received it; presenters
     * read it through isNetworkDelayStateWasShown and can overwrite it with setNetworkDelayed.
     */
    private boolean networkDelayStateShown;

    /**
     * Last state accepted by onSwitcherInteraction. A false BooleanHolder event replays it, and
     * the fuel heater and preserve range taps use it to check network availability.
     */
    private RemoteCommandState climateState;

    public DemoEngineController demoController;
    private JLRAnalytics analytics;
    private StatusPresenter statusPresenter;

    /**
     * Set by setHeaterVisible. It picks the RHON note panel, hides the temperature element, makes
     * clear do nothing, and selects the heater-only main icons.
     */
    private boolean onlyHeater = false;
    /**
     * Progress value for the climate button; the ticker increments it, while showSeatRow and
     * setProgressValue overwrite it.
     */
    private int progress;
    /**
     * Static, so every instance shares these two periods. onViewCreated sets progressDelayMs to 83
     * ms in demo mode or 5000 ms otherwise, and the view callbacks switch idleDelayMs between that
     * value and 6000 ms.
     */
    private static int progressDelayMs;
    private static int idleDelayMs;
    /**
     * These four flags mirror what the presenter reported. Each setter forwards its flag to the
     * button and redraws the main icon, and sendClimateStatus posts them in demo mode.
     */
    private boolean ventingOn = false;
    private boolean heaterOn = false;
    private boolean engineOn = false;
    private boolean engineHeaterOn = false; // engine heater active

    /**
     * Tick periods in milliseconds: DEMO_TICK_MS and NORMAL_TICK_MS are the progress step while
     * running, IDLE_TICK_MS the poll period while not running.
     */
    private static final int DEMO_TICK_MS = 83;
    private static final int NORMAL_TICK_MS = 5000;
    private static final int IDLE_TICK_MS = 6000;
    private VehicleUpdatePresenter eventHandler;

    static {
        // Initial values used until onViewCreated chooses the demo or normal progress period.
        progressDelayMs = NORMAL_TICK_MS;
        idleDelayMs = IDLE_TICK_MS;
    }

    /**
     * Self-rescheduling ticker. It first clears the handler so that only one copy is pending.
     * While climate is running it adds one to progress and repeats after progressDelayMs: at 5000
     * ms, 12 ticks add 12 in a minute, while in demo mode at 83 ms a minute adds about 722. While
     * not running it only repeats after idleDelayMs. The isAdded check keeps it from touching the
     * button after the fragment leaves its activity.
     */
    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacksAndMessages(null);
            if (climateRunning) {
                ++progress;
                if (isAdded()) {
                    climateButton.setProgress(progress);
                }
                handler.postDelayed(progressTicker, progressDelayMs);
            } else {
                handler.postDelayed(progressTicker, idleDelayMs);
            }
        }
    };

    /**
     * Created with the Looper of the thread that constructs the fragment; the ticker is the only
     * thing posted to it, so onStop's clear-all stops just the ticker.
     */
    private Handler handler = new Handler();

    /**
     * Posted to runningIconsLayout by hideSeat after icon visibilities change, so the measure runs
     * on a later pass of the UI thread.
     */
    private Runnable iconsAnimator = new Runnable() {
        @Override
        public void run() {
            LayoutHelper.measure(runningIconsLayout);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Reads the flag from the arguments rather than trusting the field, so a re-created
        // instance recovers it.
        electric = getArguments().getBoolean(ELECTRIC_FLAG_KEY);
        return inflater.inflate(R.layout.fragment_engine_start, null);
    }

    @Override
    public void onDestroy() {
        // Listeners are removed before dismissing so that closing the dialog during teardown does
        // not run the button's dismiss callback. climateButton is set in onViewCreated, so this
        // relies on the view having been created.
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.setOnCancelListener(null);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        if (demoController != null) {
            demoController.cancelCallbacks();
            demoController = null;
        }
        climateButton.setOnClickListener(null);
        super.onDestroy();
    }

    /**
     * Opens the temperature picker. The new value comes back through TemperatureChangedEvent and
     * is also reread in onResume.
     */
    private View.OnClickListener temperatureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), SelectTemperatureActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Null in demo mode, where demoController is used instead. The instanceof
     * RemoteClimatePresenter2 checks decide which electric-only features are offered.
     */
    private EngineStatusPresenter climatePresenter;
    private SettingsStatusElement temperatureElement;
    private ImageView mainIcon;

    private TextView statusText;
    private TextView statsText;

    private View departureTimersContainer;
    private TextView nextTimerText;
    private TextView evStatsText;
    private View evContactingView;

    // Settings buttons
    private SettingsStatusElement fuelHeaterElement;
    private SettingsStatusElement preserveRangeElement;
    private View departureTimersButton;

    // Running icons
    private View fanIcon;
    private View heaterIcon;
    private View engineRunningIcon;
    private View batteryCoolingIcon;
    private View engineWarmingIcon;
    private RelativeLayout runningIconsLayout;
    private TextView lastUpdatedText;

    /**
     * False after showSeatError and true after enableControls. updateButton reapplies it to the
     * button except for the ERROR state, which always forces false.
     */
    private boolean enableState = true;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        analytics = new JLRAnalytics(getActivity());

        view.findViewById(R.id.journey_bar_more).setOnClickListener(this);

        view.findViewById(R.id.journey_bar_menu_settings).setOnClickListener(this);
        view.findViewById(R.id.journey_bar_menu_sign_out).setOnClickListener(this);
        setupPrivacyPolicy(view.findViewById(R.id.journey_bar_menu_privacy_policy));

        temperatureElement = (SettingsStatusElement) view.findViewById(R.id.target_temperature);

        fuelHeaterElement = (SettingsStatusElement) view.findViewById(R.id.fuel_fired_heater);

        preserveRangeElement = (SettingsStatusElement) view.findViewById(R.id.preserver_range);
        // Preserve range shows only for a fragment flagged electric whose vehicle attributes are
        // not the fully electric type; a hybrid vehicle opened with the electric flag shows it.
        preserveRangeElement.setVisibility(!isElectricVehicle() && electric ? View.VISIBLE : View.GONE);

        View iconsLayout = view.findViewById(R.id.climate_small_icons);

        runningIconsLayout = (RelativeLayout) view.findViewById(R.id.climate_running_icons_lt);
        evContactingView = view.findViewById(R.id.climate_stats_ev_contacting);
        evStatsText = (TextView) view.findViewById(R.id.climate_stats_ev);

        fanIcon = view.findViewById(R.id.icon_fan);
        heaterIcon = view.findViewById(R.id.icon_heater);
        engineRunningIcon = view.findViewById(R.id.icon_engine_running);
        batteryCoolingIcon = view.findViewById(R.id.icon_battery_cooling);
        engineWarmingIcon = view.findViewById(R.id.icon_engine_warming);

        mainIcon = (ImageView) view.findViewById(R.id.climate_running_main_icon);

        climateButton = (RemoteClimateButton) view.findViewById(R.id.climate_button);
        climateButton.setClickable(true);
        climateButton.setElectric(electric);

        // A non-electric fragment swaps the small icon row for the running icons layout.
        if (!isElectric()) {
            iconsLayout.setVisibility(View.GONE);
            runningIconsLayout.setVisibility(View.VISIBLE);
        }

        statusText = (TextView) view.findViewById(R.id.remote_climate_status);
        lastUpdatedText = (TextView) view.findViewById(R.id.remote_climate_last_updated_status);
        statsText = (TextView) view.findViewById(R.id.climate_stats_text);
        updateTemperatureVisibility();
        updateTemperature();

        // The static period has to be set before the ticker is posted. Clearing the handler first
        // stops a ticker left over from an earlier view of this instance, so two never run at
        // once.
        progressDelayMs = isDemoMode() ? DEMO_TICK_MS : NORMAL_TICK_MS;
        handler.removeCallbacksAndMessages(null);
        handler.post(progressTicker);

        temperatureElement.setOnClickListener(temperatureClickListener);

        departureTimersContainer = view.findViewById(R.id.departure_timers_container);
        // Hidden early when the feature check fails; updateDepartureTimersVisibility later also
        // requires the electric presenter and timed climate.
        if (!supportsDepartureTimers()) {
            departureTimersContainer.setVisibility(View.GONE);
        }

        fuelHeaterElement.setOnClickListener(this);

        preserveRangeElement.setOnClickListener(this);

        climateButton.setOnClickListener(climateClickListener);

        departureTimersButton = view.findViewById(R.id.set_departure_timers);
        departureTimersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DepartureTimersActivity.class);
                startActivity(intent);

            }
        });

        nextTimerText = (TextView) view.findViewById(R.id.next_timer_text);

        // registerBus skips registration when already registered, and setupPresenters tears down
        // older presenters first, so a second view creation does not stack subscribers.
        registerBus();
        setupPresenters();
        // Restores the two delay flags saved by onSaveInstanceState under the same keys; without
        // saved state they keep their current values.
        if (savedInstanceState != null) {
            networkDelayState = savedInstanceState.getBoolean("isNetworkDelayState", false);
            networkDelayStateShown = savedInstanceState.getBoolean("isNetworkDelayStateShown", false);
        }
        // Only the electric presenter takes this fragment as a ClimateListener.
        if (climatePresenter instanceof RemoteClimatePresenter2) {
            ((RemoteClimatePresenter2)climatePresenter).setListener((RemoteClimatePresenter2.ClimateListener) this);
        }
        updateVisibilities();
    }

    /**
     * When the visible branch runs, the item gets this fragment as its click listener, and onClick
     * opens PrivacyPolicyActivity for its id.
     */
    private void setupPrivacyPolicy(View policyView) {
        // Flavour constant resolved at build time
        if ("China".equals("China")) {
            policyView.setVisibility(View.VISIBLE);
            policyView.setOnClickListener(this);
        } else {
            policyView.setVisibility(View.GONE);
        }
    }

    /**
     * Both checks depend on climatePresenter, so this runs only after setupPresenters.
     */
    private void updateVisibilities() {
        updateDepartureTimersVisibility();
        updateFuelHeaterVisibility();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTemperature();
        eventHandler.refresh();
        updateNextTimer();
    }

    @UiThread
    public void onEventMainThread(VehicleSnapshot event) {
    }

    /**
     * Timers are shown only when the feature is supported, the presenter is
     * RemoteClimatePresenter2 and it reports timed climate available. Visibility is written only
     * when it differs from the current value.
     */
    private void updateDepartureTimersVisibility() {
        final int visibility;
        if (!supportsDepartureTimers() || !(climatePresenter instanceof RemoteClimatePresenter2) || !((RemoteClimatePresenter2) climatePresenter).isTimedClimateAvailable()) {
            visibility = View.GONE;
        } else {
            visibility = View.VISIBLE;
        }
        if (departureTimersContainer.getVisibility() != visibility) {
            departureTimersContainer.setVisibility(visibility);
        }
    }

    /**
     * The fuel heater element needs the electric flag, the electric presenter and its fuel heater
     * availability; any of these missing hides it.
     */
    private void updateFuelHeaterVisibility() {
        final int visibility;
        if (!electric || !(climatePresenter instanceof RemoteClimatePresenter2) || !((RemoteClimatePresenter2) climatePresenter).isFfhAvailable()) {
            visibility = View.GONE;
        } else {
            visibility = View.VISIBLE;
        }
        if (fuelHeaterElement.getVisibility() != visibility) {
            fuelHeaterElement.setVisibility(visibility);
        }
    }

    /**
     * Releases what onViewCreated acquired: the presenters and this fragment's bus registration.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        teardownPresenters();
        unregisterBus();
    }

    /**
     * Always tears down first, so calling it again replaces presenters instead of adding more.
     * Preferences come from the RoboGuice injector of the hosting activity.
     */
    private void setupPresenters() {
        teardownPresenters();
        IPreferences preferences = RoboGuice.getInjector(getActivity()).getInstance(IPreferences.class);
        if (preferences.isDemoModeActive()) {
            demoController = new DemoEngineController(this, getActivity(), preferences);
        } else {
            if (electric) {
                climatePresenter = new RemoteClimatePresenter2(this, getActivity(), preferences);
            } else {
                climatePresenter = new RemoteClimatePresenter(this, getActivity(), preferences);
            }
            // Sticky registration delivers the latest sticky events to the presenter at once, so
            // it starts from the current state rather than waiting for the next post.
            EventBus.getDefault().registerSticky(climatePresenter);
        }
        // The vehicle update and status presenters are created in demo and live modes alike.
        eventHandler = new VehicleUpdatePresenter(this, preferences);
        EventBus.getDefault().register(eventHandler);
        statusPresenter = new StatusPresenter(this, getActivity(), preferences);
        EventBus.getDefault().register(statusPresenter);
        statusPresenter.register();
    }

    /**
     * Each presenter is unregistered and its reference cleared, so repeated calls release nothing
     * twice. The demo controller is only dropped here; its pending callbacks are cancelled in
     * onStop and onDestroy.
     */
    private void teardownPresenters() {
        if (climatePresenter != null) {
            climatePresenter.unbind();
            EventBus.getDefault().unregister(climatePresenter);
            climatePresenter = null;
        }
        if (statusPresenter != null) {
            EventBus.getDefault().unregister(statusPresenter);
            statusPresenter.unregister();
            statusPresenter = null;
        }
        if (eventHandler != null) {
            EventBus.getDefault().unregister(eventHandler);
            eventHandler = null;
        }
        if (demoController != null) {
            demoController = null;
        }
    }

    /**
     * Forwards a PIN entered elsewhere to the engine listener, the same call the fragment's own
     * PIN dialogs make.
     */
    public void sendPin(String pin) {
        remoteCommands.onEngineEvent(pin);
    }

    @Override
    public void showMessage(String title, String message, boolean delayed) {
        ((MainActivity)getActivity()).showMessage(title, message, delayed);

        //show that triggered network delayed command exception
        String netWorkDelayMessage = getString(R.string.ev_error_message_network_delay);
        if (netWorkDelayMessage.equalsIgnoreCase(message)) {
            if (isAdded() && isVisible()) {
                Timber.d("onNext: Timeout delay was shown!");
                networkDelayStateShown = true;
            } else {
                Timber.d("onNext: Timeout delay was not shown!");
                networkDelayStateShown = false;
            }
        }
    }

    @Override
    public void showError(String text) {
        ((MainActivity) getActivity()).showConfirmation(
                text,
                getString(R.string.error_button_remote_climate_continue),
                getString(R.string.error_button_remote_climate_dissmiss),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MainPresenter presenter = getController();
                        if (presenter != null) {
                            new PinCodeDialog(getActivity(), presenter.getPreferences()) {
                                @Override
                                public boolean onSubmit(String pin) {
                                    remoteCommands.onEngineEvent(pin);
                                    return true;
                                }
                            }.show();
                        }
                    }
                }
        );
    }

    /**
     * Shows the REON update panel, whose action runs the given listener; setSeatIcon uses it to
     * chain a second confirmation.
     */
    void showNotePanel(View.OnClickListener listener) {
        ((MainActivity) getActivity()).showUpdatePanel(IPreferences.NotePanelDoNotRemindMe.REON,
                listener);
    }


    @Override
    public void setSeatIcon(@StringRes int descriptionId) {
        ((MainActivity) getActivity()).showConfirmationPanel(getString(descriptionId),
                getString(R.string.ev_climate_error_message_battery_too_low_cannot_continue_use_engine),
                getString(R.string.ev_climate_error_button_start_engine),
                getString(R.string.error_button_remote_climate_dissmiss), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showNotePanel(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                remoteCommands.onResume();
                            }
                        });
                    }
                }
        );

    }

    @Override
    public void showStartChargingPrompt(@StringRes int descriptionId) {
        ((MainActivity) getActivity()).showConfirmationPanel(
                getString(descriptionId),
                getString(R.string.ev_climate_error_message_battery_too_low_cannot_start_ready_to_charge),
                getString(R.string.ev_charge_label_button_remote_charge_start),
                getString(R.string.error_button_remote_climate_dissmiss),

                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        remoteCommands.onPause();
                    }
                }
        );
    }

    @Override
    public void showPinDialog(final PinCodeDialog.PinEntryListener listener) {
        MainPresenter presenter = getController();
        if (presenter != null) {
            new PinCodeDialog(getActivity(), presenter.getPreferences()) {
                @Override
                public boolean onSubmit(String pin) {
                    listener.onPinEntered(pin);
                    return true;
                }

                @Override
                public void dismiss(DialogInterface dialog) {
                    super.dismiss(dialog);
                    listener.onPinCancelled();
                }
            }.show();
        }
    }

    @Override
    public void hideAll() {
        startActivity(ChargingActivity.createIntent(getActivity()));
    }

    @Override
    public void setLoading(boolean loading) {
        if (climatePresenter instanceof RemoteClimatePresenter2) {
            RemoteClimatePresenter2 presenter = (RemoteClimatePresenter2) climatePresenter;
            preserveRangeElement.setVisibility(!isElectricVehicle() && !loading ? View.VISIBLE : View.GONE);
            fuelHeaterElement.setVisibility(presenter.isFfhAvailable() && !loading ? View.VISIBLE : View.GONE);
            departureTimersContainer.setVisibility(!supportsDepartureTimers() || !presenter.isTimedClimateAvailable() || loading ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Timers need the global feature on and either a fully electric vehicle, or a hybrid with the
     * hybrid timer flag also on. With the global flag off, the answer is false for every vehicle.
     */
    private boolean supportsDepartureTimers() {
        return AppConfig.DEPARTURE_TIMERS == FeatureMode.ON && (isElectricVehicle() || (isHybridVehicle() && AppConfig.PHEV_DEPARTURE_TIMERS == FeatureMode.ON));
    }

    /**
     * The first call decides the answer for the rest of this instance's life; missing attributes
     * count as not electric and are logged.
     */
    private boolean isElectricVehicle() {
        if (electricCache == null) {
            final VehicleAttributes vehicleAttributes = VehicleDataCache.getInstance().getVehicleAttributes(JLRApplication.getAppContext());
            if (vehicleAttributes != null) {
                electricCache = EngineType.ELECTRIC_ENGINE.equals(vehicleAttributes.getEngineType());
            } else {
                electricCache = false;
                Timber.e("Unable to fetch VehicleAttributes, BEV status is unknown set to false");
            }
        }
        return electricCache;
    }

    /**
     * Same caching as isElectricVehicle, but tests for the hybrid engine type.
     */
    private boolean isHybridVehicle() {
        if (hybridCache == null) {
            final VehicleAttributes vehicleAttributes = VehicleDataCache.getInstance().getVehicleAttributes(JLRApplication.getAppContext());
            if (vehicleAttributes != null) {
                hybridCache = EngineType.HYBRID_ELECTRIC_ENGINE.equals(vehicleAttributes.getEngineType());
            } else {
                hybridCache = false;
                Timber.e("Unable to fetch VehicleAttributes, PHEV status is unknown set to false");
            }
        }
        return hybridCache;
    }

    @Override
    public void showLoading() {
        ((MainActivity) getActivity()).showLockPanel(true, null);
    }

    @Override
    public void showProgress() {
        statsText.setText("");
        showStatus(true, (String) null);
        setSettingsActive(false, false);
        if (!isElectric()) {
            idleDelayMs = progressDelayMs;
            climateRunning = true;
            mainIcon.setVisibility(View.VISIBLE);
            climateButton.setEnabled(true);
            climateButton.setState(RemoteClimateButton.ClimateState.RUNNING);
        }
        updateMainIcon();
        if (isDemoMode()) {
            sendClimateStatus();
        }
    }

    /**
     * False when there is no controller.
     */
    private boolean isDemoMode() {
        MainPresenter controller = getController();
        return controller != null && controller.getPreferences().isDemoModeActive();
    }

    @Override
    public void showMoveHint() {
        showStatus(false, getResources().getString(R.string.remote_climate_contacting));
        statsText.setText(getResources().getString(R.string.remote_climate_contacting));
        if (!isElectric()) {
            idleDelayMs = progressDelayMs;
            climateRunning = false;
            mainIcon.setVisibility(View.INVISIBLE);
            climateButton.setEnabled(false);
            climateButton.setState(RemoteClimateButton.ClimateState.CONTACTING);
        }

        setSettingsActive(false, false);
    }

    @Override
    public void clear() {
        if (!onlyHeater) {
            statsText.setText("");
            showStatus(false, getResources().getString(R.string.remote_climate_contacted));
            setSettingsActive(false, false);
            if (!isElectric()) {
                idleDelayMs = progressDelayMs;
                climateRunning = false;
                mainIcon.setImageResource(R.drawable.engine_icons_starting);
                mainIcon.setVisibility(View.VISIBLE);
                climateButton.setEnabled(false);

                climateButton.setState(RemoteClimateButton.ClimateState.STARTING);
            }
        }
    }

    @Override
    public void showStatus(boolean updating, String message) {
        Timber.i("updateBottomState into " + this);
        toggleLastUpdated(updating);
        if (message != null) {
            statusText.setText(message);
        }
    }

    @Override
    public void hideLoading() {
        climateButton.hideRemainingText();
    }

    @Override
    public void dismiss() {
        climateButton.showRemainingText();
    }

    @Override
    public void showPreparing() {
        statsText.setText("");
        showStatus(true, (String) null);
        setSettingsActive(false, false);
        if (!isElectric()) {
            idleDelayMs = IDLE_TICK_MS;
            climateRunning = false;
            mainIcon.setImageResource(R.drawable.engine_icons_starting);
            mainIcon.setVisibility(View.VISIBLE);
            climateButton.setEnabled(false);
            climateButton.setState(RemoteClimateButton.ClimateState.STOPPING);
        }
    }

    /**
     * Posts the reported flags as one status, with venting and heater folded into one value:
     * engine off, venting on and heater off gives (false, true, false).
     */
    private void sendClimateStatus() {
        EventBus.getDefault().post(new RemoteClimateStatus(engineOn, ventingOn || heaterOn, engineHeaterOn));
    }

    @Override
    public void setEngineListener(EngineListener listener) {
        this.remoteCommands = listener;
    }

    /**
     * The isRegistered check matters because onViewCreated can run again on an instance that is
     * still registered until onDetach, and EventBus rejects a second registration of the same
     * subscriber.
     */
    private void registerBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Refreshes the shown target temperature after it changes elsewhere.
     */
    public void onEvent(TemperatureChangedEvent event) {
        updateTemperature();
    }

    /**
     * Formats the stored target temperature, in Fahrenheit when the unit format is exactly "F" and
     * Celsius-style otherwise; nothing changes without a controller.
     */
    public void updateTemperature() {
        MainPresenter controller = getController();
        if (controller != null) {
            String value = CountryUtils.formatTemperature(controller.getPreferences().getSelectedTargetTemperatureValue(), UserPreferences.getTemperatureUnitFormat().equals("F"), this.getActivity());
            temperatureElement.setValue(value);
        }
    }

    @Override
    public void showDone() {
        if (isAdded() && getActivity() != null) {
            MainPresenter controller = this.getController();
            if (controller != null) {
                statsText.setText("");
                toggleLastUpdated(true);
                setSettingsActive(true, true);
                if (!isElectric()) {
                    idleDelayMs = IDLE_TICK_MS;
                    climateRunning = false;
                    mainIcon.setVisibility(View.INVISIBLE);
                    climateButton.setEnabled(true);
                    climateButton.setState(RemoteClimateButton.ClimateState.OFF);
                }
                if (controller.getPreferences().isDemoModeActive()) {
                    sendClimateStatus();
                }
            }
        }
    }

    /**
     * Only an electric fragment with a controller shows the next departure label for the selected
     * vehicle.
     */
    public void updateNextTimer() {
        if (isAdded() && getActivity() != null) {
            MainPresenter presenter = getController();
            if (presenter != null && electric) {
                nextTimerText.setText(DateUtils2.departureLabel(this.getActivity(), presenter.getPreferences().getSelectedVehicleVin()));
            }
        }
    }

    @Override
    public void showSeatRow(int remainingTime) {
        if (isAdded() && getActivity() != null) {
            MainPresenter controller = getController();
            if (controller != null) {
                boolean demoMode = controller.getPreferences().isDemoModeActive();
                // Demo mode counts in seconds, otherwise in minutes
                final String label = demoMode ? Integer.toString(remainingTime) : Integer.toString(remainingTime / 60);
                progress = 360 - ((remainingTime * 360) / (demoMode ? 30 : 1800));
                // The button update is posted to the UI thread so this may be called from another
                // thread; the label is captured as final for the runnable.
                this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        climateButton.setProgress(progress);
                        climateButton.setRemainingText(label);
                    }
                });
            }
        }
    }

    @Override
    public void setProgressValue(int value) {
        progress = value;
    }

    @Override
    public void setProgressVisible(boolean visible) {
        ventingOn = visible;
        climateButton.setVentingOn(ventingOn);
        updateMainIcon();
    }

    @Override
    public void setButtonsEnabled(boolean visible) {
        heaterOn = visible;
        climateButton.setHeaterOn(heaterOn);
        updateMainIcon();
    }

    @Override
    public void setSeatsFolded(boolean foldSeat) {
        engineHeaterOn = foldSeat;
        climateButton.setEngineHeaterOn(engineHeaterOn);
        updateMainIcon();
    }

    @Override
    public void setLocked(Boolean locked) {
        if (locked != null) {
            preserveRangeElement.setValue(locked ? R.string.ev_label_value_on : R.string.ev_label_value_off);
        } else {
            preserveRangeElement.setValue("---");
        }
    }

    @Override
    public void setVisible(Boolean visible) {
        if (visible != null) {
            fuelHeaterElement.setValue(visible ? R.string.ev_label_value_on : R.string.ev_label_value_off);
        } else {
            fuelHeaterElement.setValue("---");
        }
    }

    @Override
    public void hideRunningState() {
        idleDelayMs = IDLE_TICK_MS;

        // hide running animation
        runningIconsLayout.setVisibility(View.INVISIBLE);
        // hide status
        evContactingView.setVisibility(View.INVISIBLE);
        evStatsText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setHeated(final boolean heated) {
        setSettingsActive(false, true);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMessage(getString(R.string.error_disabled_remote_climate_title),
                        getString(heated ? R.string.error_disabled_remote_climate_starting : R.string.error_disabled_remote_climate_stopping),
                        false);
            }
        };
        temperatureElement.setOnClickListener(listener);
    }

    @Override
    public void setSeatPosition(boolean visible, int resourceResId) {
        evContactingView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        evStatsText.setVisibility(resourceResId != 0 ? View.VISIBLE : View.GONE);
        if (resourceResId != 0) {
            evStatsText.setText(resourceResId);
        }
    }

    /**
     * Returns VISIBLE when every bit of the second argument is set in the first. With mask 5, bit
     * 4 gives 5 & 4 = 4, so VISIBLE, while bit 2 gives 0, so GONE.
     */
    private int iconVisibility(int mask, int visible) {
        return visible == (mask & visible) ? View.VISIBLE : View.GONE;
    }

    @Override
    public void hideSeat(int visible) {
        fanIcon.setVisibility(iconVisibility(visible, 1));
        engineWarmingIcon.setVisibility(iconVisibility(visible, 8));
        batteryCoolingIcon.setVisibility(iconVisibility(visible, 4));
        heaterIcon.setVisibility(iconVisibility(visible, 16));
        engineRunningIcon.setVisibility(iconVisibility(visible, 2));
        runningIconsLayout.setVisibility(visible > 0 ? View.VISIBLE : View.INVISIBLE);
        mainIcon.setVisibility(visible > 0 ? View.VISIBLE : View.INVISIBLE);
        // Any pending measure pass is removed before posting a new one, so at most one is queued.
        runningIconsLayout.removeCallbacks(iconsAnimator);
        if (visible > 0) {
            runningIconsLayout.post(iconsAnimator);
        }
    }

    @Override
    public void setPreparing(boolean preparing) {
        engineOn = preparing;
        climateButton.setEngineOn(engineOn);
        updateMainIcon();
    }

    /**
     * Only a running non-electric fragment gets a main icon, chosen in priority order. The engine
     * heater flag alone decides the first branch; then engine with heater, engine with venting,
     * engine alone, and the heater or venting icons in heater-only mode. With engine, heater and
     * venting all on, the running-heating icon wins. When nothing matches, the current image
     * stays.
     */
    private void updateMainIcon() {
        if (climateRunning && !isElectric()) {
            int icon = 0;
            if (engineHeaterOn && onlyHeater || engineHeaterOn) {
                icon = R.drawable.engine_heater_icons_heating;
            } else if (engineOn && heaterOn) {
                icon = R.drawable.engine_icons_running_heating;
            } else if (engineOn && ventingOn) {
                icon = R.drawable.engine_icons_venting;
            } else if (engineOn) {
                icon = R.drawable.engine_icons_running;
            } else if (heaterOn && onlyHeater) {
                icon = R.drawable.heater_icons_heating;
            } else if (ventingOn && onlyHeater) {
                icon = R.drawable.heater_icons_venting;
            }
            if (icon != 0) {
                mainIcon.setVisibility(View.VISIBLE);
                mainIcon.setImageResource(icon);
            }
        }

    }

    /**
     * The button stays enabled and clickable, but its click and the temperature element's click
     * now show the error dialog instead of acting. The settings elements get the same listener,
     * and enableControls undoes all of this.
     */
    public void showSeatError(int title, int message) {
        enableState = false;
        climateButton.setEnableState(enableState);
        climateButton.setEnabled(true);
        View.OnClickListener listener = createErrorListener(title, message);
        climateButton.setOnClickListener(listener);
        temperatureElement.setOnClickListener(listener);
        setSettingsActive(false, true);
        applyErrorToSettings(title, message, listener);
    }

    /**
     * Each tap builds and shows a new dialog with the given title and message and an OK button
     * that only closes it.
     */
    private View.OnClickListener createErrorListener(final int title, final int message) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = DialogFactory.createBuilder(getActivity());
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton(R.string.ok, null);
                builder.show();
            }
        };
    }

    /**
     * With a null listener a new error listener is made, so the start and stop requested states
     * can block only the settings elements while leaving the button untouched.
     */
    private void applyErrorToSettings(int title, int message, View.OnClickListener listener) {
        if (listener == null) {
            listener = createErrorListener(title, message);
        }
        preserveRangeElement.setOnClickListener(listener);
        preserveRangeElement.setEnabledAndActive(false, true);
        fuelHeaterElement.setOnClickListener(listener);
        fuelHeaterElement.setEnabledAndActive(false, true);
    }

    /**
     * Restores this fragment as click handler. The elements are enabled again only when the button
     * is not RUNNING; while running, disableSettingsIfRunning keeps them disabled.
     */
    private void enableSettingsElements() {
        preserveRangeElement.setOnClickListener(this);
        fuelHeaterElement.setOnClickListener(this);
        if (!disableSettingsIfRunning()) {
            preserveRangeElement.setEnabledAndActive(true, true);
            fuelHeaterElement.setEnabledAndActive(true, true);
        }
    }

    /**
     * True re-enables the settings and marks the network delay state. False clears the mark and
     * replays the last accepted climate state, which onSwitcherInteraction could have ignored
     * while the mark was set.
     */
    public void onEventMainThread(BooleanHolder booleanHolder) {
        if (booleanHolder.getValue()) {
            enableSettingsElements();
            setBusy(true);
        } else {
            setBusy(false);
            if (this.climateState != null) {
                onSwitcherInteraction(this.climateState);
            }
        }
    }

    @Override
    public void setBusy(boolean busy) {
        this.networkDelayState = busy;
    }

    @Override
    public boolean isNetworkDelayState() {
        return networkDelayState;
    }

    @Override
    public boolean isNetworkDelayStateWasShown() {
        return networkDelayStateShown;
    }

    @Override
    public void setNetworkDelayed(boolean state) {
        networkDelayStateShown = state;
    }

    /**
     * Undoes showSeatError: restores both click listeners and the enable state. The temperature
     * element becomes active and enabled only while the button is OFF, and the settings elements
     * are then re-enabled.
     */
    private void enableControls() {
        enableState = true;
        climateButton.setOnClickListener(this.climateClickListener);
        climateButton.setEnableState(enableState);
        temperatureElement.setOnClickListener(this.temperatureClickListener);
        boolean enabled = climateButton.state == RemoteClimateButton.ClimateState.OFF;
        setSettingsActive(enabled, enabled);
        enableSettingsElements();
    }

    @Override
    public void onSwitcherInteraction(RemoteCommandState climateState) {
        if (isAdded()) {
            if (climatePresenter instanceof RemoteClimatePresenter2 && networkDelayState &&
                    (EvClimate.isEvClimateStarting() || EvClimate.isEvClimateStopping())) {
                Timber.d("Climate in progress, ignore updateEnableState");
                return;
            }
            this.climateState = climateState;
            if (!climateState.isNetworkAvailable()) {
                // With no network the screen is reset to off and the presenter is told the engine
                // stopped before the error is applied.
                showDone();
                if (climatePresenter != null) {
                    climatePresenter.onEngineStopped();
                }
                showSeatError(R.string.error_disabled_remote_climate_title, R.string.error_disabled_air_plane_mode);
            }
            else if (climateState.isVehicleAsleep()) {
                showSeatError(R.string.error_vehicle_is_asleep_title, R.string.ev_alert_message_sleep_mode);
            }
            else if (climateState.isServiceModeOn()) {
                showSeatError(R.string.error_disabled_remote_climate_title, R.string.error_disabled_service_mode_on);
            }
            else if (climateState.isAlarmActive()) {
                showSeatError(R.string.error_disabled_remote_climate_title, R.string.error_disabled_alarm_active);
            }
            else if (climateState.isEngineRunning()) {
                // The message depends on the cached vehicle type from VehicleDataCache, not on the
                // fragment's electric flag.
                showSeatError(R.string.error_disabled_remote_climate_title, VehicleDataCache.getInstance().isElectricVehicle() ? R.string.error_description_remote_climate_start_using : R.string.error_disabled_engine_running);
            }
            else if (!electric && climateState.isRemoteBlocked()) {
                showSeatError(R.string.error_disabled_remote_climate_title, R.string.error_disabled_not_enough_runtime);
            }
            else if (climateState.isRemoteUnlocking()) {
               showSeatError(R.string.error_disabled_remote_climate_title, R.string.error_disabled_remote_unlocking_message);
            }
            else if (climateState.isRemoteLocking()) {
                showSeatError(R.string.error_disabled_remote_climate_title, R.string.error_disabled_remote_locking_message);
            }
            else if (climateState.isRemoteClimateStartRequested()) {
                // A pending start or stop request blocks only the settings elements; the climate
                // button keeps its current handler.
                applyErrorToSettings(R.string.error_disabled_remote_climate_title, R.string.ev_alert_message_climate_starting, null);
            }
            else if (climateState.isRemoteClimateStopRequested()) {
                applyErrorToSettings(R.string.error_disabled_remote_climate_title, R.string.ev_alert_message_climate_stopping, null);
            }
            else if (ServiceStorage.getInstance().isServiceInProgress(Operation.Type.CHARGE_PROFILE)) {
                showSeatError(R.string.error_disabled_remote_climate_title, R.string.ev_charge_alert_message_charge_profile_service_running);
            }
            else {
                enableControls();
            }
        }
    }

    @Override
    public void onClick(View view) {
        MainPresenter presenter = getController();
        if (presenter != null) {
            switch (view.getId()) {
                case R.id.journey_bar_more:
                    toggleMenu(!menuOpen);
                    break;
                case R.id.journey_bar_menu_settings:
                    Intent intent = new Intent(getActivity(), MainSettingsActivity.class);
                    // Started through the activity with request code 2, so the result arrives at
                    // the activity rather than this fragment.
                    getActivity().startActivityForResult(intent, 2);
                    toggleMenu(false);
                    break;
                case R.id.journey_bar_menu_sign_out:
                    presenter.reloadVehicleData();
                    toggleMenu(false);
                    break;
                case R.id.journey_bar_menu_privacy_policy:
                    startActivity(PrivacyPolicyActivity.createIntent(getContext(), false));
                    break;
                case R.id.fuel_fired_heater:
                    if (!presenter.getPreferences().isDemoModeActive()) {
                        if (climateState == null || climateState.isNetworkAvailable()) {
                            openFuelFiredHeater();
                        } else {
                            showMessage(getString(R.string.error_disabled_remote_climate_title), getString(R.string.error_disabled_air_plane_mode), true);
                        }
                    }
                    break;
                case R.id.preserver_range:
                    if (!presenter.getPreferences().isDemoModeActive()) {
                        if (climateState == null || climateState.isNetworkAvailable()) {
                            openPreserveRange();
                        } else {
                            showMessage(getString(R.string.error_disabled_remote_climate_title), getString(R.string.error_disabled_air_plane_mode), true);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Passes the selected vehicle's vin under the shared extra key and starts the screen from the
     * fragment with request code 0.
     */
    private void openPreserveRange() {
        MainPresenter presenter = getController();
        if (presenter != null) {
            Intent intent = new Intent(getActivity(), PreserveRangeActivity.class);
            intent.putExtra("SwitchSettingsActivity.vehicleVin", presenter.getPreferences().getSelectedVehicle().vin);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Same launch as openPreserveRange, for the fuel fired heater screen.
     */
    private void openFuelFiredHeater() {
        MainPresenter presenter = getController();
        if (presenter != null) {
            Intent intent = new Intent(getActivity(), FuelFiredHeaterActivity.class);
            intent.putExtra("SwitchSettingsActivity.vehicleVin", presenter.getPreferences().getSelectedVehicle().vin);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Affects only the temperature element and does nothing while detached; the other settings
     * elements are handled by applyErrorToSettings and enableSettingsElements.
     */
    public void setSettingsActive(boolean active, boolean enabled) {
        if (isAdded()) {
            temperatureElement.setActive(active);
            temperatureElement.setEnabled(enabled);
        }
    }

    /**
     * Hidden for a hybrid vehicle or in heater-only mode, and left unchanged while detached.
     */
    public void updateTemperatureVisibility() {
        if (isAdded()) {
            temperatureElement.setVisibility(!isHybridVehicle() && !onlyHeater ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Without a view nothing animates and menuOpen keeps its value.
     */
    private void toggleMenu(boolean open) {
        View view = getView();
        if (view != null) {
            if (open) {
                animateMenuIn(view);
            } else {
                animateMenuOut(view);
            }
            menuOpen = open;
        }
    }

    /**
     * Starts transparent at 90% scale and grows to full size over 150 ms. Setting the pivot to the
     * menu's height anchors the scaling at its bottom edge.
     */
    private void animateMenuIn(View view) {
        // Expand
        View menu = view.findViewById(R.id.journey_bar_menu);
        menu.setVisibility(View.VISIBLE);
        menu.setAlpha(0f);
        menu.setScaleX(0.9f);
        menu.setScaleY(0.9f);

        // Enable items
        view.findViewById(R.id.journey_bar_menu_settings).setEnabled(true);
        view.findViewById(R.id.journey_bar_menu_sign_out).setEnabled(true);

        // Animate in
        menu.setPivotY(menu.getHeight());
        menu.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(150)
                .setInterpolator(new AccelerateInterpolator())
                .start();
    }

    /**
     * Fades and shrinks the menu but leaves it VISIBLE at zero alpha; disabling the settings and
     * sign-out items keeps them from acting on taps while hidden.
     */
    private void animateMenuOut(View view) {
        final View menu = view.findViewById(R.id.journey_bar_menu);

        // Disable items
        view.findViewById(R.id.journey_bar_menu_settings).setEnabled(false);
        view.findViewById(R.id.journey_bar_menu_sign_out).setEnabled(false);

        // Animate out
        menu.animate()
                .alpha(0f)
                .scaleX(0.9f)
                .scaleY(0.9f)
                .setDuration(150)
                .setInterpolator(new AccelerateInterpolator())
                .start();
    }

    @Override
    public void setHeaterVisible(boolean visible) {
        onlyHeater = visible;
        climateButton.setOnlyHeater(visible);
        updateTemperatureVisibility();
    }

    @Override
    public void onDataUpdated(boolean updating, Date lastUpdated) {
        if (isAdded()) {
            lastUpdatedText.setText(updating ? getString(R.string.last_updated_updating) : DateUtils2.lastUpdatedMessage(getResources(), lastUpdated));
        }
    }

    /**
     * Exactly one of the status text and the last-updated text is visible after each call.
     */
    private void toggleLastUpdated(boolean showLastUpdated) {
        if (showLastUpdated) {
            statusText.setVisibility(View.GONE);
            lastUpdatedText.setVisibility(View.VISIBLE);
        } else {
            lastUpdatedText.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onUserVisibilityChanged(boolean visible) {
        if (visible) {
            analytics.trackPage(JLRAnalytics.PageName.REMOTE_CLIMATE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isNetworkDelayState", networkDelayState);
        outState.putBoolean("isNetworkDelayStateShown", networkDelayStateShown);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (climatePresenter != null) {
            climatePresenter.onEngineStarted();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacksAndMessages(null);
        if (climatePresenter != null) {
            climatePresenter.onEngineStopped();
        }
        if (demoController != null) {
            demoController.cancelCallbacks();
            demoController = null;
        }
    }

    @Override
    public void updateButton(RemoteClimateButton.ClimateState climateState, boolean enabled, int progress) {
        if (RemoteClimateButton.ClimateState.ERROR.equals(climateState)) {
            climateButton.setEnableState(false);
        } else {
            climateButton.setEnableState(enableState);
        }
        climateButton.setState(climateState);
        climateButton.setEnabled(enabled);
        climateButton.setProgress(progress);
        disableSettingsIfRunning();
    }

    /**
     * Returns whether the button is RUNNING and disables both settings elements in that case; it
     * never enables them.
     */
    private boolean disableSettingsIfRunning() {
        boolean disabled = RemoteClimateButton.ClimateState.RUNNING == climateButton.state;
        if (disabled) {
            preserveRangeElement.setEnabled(false);
            fuelHeaterElement.setEnabled(false);
        }
        return disabled;
    }

    @Override
    public void showPreconditionState(String state) {
        climateButton.setEvPreconditionState(state);
    }

    @Override
    public void showResult(String title, String message) {
        DialogFactory.createBuilder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Dismiss", null)
                .show();
    }

    /**
     * The fragment's own electric flag from its arguments, distinct from isElectricVehicle, which
     * reads the vehicle attributes.
     */
    public boolean isElectric() {
        return electric;
    }

    public void setElectric(boolean electric) {
        this.electric = electric;
    }
}
