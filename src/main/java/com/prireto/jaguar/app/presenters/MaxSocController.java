/*
 * Presents the max SOC setting screen. It keeps a slider model in step with the vehicle's stored
 * value, sends a charge-profile command when the user confirms a change, and reacts to that
 * command's lifecycle. Each time the screen resumes, the controller and three helper presenters
 * are registered on the default EventBus and subscribed to charge-profile service updates; each
 * pause undoes this. Sticky CoreVehicleStatus events seed the slider. ServiceListener callbacks
 * move a shared ChargeControlState between suspended and resumed, and update or revert the slider.
 */
package com.prireto.jaguar.app.presenters;

import android.content.res.Resources;
import android.support.annotation.ColorRes;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.annotation.UiThread;

import de.greenrobot.event.EventBus;

import rx.Subscription;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.CoreVehicleStatus;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.ServiceParameterKey;
import com.prireto.jaguar.app.models.ev.ElectricVehicle;
import com.prireto.jaguar.app.models.ev.MaxSocValue;
import com.prireto.jaguar.app.models.service.ChargeProfileServiceObserver;
import com.prireto.jaguar.app.models.service.Command;
import com.prireto.jaguar.app.models.service.ExecuteAction;
import com.prireto.jaguar.app.models.service.RollbackAction;
import com.prireto.jaguar.app.models.service.ServiceListener;
import com.prireto.jaguar.app.services.ServiceStorage;
import com.prireto.jaguar.app.views.contracts.CalendarView;
import com.prireto.jaguar.app.views.custom.ChargeControlState;
import com.cyvovel.tf2.app.error.ServiceErrorPresenter;
import com.cyvovel.tf2.app.error.StatusPresenter;
import com.cyvovel.tf2.app.error.VehicleUpdatePresenter;
import com.cyvovel.tf2.events.ServiceOperation;

import java.util.Locale;

import roboguice.activity.event.OnCreateEvent;
import roboguice.activity.event.OnPauseEvent;
import roboguice.activity.event.OnResumeEvent;
import roboguice.event.Observes;

public class MaxSocController extends NavigationPresenter<CalendarView> implements ServiceListener {
    private VehicleUpdatePresenter chargeSettingsPusher;
    private ServiceErrorPresenter chargeSettingsResultPusher;
    private StatusPresenter maxSocErrorAlertPresenter;
    /**
     * Charge-profile service subscription; it is set on each resume and unsubscribed on pause only
     * if it exists and is still active.
     */
    private Subscription serviceHandle;
    /**
     * The command in flight, either sent from here or rebuilt from a service-start event. Its key
     * decides whether the vehicle dialog flag is raised, and its RollbackAction resumes the
     * control state.
     */
    private Command pendingCommand;
    /**
     * Shared enable/suspend state for the screen's buttons. While it is disabled, the third
     * setButtonsState flag reflects whether a max SOC command is pending; while it is enabled,
     * that flag is always false.
     */
    private final ChargeControlState maxSocControlState = new ChargeControlState(R.string.ev_charge_setting_alert_title) {
        @Override
        public void clearMessage() {
            getModel().setButtonsState(false, false, showVehicleDialogIfNeeded());
        }

        @Override
        public void notifyDisabledWithAction() {
            getModel().setButtonsState(false, true, showVehicleDialogIfNeeded());
        }

        @Override
        public void onEnabled() {
            getModel().setButtonsState(true, true, false);
        }
    };
    @NonNull
    private final ChargeProfileServiceObserver chargeProfileServiceObserver;
    private final MaxSocSlider maxSocSlider;

    public MaxSocController() {
        // Routes each slider callback to one view call; for example, the one-off flag drives the
        // view's setEnabled.
        this.maxSocSlider = new MaxSocSlider(new MaxSocSlider.SliderListener() {
            @Override
            public void showSocText(final int soc) {
                getModel().showMessage(formatPercent(soc));
            }

            @Override
            public void setSliderPosition(final int position) {
                getModel().setColumns(position);
            }

            @Override
            public void setLabelText(@StringRes final int labelResource) {
                getModel().showMessageRes(labelResource);
            }

            @Override
            public void setLabelColor(@ColorRes final int colorResource) {
                getModel().animatePanel(colorResource);
            }

            @Override
            public void setOneOff(final boolean oneOff) {
                getModel().setEnabled(oneOff);
            }
        });
        this.chargeProfileServiceObserver = new ChargeProfileServiceObserver(this);
    }

