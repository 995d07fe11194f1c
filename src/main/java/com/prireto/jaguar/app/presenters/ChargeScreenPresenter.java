/*
 * Drives the charge screen of a battery-electric vehicle. Each vehicle status, whether cached,
 * pushed over the EventBus or refreshed after a service callback, goes through showChargeState to
 * fill the model, and through handleVehicleStatus to settle a pending charging-mode change and
 * redraw the tariff charge period. Start and stop requests become a Command on the CHARGE_PROFILE
 * service. Its execute step suspends chargeErrorPanel and its rollback resumes it, and the
 * ServiceListener callbacks roll that command back when the service ends. Bus registrations and
 * the service subscription are made in onResume and removed in onPause, so events only arrive
 * while the screen is in the foreground.
 */
package com.prireto.jaguar.app.presenters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.util.Pair;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.api.ApiErrorType;
import com.prireto.jaguar.app.JLRApplication;
import com.prireto.jaguar.app.adapters.ChargeElementAdapter;
import com.prireto.jaguar.app.models.CoreVehicleStatus;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.ServiceParameterKey;
import com.prireto.jaguar.app.models.UserPreferences;
import com.prireto.jaguar.app.models.VehicleAttributes;
import com.prireto.jaguar.app.models.VehicleStatus;
import com.prireto.jaguar.app.models.VehicleStatusSource;
import com.prireto.jaguar.app.models.ev.ChargeButton;
import com.prireto.jaguar.app.models.ev.ElectricVehicle;
import com.prireto.jaguar.app.models.ev.ElectricVehicleInfo;
import com.prireto.jaguar.app.models.service.ChargeProfileServiceObserver;
import com.prireto.jaguar.app.models.service.Command;
import com.prireto.jaguar.app.models.service.ExecuteAction;
import com.prireto.jaguar.app.models.service.RollbackAction;
import com.prireto.jaguar.app.models.service.ServiceListener;
import com.prireto.jaguar.app.models.tariff.EventTime;
import com.prireto.jaguar.app.models.tariff.TariffSettings;
import com.prireto.jaguar.app.services.ServiceStorage;
import com.prireto.jaguar.app.views.ChargePeriodActivity;
import com.prireto.jaguar.app.views.DepartureTimersActivity;
import com.prireto.jaguar.app.views.MaxChargeActivity;
import com.prireto.jaguar.app.views.contracts.ElectricVehicleView;
import com.prireto.jaguar.app.views.custom.ChargeControlState;
import com.prireto.jaguar.util.DateUtils2;
import com.cyvovel.tf2.app.error.ServiceErrorPresenter;
import com.cyvovel.tf2.app.error.StatusPresenter;
import com.cyvovel.tf2.app.error.VehicleUpdatePresenter;
import com.cyvovel.tf2.app.view.widget.MetricView;
import com.cyvovel.tf2.core.events.DepartureSettingsEvent;
import com.cyvovel.tf2.events.ServiceOperation;
import com.cyvovel.tf2.core.events.TariffSettingsEvent;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.Locale;

import roboguice.activity.event.OnCreateEvent;
import roboguice.activity.event.OnPauseEvent;
import roboguice.activity.event.OnResumeEvent;
import roboguice.event.Observes;
import rx.Subscription;
import timber.log.Timber;