    /**
     * Builds the presenters that subscribe() registers, so this must run before the first
     * onResume.
     */
    public void onCreate(@Observes final OnCreateEvent createEvent) {
        this.chargeSettingsPusher = new VehicleUpdatePresenter(getModel(), preferences);
        this.chargeSettingsResultPusher = ServiceErrorPresenter.create(getModel(), getActivity(), preferences);
        this.maxSocErrorAlertPresenter = new StatusPresenter(this.maxSocControlState, getActivity(), preferences);
    }

    @Override
    public void onResume(@Observes final OnResumeEvent resumeEvent) {
        super.onResume(resumeEvent);
        subscribe();
    }

    @Override
    public void onPause(@Observes final OnPauseEvent pauseEvent) {
        super.onPause(pauseEvent);
        unsubscribe();
    }

    @UiThread
    public void onEventMainThread(final CoreVehicleStatus vehicleStatus) {
        updateMaxSoc(vehicleStatus);
    }

    private void updateMaxSoc(final CoreVehicleStatus vehicleStatus) {
        final ElectricVehicle vehicle = new ElectricVehicle(vehicleStatus);
        this.maxSocSlider.initialise(vehicle.getMaxSOCValue());
    }

    private void subscribe() {
        final EventBus eventBus = EventBus.getDefault();

        // Sticky registration delivers the last posted CoreVehicleStatus at once, so the slider is
        // seeded as soon as the screen resumes.
        eventBus.registerSticky(this);
        eventBus.registerSticky(this.chargeSettingsPusher);
        eventBus.registerSticky(this.chargeSettingsResultPusher);
        eventBus.registerSticky(this.maxSocErrorAlertPresenter);

        this.maxSocErrorAlertPresenter.register();

        this.serviceHandle = ServiceStorage.getInstance()
                .subscribeToService(this.chargeProfileServiceObserver, Operation.Type.CHARGE_PROFILE);
    }

    private void unsubscribe() {
        final EventBus eventBus = EventBus.getDefault();

        eventBus.unregister(this);
        eventBus.unregister(this.chargeSettingsPusher);
        eventBus.unregister(this.chargeSettingsResultPusher);
        eventBus.unregister(this.maxSocErrorAlertPresenter);

        this.maxSocErrorAlertPresenter.unregister();

        if (this.serviceHandle != null && !this.serviceHandle.isUnsubscribed()) {
            this.serviceHandle.unsubscribe();
        }
    }

    // True while a max SOC command is pending.
    boolean showVehicleDialogIfNeeded() {
        // A pending command with any other key leaves the flag false.
        boolean shouldShowVehicleDialog = false;

        if (this.pendingCommand != null) {
            final boolean queuedForOneOff = this.pendingCommand.getKey() == ServiceParameterKey.SET_ONE_OFF_MAX_SOC;
            final boolean queuedForPermanent = this.pendingCommand.getKey() == ServiceParameterKey.SET_PERMANENT_MAX_SOC;
            final boolean queuedInFlight = queuedForOneOff || queuedForPermanent;

            shouldShowVehicleDialog = queuedInFlight;
        }

        return shouldShowVehicleDialog;
    }

    /**
     * Runs when the charge-profile service reports a started operation. It replaces the pending
     * command and suspends the control state. If nothing was pending before and the key is a max
     * SOC key, the slider is restored to the in-flight value. If a command was already pending and
     * the new one is a max SOC command, the screen is closed instead.
     */
    @Override
    public void onServiceStarted(final ServiceOperation serviceOperation) {
        final boolean isNewCommand = this.pendingCommand == null;

        this.pendingCommand = Command.Builder.from(serviceOperation, new RollbackAction() {
            @Override
            public void rollback() {
                maxSocControlState.resume();
            }
        }, null);

        this.maxSocControlState.suspend();

        final boolean queuedForOneOff = this.pendingCommand.getKey() == ServiceParameterKey.SET_ONE_OFF_MAX_SOC;
        final boolean queuedForPermanent = this.pendingCommand.getKey() == ServiceParameterKey.SET_PERMANENT_MAX_SOC;
        final boolean queuedInFlight = queuedForOneOff || queuedForPermanent;

        if (isNewCommand) {
            if (queuedInFlight) {
                final int soc = parseSocValue(this.pendingCommand.getValue());

                // A value that fails to parse becomes -1 and is rejected here, as is anything
                // outside 45..100; in that case the slider is left untouched.
                if (MaxSocSlider.isValidSoc(soc)) {
                    this.maxSocSlider.restore(soc, queuedForOneOff);
                }
            }
        } else if (queuedInFlight) {
            getActivity().finish();
        }
    }

    /**
     * Accepts decimal text and truncates it, so "80.0" gives 80 and "80.9" also gives 80. Null or
     * unparseable text gives -1.
     */
    private int parseSocValue(final String socValue) {
        int soc = -1; // Indicates failure (invalid)

        if (socValue != null) {
            try {
                soc = Double.valueOf(socValue).intValue();
            } catch (NumberFormatException ignored) {
                // Keep the soc value at the default
            }
        }

        return soc;
    }


    @Override
    public void onServiceProgressChanged(final int progress, final ServiceParameterKey key, final String value) {
        // Do nothing
    }

    /**
     * On a successful max SOC update, the current slider values become the saved baseline so
     * isDirty turns false. Any other key skips that step, but the pending command is still rolled
     * back, which resumes the control state.
     */
    @Override
    public void onServiceFinishedSuccessful(final ServiceParameterKey key, final String value) {
        if (ServiceParameterKey.SET_ONE_OFF_MAX_SOC.equals(key) || ServiceParameterKey.SET_PERMANENT_MAX_SOC.equals(key)) {
            this.maxSocSlider.revert();
        }

        rollbackPendingCommand();
    }

    @Override
    public void onServiceFinishedWithError(@StringRes final int errorTitle, @StringRes final int errorMessage) {
        rollbackPendingCommand();
        showError(errorTitle, errorMessage);
    }

    @Override
    public void onServiceFinishedWithAuthError() {
        rollbackPendingCommand();
    }

    /**
     * Only the title and message are used here, and only while a command is pending; the retry and
     * cancel flags are ignored.
     */
    @Override
    public void onTimeoutNotification(@StringRes final int errorTitle, @StringRes final int errorMessage,
                                      final ServiceParameterKey key, final String value,
                                      final boolean canRetry, final boolean canCancel) {
        if (this.pendingCommand != null) {
            showError(errorTitle, errorMessage);
        }
    }

    /**
     * Progress comes in as a 0..100 slider position and is converted to a charge level before
     * rounding.
     */
    public void onSocChanged(final int progress) {
        this.maxSocSlider.setSliderPosition(progress);
    }

    private void rollbackPendingCommand() {
        if (this.pendingCommand != null) {
            this.pendingCommand.rollback();
        }
    }

    /**
     * Uses the default locale for the digits, so 80 becomes "80 %".
     */
    private String formatPercent(final int progress) {
        return String.format(Locale.getDefault(), "%d %%", progress);
    }

    private void showError(@StringRes final int errorTitle, @StringRes final int errorMessage) {
        final Resources resources = getActivity().getResources();
        getModel().postErrorPanel(resources.getString(errorTitle), resources.getString(errorMessage));
    }

    /**
     * Runs a decision chain in order. A suspended control state shows its stored alert. An
     * unchanged slider closes the screen. A value at or above 95 opens the picker. Anything else
     * sends the command.
     */
    public void isErrorDisplayDue() {
        if (!this.maxSocControlState.isEnabled()) {
            showError(this.maxSocControlState.getTitleResId(), this.maxSocControlState.getMessageResId());
        } else if (!this.maxSocSlider.isDirty()) {
            getActivity().finish();
        } else if (this.maxSocSlider.isCurrentRecommended()) {
            getModel().showPicker();
        } else {
            sendMaxSocCommand();
        }
    }