public class ChargeScreenPresenter extends NavigationPresenter<ElectricVehicleView>
        implements ServiceListener {

    /**
     * These three helpers are built in onCreate and registered on the EventBus in subscribe, so
     * onCreate must run before the first onResume.
     */
    private VehicleUpdatePresenter chargeStateController;
    private ServiceErrorPresenter chargeStatusTracker;
    private StatusPresenter chargeErrorMonitor;
    @Nullable
    private Subscription chargeProfileSubscription;
    @Nullable
    private Command command;
    @NonNull
    private final ChargeProfileServiceObserver chargeProfileObserver = new ChargeProfileServiceObserver(this);
    /**
     * Set when a CHARGING_MODE_CHOICE request succeeds. handleVehicleStatus then keeps
     * re-requesting status until the reported mode matches, and only then clears this flag and
     * rolls back the command.
     */
    private boolean chargeModePending;

    /**
     * Its enabled flag gates starting, stopping and opening the charge period. A running command
     * suspends it, and rollback resumes it. Both callbacks redraw the screen from the cached
     * vehicle status.
     */
    private final ChargeControlState chargeErrorPanel = new ChargeControlState(R.string.ev_charge_error_title_charging_error) {

        @Override
        public void clearMessage() {
            refreshVehicleStatus();
        }

        @Override
        public void onEnabled() {
            refreshVehicleStatus();
        }
    };

    /**
     * Resets chargeModePending so that a recreated screen does not wait for a mode change it never
     * requested.
     */
    public void onCreate(@Observes OnCreateEvent event) {
        chargeStateController = new VehicleUpdatePresenter(getModel(), preferences);
        chargeStatusTracker = ServiceErrorPresenter.create(getModel(), getActivity(), preferences);
        chargeErrorMonitor = new StatusPresenter(chargeErrorPanel, getActivity(), preferences);
        chargeModePending = false;
    }

    @Override
    public void onResume(@Observes OnResumeEvent event) {
        super.onResume(event);
        // Drops a command whose operation ServiceStorage no longer tracks, so a request that
        // finished while the screen was paused no longer shows as starting or stopping.
        clearFinishedCommand();
        // A panel left suspended with no CHARGE_PROFILE service still active is resumed. Otherwise
        // the screen is redrawn from the cached status.
        if (chargeErrorPanel.isSuspended() && !ServiceStorage.getInstance().isServiceActive(Operation.Type.CHARGE_PROFILE)) {
            chargeErrorPanel.resume();
        } else {
            refreshVehicleStatus();
        }
        // Registering happens last, after the screen has drawn its current state.
        subscribe();
    }

    @Override
    public void onPause(@Observes OnPauseEvent event) {
        super.onPause(event);
        unsubscribe();
    }

    @Override
    protected void onApiConnected() {
        super.onApiConnected();
        // The tariff response comes back through submit or submitWithCallback as GET_TARIFFS.
        if (preferences.isLoggedIn()) {
            apiService.getTariffs();
        }
    }

    @Override
    public void submit(Operation operation) {
        super.submit(operation);
        // After tariffs arrive, the cached status is handled again so that updateTariffLabel shows
        // the newly stored charge period.
        if (Operation.Type.GET_TARIFFS.equals(operation.getType())) {
            VehicleStatus vehicleStatus = getCyvoVelService().getVehicleStatus(getActivity());
            if (vehicleStatus != null) {
                handleVehicleStatus(vehicleStatus);
            }
        }
    }

    @Override
    public void submitWithCallback(Operation operation, ApiErrorType errorType) {
        super.submitWithCallback(operation, errorType);
        // For tariffs, NOT_FOUND means the vehicle has no charge period. The stored settings are
        // deleted so the label falls back to the "set charge period" button text.
        if (Operation.Type.GET_TARIFFS.equals(operation.getType()) && ApiErrorType.NOT_FOUND.equals(errorType)) {
            TariffSettings.delete(getActivity(), preferences.getSelectedVehicleVin());
            VehicleStatus vehicleStatus = getCyvoVelService().getVehicleStatus(getActivity());
            if (vehicleStatus != null) {
                handleVehicleStatus(vehicleStatus);
            }
        }
    }

    private void subscribe() {
        EventBus eventBus = EventBus.getDefault();
        eventBus.register(this);
        eventBus.register(chargeStateController);
        eventBus.register(chargeStatusTracker);
        eventBus.register(chargeErrorMonitor);
        // The status monitor also has its own register step, separate from the bus, which
        // unsubscribe reverses with unregister.
        chargeErrorMonitor.register();
        // The observer was built with this presenter, so CHARGE_PROFILE progress and results come
        // back through the ServiceListener methods below.
        chargeProfileSubscription = ServiceStorage.getInstance().subscribeToService(chargeProfileObserver, Operation.Type.CHARGE_PROFILE);
    }

    private void unsubscribe() {
        EventBus eventBus = EventBus.getDefault();
        eventBus.unregister(this);
        eventBus.unregister(chargeStateController);
        eventBus.unregister(chargeStatusTracker);
        eventBus.unregister(chargeErrorMonitor);
        chargeErrorMonitor.unregister();
        if (chargeProfileSubscription != null && !chargeProfileSubscription.isUnsubscribed()) {
            chargeProfileSubscription.unsubscribe();
        }
    }

    @UiThread
    public void onEventMainThread(CoreVehicleStatus vehicleStatus) {
        // If the attributes lookup returns null, isBatteryElectric tries the service once more and
        // treats a second null as not battery-electric.
        boolean isEv = isBatteryElectric(getCyvoVelService().getVehicleAttributes(getActivity()));
        showChargeState(vehicleStatus, isEv);
        handleVehicleStatus(vehicleStatus);
    }

    @UiThread
    public void onEventMainThread(TariffSettingsEvent tariffSettingsEvent) {
        // Tariff changes are only re-fetched while logged in and bound to the API. Otherwise the
        // event is logged and dropped.
        if (preferences.isLoggedIn() && isApiBound()) {
            apiService.getTariffs();
        } else {
            Timber.e("Unable to handle TariffSettingsEvent");
        }
    }

    @UiThread
    public void onEventMainThread(DepartureSettingsEvent departureSettingsEvent) {
        // Departure changes follow the same rule: re-fetch the timers only while logged in and
        // bound, otherwise log and drop.
        if (preferences.isLoggedIn() && isApiBound()) {
            apiService.getDepartureTimers(preferences.getSelectedVehicle());
        } else {
            Timber.e("Unable to handle DepartureSettingsEvent");
        }
    }

    /**
     * A null argument means "look it up now". The result is false whenever no attributes can be
     * obtained.
     */
    private boolean isBatteryElectric(@Nullable VehicleAttributes vehicleAttributes) {
        if (vehicleAttributes == null) {
            vehicleAttributes = getCyvoVelService().getVehicleAttributes(getActivity());
        }
        return vehicleAttributes != null && vehicleAttributes.isBev();

    }

    private void clearFinishedCommand() {
        if (this.command != null) {
            // ServiceStorage returns null once it no longer holds a status for the command's
            // operation type, and that null marks the command as finished.
            ServiceOperation serviceOperation = ServiceStorage.getInstance().getStatus(this.command.getOperationType());
            if (serviceOperation == null) {
                this.command = null;
            }
        }
    }

    /**
     * Does nothing when no status is cached. Otherwise the cached status goes through
     * ServiceStorage.updateVehicleStatus before it is shown, and the status ServiceStorage then
     * holds is handed to handleVehicleStatus.
     */
    private void refreshVehicleStatus() {
        VehicleStatus vehicleStatus = getCyvoVelService().getVehicleStatus(getActivity());
        if (vehicleStatus != null) {
            showChargeState(ServiceStorage.getInstance().updateVehicleStatus(vehicleStatus), isBatteryElectric(null));
            VehicleStatusSource vehicleStatusSource = ServiceStorage.getInstance().getVehicleStatus();
            if (vehicleStatusSource != null) {
                handleVehicleStatus(vehicleStatusSource);
            }
        }
    }

    /**
     * A null status leaves the screen untouched. updateChargeButton runs before showVehicleInfo
     * because it can switch vehicleInfo into its waiting-to-start or waiting-to-stop state.
     */
    private void showChargeState(VehicleStatusSource vehicleStatus, boolean isEv) {
        if (vehicleStatus == null) {
            return;
        }
        // Loading and charging-enabled follow the EV flag; plugged-in and the maximum charge follow
        // what the vehicle reports.
        getModel().setLoading(isEv);
        getModel().setChargingEnabled(isEv);

        ElectricVehicle electricVehicle = new ElectricVehicle(vehicleStatus);
        getModel().setPluggedIn(electricVehicle.isPlugged());
        // The second argument is true while a one-off or permanent max-SoC command is in flight.
        getModel().setMaxSoc(electricVehicle.getMaxSOCValue(), isMaxSocCommand());
        ElectricVehicleInfo vehicleInfo = electricVehicle.getChargeInfo(getActivity());
        updateChargeButton(vehicleInfo);
        // A requested mode falls back to DEFAULT once the vehicle already matches it. For example,
        // FORCE_OFF while vehicleInfo reports paused shows the normal status text instead of
        // "stopping". updateChargeButton repeats the same two checks, and the two must stay in
        // sync.
        String chargeMode = getChargeMode();
        if (chargeMode.equals("FORCE_OFF") && vehicleInfo.isPaused()) {
            chargeMode = "DEFAULT";
            Timber.d("Set ChargeCommand as default");
        }
        if (chargeMode.equals("FORCE_ON") && vehicleInfo.isCharging()) {
            chargeMode = "DEFAULT";
            Timber.d("Set ChargeCommand as default");
        }
        // This switch has no default, because getChargeMode only ever returns one of these three
        // values.
        switch (chargeMode) {
            case "FORCE_OFF":
                getModel().showStatus(getStringResource(R.string.ev_charge_label_text_stopping));
                break;
            case "FORCE_ON":
                getModel().showStatus(getStringResource(R.string.ev_charge_label_text_starting));
                break;
            case "DEFAULT":
                getModel().showStatus(getStringResource(vehicleInfo.getFullyStringRes()));
                break;

        }
        populateChargeLabels(electricVehicle, vehicleInfo);
        getModel().showTitle2(DateUtils2.departureLabel(getActivity(), preferences.getSelectedVehicleVin()));
        getModel().showVehicleInfo(vehicleInfo);
    }

    private boolean isMaxSocCommand() {
        return command != null && (command.getKey() == ServiceParameterKey.SET_ONE_OFF_MAX_SOC || command.getKey() == ServiceParameterKey.SET_PERMANENT_MAX_SOC);
    }

    /**
     * Cable, range and charge level are added only when the vehicle state is known. Time remaining
     * and charge rate are added only while charging. An unknown state that is still charging
     * therefore shows just the last two.
     */
    private void populateChargeLabels(ElectricVehicle electricVehicle, ElectricVehicleInfo status) {
        ChargeElementAdapter.ChargeElementBuilder builder = new ChargeElementAdapter.ChargeElementBuilder(getActivity());

        if (!electricVehicle.isUnknown()) {
            addCableLabel(builder, electricVehicle);
            addRangeLabel(builder, electricVehicle);
            addChargeLevelLabel(builder, electricVehicle);
        }
        if (electricVehicle.isCharging()) {
            addTimeRemainingLabel(builder, status);
            addChargeRateLabel(builder, electricVehicle);
        }

        getModel().showChargeSetting(builder);
    }

    /**
     * Maps the command value to FORCE_OFF, FORCE_ON or DEFAULT. A null command, a null value or
     * any other value all give DEFAULT. The command key is not checked here.
     */
    private String getChargeMode() {
        String result;
        if (command == null) {
            result = "DEFAULT";
        } else {
            String commandValue = command.getValue();
            if (commandValue == null) {
                result = "DEFAULT";
            } else {
                switch (commandValue) {
                    case "FORCE_OFF":
                        result = "FORCE_OFF";
                        break;
                    case "FORCE_ON":
                        result = "FORCE_ON";
                        break;
                    default:
                        result = "DEFAULT";
                }
            }
        }
        return result;
    }

    /**
     * Three cases apply. With no command, the button follows vehicleInfo and the panel's enabled
     * flag. With a charge-now command, the button shows starting or stopping unless the vehicle
     * already matches. With any other command, the button is built as if the panel were enabled.
     */
    private void updateChargeButton(ElectricVehicleInfo vehicleInfo) {
        ChargeButton chargeButton;

        if (command == null) {
            chargeButton = vehicleInfo.getChargeButton(chargeErrorPanel.isEnabled());

        } else if (command.getKey() == ServiceParameterKey.CHARGE_NOW_SETTING) {
            String chargeMode = command.getValue();
            if (chargeMode == null) {
                chargeMode = "DEFAULT";
            }
            if (chargeMode.equals("FORCE_OFF") && vehicleInfo.isPaused()) {
                chargeMode = "DEFAULT";
                Timber.d("Set ChargeCommand as default");
            }
            if (chargeMode.equals("FORCE_ON") && vehicleInfo.isCharging()) {
                chargeMode = "DEFAULT";
                Timber.d("Set ChargeCommand as default");
            }
            switch (chargeMode) {
                case "FORCE_OFF":
                    vehicleInfo.onWaitingUntilStop();
                    chargeButton = ChargeButton.createStopping();
                    break;
                case "FORCE_ON":
                    vehicleInfo.onWaitingUntilStart();
                    chargeButton = ChargeButton.createStarting();
                    break;
                case "DEFAULT":
                default:
                    chargeButton = vehicleInfo.getChargeButton(chargeErrorPanel.isEnabled());
                    break;
            }
        } else {
            chargeButton = vehicleInfo.getChargeButton(true);
        }

        getModel().setChargeButton(chargeButton);
    }

    /**
     * Builds the command from an operation that has already started. Unlike requestChargeMode, its
     * execute step only suspends the panel and sends no request.
     */
    @Override
    public void onServiceStarted(ServiceOperation serviceOperation) {
        command = Command.Builder.from(serviceOperation,
                new RollbackAction() {
                    @Override
                    public void rollback() {
                        chargeErrorPanel.resume();
                    }
                },
                new ExecuteAction() {
                    @Override
                    public void execute() {
                        chargeErrorPanel.suspend();
                    }
                });
        command.execute();
    }

    @Override
    public void onServiceFinishedSuccessful(ServiceParameterKey parameterKey, String parameterValue) {
        // With no command, the result came from a request this screen does not hold, so the screen
        // redraws and asks for fresh status. For CHARGING_MODE_CHOICE, the command is kept until
        // handleVehicleStatus sees the new mode. Every other command is rolled back at once, and
        // TARIFF_SETTINGS also re-fetches tariffs.
        if (command == null) {
            refreshVehicleStatus();
            apiService.getSelectedVehicleStatus();
        } else if (command.getKey() == ServiceParameterKey.CHARGING_MODE_CHOICE) {
            this.chargeModePending = true;
            apiService.getSelectedVehicleStatus();
        } else if (command.getKey() == ServiceParameterKey.TARIFF_SETTINGS) {
            apiService.getTariffs();
            rollbackCommand();
        } else {
            rollbackCommand();
        }

        // This check uses the finished parameter key, not the command key, so it runs in every
        // branch above.
        if (parameterKey == ServiceParameterKey.CHARGE_NOW_SETTING) {
            getModel().animatePanel(2);
        }
    }

    @Override
    public void onServiceFinishedWithError(@StringRes int title, @StringRes int description) {
        // Rolling back first clears the command, so the refresh that follows draws the vehicle's
        // real state instead of starting or stopping.
        rollbackCommand();
        refreshVehicleStatus();
        showErrorWithRetry(title, description);
    }

    @Override
    public void onServiceFinishedWithAuthError() {
        rollbackCommand();
        refreshVehicleStatus();
        // Resuming here also covers a null command, where rollbackCommand would not resume the
        // panel.
        chargeErrorPanel.resume();
    }

    @Override
    public void onTimeoutNotification(@StringRes int title,
                                      @StringRes int shortDescription,
                                      ServiceParameterKey serviceParameterKey,
                                      String parameterValue,
                                      boolean accepted,
                                      boolean remotelyExecutable) {
        // Timeouts are ignored when no command is held. An accepted request reports a
        // communication problem, and an unaccepted one reports a poor network.
        if (command != null) {
            rollbackCommand();
            refreshVehicleStatus();
            int desc = accepted ? R.string.error_description_communication_problem : R.string.error_description_network_poor;
            showErrorWithRetry(title, desc);
        }
    }

    @Override
    public void onServiceProgressChanged(int percentComplete, ServiceParameterKey serviceParameterKey, String parameterValue) {
        // Progress is shown on the panel only for charge-now requests.
        if (serviceParameterKey == ServiceParameterKey.CHARGE_NOW_SETTING) {
            getModel().animatePanel(percentComplete);
        }
    }

    /**
     * Runs the rollback action, which resumes the panel for the commands built in this class, and
     * then forgets the command. It does nothing when there is no command.
     */
    private void rollbackCommand() {
        if (command != null) {
            command.rollback();
            command = null;
        }
    }

    private void addChargeRateLabel(ChargeElementAdapter.ChargeElementBuilder msb, ElectricVehicle electricVehicle) {
        // The title follows the same static ChargingRate preference that formatChargeRate reads,
        // so title and value always agree.
        boolean usePercent = UserPreferences.ChargingRate.Percent == UserPreferences.chargingRate;
        int titleResId = usePercent
                ? R.string.ev_charge_label_title_charge_added_per_hour
                : R.string.ev_charge_label_title_range_added_per_hour;
        msb.add(titleResId, formatChargeRate(electricVehicle));
    }

    /**
     * In percent mode the hourly gain is rounded, so 12.6 becomes "13 %". Otherwise the distance
     * per hour is shown in miles or kilometres according to the distance-unit preference.
     */
    private String formatChargeRate(ElectricVehicle electricVehicle) {
        String chargeRate;
        if (UserPreferences.ChargingRate.Percent == UserPreferences.chargingRate) {
            double soc = electricVehicle.getChargingAddedPerHour();
            chargeRate = formatPercent((int) Math.round(soc));
        } else if (UserPreferences.Distance.Miles == UserPreferences.getDistanceUnit()) {
            double miles = electricVehicle.getChargingMilesPerHour();
            chargeRate = formatMiles(miles);
        } else {
            double kilometres = electricVehicle.getChargingKmPerHour();
            chargeRate = formatKilometres(kilometres);
        }
        return chargeRate;
    }

    private void addCableLabel(ChargeElementAdapter.ChargeElementBuilder msb, ElectricVehicle electricVehicle) {
        int label = electricVehicle.isPlugged()
                ? R.string.ev_charge_label_value_cable_connected_connected
                : R.string.ev_charge_label_value_cable_connected_not_connected;
        msb.add(R.string.ev_charge_label_title_cable_connected, label);
    }

    private void addChargeLevelLabel(ChargeElementAdapter.ChargeElementBuilder msb, ElectricVehicle electricVehicle) {
        // The state of charge is treated as a 0–1 fraction, scaled by 100 and truncated, so 0.857
        // becomes "85 %".
        String value = formatPercent((int) (electricVehicle.getStateOfCharge() * 100));
        msb.add(R.string.ev_charge_label_title_charge_level, value);
    }

    private void addTimeRemainingLabel(ChargeElementAdapter.ChargeElementBuilder msb, ElectricVehicleInfo status) {
        String timeRemaining = status.getDescription(getActivity());
        // An empty or null description adds no row, so the label list can be shorter than
        // expected.
        if (!TextUtils.isEmpty(timeRemaining)) {
            msb.add(R.string.ev_charge_label_title_time_remaining, timeRemaining);
        }
    }

    private void addRangeLabel(ChargeElementAdapter.ChargeElementBuilder msb, ElectricVehicle electricVehicle) {
        String text = MetricView.formatDistance(getActivity(), electricVehicle.getRangeOnBattery());
        msb.add(R.string.ev_charge_label_title_ev_range, text);
    }

    private String formatPercent(int percent) {
        return String.format(Locale.getDefault(), "%d %%", percent);
    }

    /**
     * Whole values drop the decimals, so 50.0 gives "50 %" and 12.5 gives "12.5 %".
     */
    private String formatPercentDecimal(double percent) {
        boolean isInt = (percent == (int) percent);
        String result = isInt
                ? String.format(Locale.getDefault(), "%d %%", (int) percent)
                : String.format(Locale.getDefault(), "%.1f %%", percent);
        return result;
    }


    /**
     * A whole distance is printed without decimals, for example 42.0 gives "42" followed by the
     * unit. Any other distance gets one decimal, so 42.36 gives "42.4". The decimal separator
     * follows the default locale.
     */
    private String formatKilometres(double kilometres) {
        String distanceUnit = getActivity().getApplicationContext().getString(R.string.settings_unit_distance_km);
        boolean isInt = (kilometres == (int) kilometres);
        String result = isInt
                ? String.format(Locale.getDefault(), "%d %s", (int) kilometres, distanceUnit)
                : String.format(Locale.getDefault(), "%.1f %s", kilometres, distanceUnit);
        return result;
    }

    private String formatMiles(double miles) {
        // The plural form is chosen from the truncated value, so 1.5 miles uses the quantity-1
        // form while the number still prints as "1.5".
        String distanceUnit = JLRApplication.get().getResources().getQuantityString(R.plurals.miles, (int) miles);
        boolean isInt = (miles == (int) miles);
        String result = isInt
                ? String.format(Locale.getDefault(), "%d %s", (int) miles, distanceUnit)
                : String.format(Locale.getDefault(), "%.1f %s", miles, distanceUnit);
        return result;
    }

    private String formatTimeRange(@NonNull EventTime begin, @NonNull EventTime end) {
        // Hours and minutes are zero-padded, so 7:05 to 23:30 prints as "07:05 - 23:30".
        return String.format(Locale.getDefault(), "%02d:%02d - %02d:%02d", begin.getHour(), begin.getMinute(), end.getHour(), end.getMinute());
    }

    private String getChargePeriodText() {
        String subLabel;
        // With no stored tariff settings for the selected VIN, the "not set" text is returned
        // instead of a time range.
        TariffSettings tariffSettings = TariffSettings.get(getActivity(), preferences.getSelectedVehicleVin());
        if (tariffSettings == null) {
            subLabel = getStringResource(R.string.ev_eco_charge_label_value_not_set);
        } else {
            Pair<EventTime, EventTime> time = tariffSettings.getTime();
            subLabel = formatTimeRange(time.first, time.second);
        }
        return subLabel;
    }

    public VehicleUpdatePresenter getVehicleUpdatePresenter() {
        return chargeStateController;
    }

    /**
     * Tariffs and departure timers are requested only when the API is bound. The four status
     * requests are still queued in order either way, and the method returns whatever
     * scheduleRefresh reports.
     */
    public boolean refresh(Context context) {
        if (isApiBound()) {
            apiService.getTariffs();
            apiService.getDepartureTimers(preferences.getSelectedVehicle());
        }
        return scheduleRefresh(new RequestQueueBuilder(refresher, context)
                .addRequest(Operation.Type.VEHICLE_HEALTH_STATUS)
                .addRequest(Operation.Type.REMOTE_VEHICLE_STATUS)
                .addRequest(Operation.Type.GET_VEHICLE_POSITION)
                .addRequest(Operation.Type.REVERSE_GEOCODE)
                .build());

    }

    private void requestChargeMode(final String chargeMode) {
        // ServiceStorage decides whether a charge-now request may start. An already-running
        // request is left alone, and a conflicting one shows a retryable error under the panel's
        // default title.
        ServiceStorage.StartResult startResult = ServiceStorage.getInstance().canStartService(Operation.Type.CHARGE_PROFILE, ServiceParameterKey.CHARGE_NOW_SETTING, chargeMode);
        switch (startResult) {
            case SERVICE_ALREADY_RUNNING:
                break;
            case SERVICE_IN_CONFLICT_STAGE:
                int defaultTitleResId = chargeErrorPanel.defaultTitleResId;
                showErrorWithRetry(defaultTitleResId, R.string.ev_charge_error_message_conflicting_charge_request);
                break;
            default:
                // The command sends setChargeNow and suspends the panel when executed, and resumes
                // the panel on rollback. It is executed at once.
                this.command = Command.Builder.from(Operation.Type.CHARGE_PROFILE, ServiceParameterKey.CHARGE_NOW_SETTING, chargeMode,
                        new RollbackAction() {
                            @Override
                            public void rollback() {
                                chargeErrorPanel.resume();
                            }
                        },
                        new ExecuteAction() {
                            @Override
                            public void execute() {

                                apiService.setChargeNow(preferences.getSelectedVehicle(), chargeMode);
                                chargeErrorPanel.suspend();
                            }
                        }
                );
                command.execute();
        }
    }

    /**
     * A disabled panel shows its stored error instead. In demo mode nothing is sent.
     */
    public void startForceCharge() {
        if (!chargeErrorPanel.isEnabled()) {
            showErrorMessage();
        } else {
            if (!preferences.isDemoModeActive()) {
                requestChargeMode("FORCE_ON");
            }
        }
    }

    public void stopForceCharge() {
        if (!chargeErrorPanel.isEnabled()) {
            showErrorMessage();
        } else {
            if (!preferences.isDemoModeActive()) {
                requestChargeMode("FORCE_OFF");
            }
        }
    }

    public void openMaxCharge() {
        // In demo mode this does nothing.
        if (!preferences.isDemoModeActive()) {
            Intent intent = MaxChargeActivity.createIntent(getActivity());
            getActivity().startActivity(intent);
        }
    }

    /**
     * Posts a non-retryable error panel. showErrorWithRetry below passes true to showMessage
     * instead.
     */
    private void showError(@StringRes int title, @StringRes int description) {
        Resources resources = getActivity().getResources();
        String titleStr = resources.getString(title);
        String messageStr = resources.getString(description);
        getModel().postErrorPanel(titleStr, messageStr);
    }

    private void showErrorWithRetry(@StringRes int title, @StringRes int description) {
        Resources resources = getActivity().getResources();
        String titleStr = resources.getString(title);
        String messageStr = resources.getString(description);
        getModel().showMessage(titleStr, messageStr, true);
    }

    /**
     * Only a disabled panel has a message to show, so an enabled panel makes this a no-op.
     */
    public void showErrorMessage() {
        if (!chargeErrorPanel.isEnabled()) {
            showError(chargeErrorPanel.getTitleResId(), chargeErrorPanel.getMessageResId());
        }
    }

    public void openDepartureTimers() {
        Intent intent = new Intent(getActivity(), DepartureTimersActivity.class);
        getActivity().startActivity(intent);
    }

    private void handleVehicleStatus(VehicleStatusSource vehicleStatus) {
        ElectricVehicle electricVehicle = new ElectricVehicle(vehicleStatus);
        // While a mode change is pending, a status that predates the CHARGE_PROFILE operation and
        // still reports a different mode triggers another status request. The method then returns
        // early, keeping the command and skipping the tariff label. Otherwise, including when no
        // operation is stored, the pending flag is cleared and the command is rolled back.
        if (this.chargeModePending) {
            ServiceOperation chargeProfileOperation = ServiceStorage.getInstance().getStatus(Operation.Type.CHARGE_PROFILE);
            Date vehicleStatusLastUpdated = vehicleStatus.getLastUpdated();
            if (chargeProfileOperation != null) {
                // A status older than the operation may not reflect the requested mode yet
                if (vehicleStatusLastUpdated.before(chargeProfileOperation.getTimestamp())) {
                    String chargeModeFromService = chargeProfileOperation.getParameterValue();
                    String chargeModeFromStatus = electricVehicle.getChargingMode();
                    if (!chargeModeFromStatus.equals(chargeModeFromService)) {
                        apiService.getSelectedVehicleStatus();
                        return;
                    }
                }
            }
            this.chargeModePending = false;
            rollbackCommand();
        }
        updateTariffLabel();
    }

    private void updateTariffLabel() {
        // While a tariff save is in flight the label reads "saving". Otherwise it shows the stored
        // period, or the set-period button text when none is stored.
        if (command != null && ServiceParameterKey.TARIFF_SETTINGS.equals(command.getKey())) {
            getModel().showChargeTime(getStringResource(R.string.ev_eco_charge_label_text_charge_period), getStringResource(R.string.ev_eco_charge_label_value_saving));
        } else {
            TariffSettings tariffSettings = TariffSettings.get(getActivity(), preferences.getSelectedVehicleVin());
            if (tariffSettings == null) {
                getModel().showChargeTime(getStringResource(R.string.ev_eco_charge_label_button_set_charge_period), null);
            } else {
                Pair<EventTime, EventTime> time = tariffSettings.getTime();
                getModel().showChargeTime(getStringResource(R.string.ev_eco_charge_label_text_charge_period), formatTimeRange(time.first, time.second));
            }
        }
    }

    public void openChargePeriod() {
        // Uses the same panel gate as starting and stopping a charge.
        if (!chargeErrorPanel.isEnabled()) {
            showError(chargeErrorPanel.getTitleResId(), chargeErrorPanel.getMessageResId());
        } else {
            getActivity().startActivity(ChargePeriodActivity.createIntent(getActivity()));
        }

    }
}