    /**
     * Uses the slider's raw socValue rather than the clamped getSoc. The one-off flag picks the
     * key, so 80 as a one-off is sent as SET_ONE_OFF_MAX_SOC with "80". The ExecuteAction calls
     * the API and then suspends the control state; the RollbackAction resumes it.
     */
    private void sendMaxSocCommand() {
        final MaxSocValue value =
                new MaxSocValue(this.maxSocSlider.socValue, this.maxSocSlider.oneOff);

        this.pendingCommand = Command.Builder.from(Operation.Type.CHARGE_PROFILE,
                value.isOneOff() ? ServiceParameterKey.SET_ONE_OFF_MAX_SOC : ServiceParameterKey.SET_PERMANENT_MAX_SOC,
                String.valueOf(value.getValue()),
                new RollbackAction() {
                    @Override
                    public void rollback() {
                        maxSocControlState.resume();
                    }
                }, new ExecuteAction() {
                    @Override
                    public void execute() {
                        apiService.setMaxSoc(preferences.getSelectedVehicle(), value);
                        maxSocControlState.suspend();
                    }
                });

        this.pendingCommand.execute();
    }

    /**
     * Rebuilds the command from the slider's current values rather than reusing the previous
     * Command.
     */
    public void retrySend() {
        sendMaxSocCommand();
    }

    /**
     * Forwards to the slider, which notifies the view only when the flag actually changes.
     */
    public void switchToNextVehicle(final boolean oneOff) {
        this.maxSocSlider.setOneOff(oneOff);
    }

    public void showAlertIfNeeded() {
        if (!this.maxSocControlState.isEnabled()) {
            showError(this.maxSocControlState.getTitleResId(), this.maxSocControlState.getMessageResId());
        }
    }

    /**
     * Holds the edited value and one-off flag next to a saved baseline taken from the vehicle or
     * the service, and pushes visual changes through SliderListener.
     */
    private static final class MaxSocSlider {
        private static final int STEP = 5;
        /**
         * Allowed charge range is 45..100 in steps of 5; 95 and above counts as recommended.
         */
        private static final int MIN_SOC = 45;
        private static final int MAX_SOC = 100;
        private static final int RECOMMENDED_SOC = 95;
        private static final int SOC_RANGE = MAX_SOC - MIN_SOC;

        /**
         * Always a multiple of STEP once set through setSoc; it starts at 0.
         */
        private int socValue;
        /**
         * Baseline that isDirty compares against. It is refreshed by vehicle updates, restore and
         * revert.
         */
        private int savedSocValue;
        private boolean initialised;
        private boolean oneOff;
        private boolean savedOneOff;

        @NonNull
        private final SliderListener listener;

        MaxSocSlider(@NonNull final SliderListener maxSocListener) {
            this.listener = maxSocListener;
            this.socValue = 0;
            this.savedSocValue = 0;
            this.initialised = false;
            this.oneOff = false;
            this.savedOneOff = false;
        }

        boolean isInitialised() {
            return this.initialised;
        }

        // Maps a slider position (0-100) onto a charge level between MIN_SOC and MAX_SOC.
        private int toSliderPosition(@IntRange(from = 0, to = 100) final int maxSoc) {
            // For example, position 50 gives 50 * 0.55 = 27.5, truncated to 27, plus 45, which is
            // 72. Position 0 gives 45 and position 100 gives 100.
            return (int) (maxSoc * ((100 - MIN_SOC) / 100.0f)) + MIN_SOC;
        }

        // Maps a charge level between MIN_SOC and MAX_SOC back onto a slider position (0-100).
        private int fromSliderPosition(@IntRange(from = MIN_SOC, to = MAX_SOC) final int sliderPosition) {
            // For example, 72 gives 27 * 100 / 55 = 49 with integer division, so a round trip can
            // drift by one position.
            return (sliderPosition - MIN_SOC) * 100 / (100 - MIN_SOC);
        }

        private int clampSoc(final int soc) {
            return Math.min(MAX_SOC, Math.max(MIN_SOC, soc));
        }

        private int roundToStep(final int soc) {
            // Truncates downwards, so 72 gives 70 and 99 gives 95.
            return soc / STEP * STEP;
        }

        private boolean isRecommendedSoc(final int soc) {
            return soc >= RECOMMENDED_SOC;
        }

        public static boolean isValidSoc(final int soc) {
            return soc >= MIN_SOC && soc <= MAX_SOC;
        }

        private void setSoc(final int soc) {
            final int roundedSoc = roundToStep(soc);

            // The value and its label are updated only when the step bucket changes: moving from
            // 72 to 74 keeps 70 and triggers nothing. The first call always differs from the
            // initial 0 unless the rounded value is below 5.
            if (roundedSoc / STEP != this.socValue / STEP) {
                final boolean wasRecommendedSoc = isRecommendedSoc(this.socValue);
                final boolean isRecommendedSoc = isRecommendedSoc(roundedSoc);

                this.socValue = roundedSoc;

                this.listener.showSocText(this.socValue);

                // Colour and label text are pushed only when the value crosses 95. A first value
                // below 95 therefore leaves them as they were, since the initial 0 also counts as
                // not recommended.
                if (wasRecommendedSoc != isRecommendedSoc) {
                    this.listener.setLabelColor(isRecommendedSoc ? R.color.ev_color_red : R.color.ev_color_blue);
                    this.listener.setLabelText(isRecommendedSoc
                            ? R.string.ev_charge_label_text_recommended_trips
                            : R.string.ev_charge_label_text_recommended_daily);
                }
            }
        }

        /**
         * Sets both the baseline and the edited flags from an in-flight command. The slider will
         * not report itself dirty afterwards unless rounding changes the value, for example 72
         * becomes 70 against a saved 72.
         */
        void restore(final int socValue, boolean oneOff) {
            this.savedSocValue = socValue;
            this.oneOff = oneOff;
            this.savedOneOff = oneOff;

            setSoc(this.savedSocValue);

            this.listener.setSliderPosition(fromSliderPosition(this.savedSocValue));
            this.listener.setOneOff(oneOff);
        }

        /**
         * Every status update refreshes the baseline. Only the first one moves the slider, so
         * later vehicle data never overwrites edits in progress; they just change what counts as
         * dirty.
         */
        void initialise(@NonNull final MaxSocValue socValue) {
            this.savedSocValue = socValue.getValue();
            this.savedOneOff = socValue.isOneOff();

            if (!this.initialised) {
                this.initialised = true;
                this.oneOff = this.savedOneOff;

                setSoc(this.savedSocValue);

                this.listener.setSliderPosition(fromSliderPosition(this.savedSocValue));
                this.listener.setOneOff(oneOff);
            }
        }

        void setOneOff(final boolean oneOff) {
            if (this.oneOff != oneOff) {
                this.oneOff = oneOff;

                this.listener.setOneOff(this.oneOff);
            }
        }

        /**
         * Clamps into 45..100, so the initial 0 reads as 45.
         */
        public int getSoc() {
            return clampSoc(this.socValue);
        }

        void setSliderPosition(@IntRange(from = 0, to = 100) final int sliderPosition) {
            setSoc(toSliderPosition(sliderPosition));
        }

        /**
         * True when either the value or the one-off flag differs from the baseline.
         */
        public boolean isDirty() {
            return this.savedSocValue != this.socValue || this.savedOneOff != this.oneOff;
        }

        /**
         * Accepts the current values as the new baseline without notifying the listener.
         */
        public void revert() {
            this.savedSocValue = this.socValue;
            this.savedOneOff = this.oneOff;
        }

        boolean isCurrentRecommended() {
            return isRecommendedSoc(getSoc());
        }

        /**
         * Callbacks the slider uses to update the view. Positions are on the 0..100 scale, while
         * the text shows the charge value.
         */
        private interface SliderListener {
            void showSocText(final int progress);

            void setSliderPosition(final int progress);

            void setLabelText(@StringRes final int labelResource);

            void setLabelColor(@ColorRes final int colorResource);

            void setOneOff(boolean oneOff);
        }
    }
}
