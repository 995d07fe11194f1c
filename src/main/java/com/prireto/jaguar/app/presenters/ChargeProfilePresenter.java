/*
 * Drives a charge-profile screen where the user turns timed charging on or off, sees the saved
 * tariff time range and is blocked while the vehicle reports charging. Resume registers this
 * presenter and three helper presenters on the default EventBus and subscribes to CHARGE_PROFILE
 * updates from ServiceStorage; pause undoes both. Each change runs as a pendingCommand whose
 * execute suspends errorDialog and whose rollback resumes it, and service callbacks normally roll
 * it back. A successful charging-mode change instead sets awaitingChargeProfile and keeps the
 * command until a newer vehicle status shows the requested mode. applyVehicleStatus is the shared
 * path that sets loading state, tariff text and the conflict indicator.
 */
package com.prireto.jaguar.app.presenters;

import android.content.Intent;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.UiThread;
import android.util.Pair;

import rx.Subscription;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.api.ApiErrorType;
import com.prireto.jaguar.app.models.CoreVehicleStatus;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.ServiceParameterKey;
import com.prireto.jaguar.app.models.VehicleStatus;
import com.prireto.jaguar.app.models.VehicleStatusSource;
import com.prireto.jaguar.app.models.ev.ElectricVehicle;
import com.prireto.jaguar.app.models.service.ChargeProfileServiceObserver;
import com.prireto.jaguar.app.models.service.Command;
import com.prireto.jaguar.app.models.service.Command.Builder;
import com.prireto.jaguar.app.models.service.ExecuteAction;
import com.prireto.jaguar.app.models.service.RollbackAction;
import com.prireto.jaguar.app.models.service.ServiceListener;
import com.prireto.jaguar.app.models.tariff.EventTime;
import com.prireto.jaguar.app.models.tariff.TariffSettings;
import com.prireto.jaguar.app.services.ServiceStorage;
import com.prireto.jaguar.app.views.ChargePeriodActivity;
import com.prireto.jaguar.app.views.contracts.CredentialsView;
import com.prireto.jaguar.app.views.custom.BusyIndicator;
import com.prireto.jaguar.app.views.custom.BusyIndicator.BusyCallback;
import com.prireto.jaguar.app.views.custom.ChargeControlState;
import com.cyvovel.tf2.events.ServiceOperation;
import com.cyvovel.tf2.app.error.ServiceErrorPresenter;
import com.cyvovel.tf2.app.error.StatusPresenter;
import com.cyvovel.tf2.app.error.VehicleUpdatePresenter;

import de.greenrobot.event.EventBus;

import java.util.Locale;

import roboguice.activity.event.OnCreateEvent;
import roboguice.activity.event.OnPauseEvent;
import roboguice.activity.event.OnResumeEvent;
import roboguice.event.Observes;

public class ChargeProfilePresenter extends NavigationPresenter<CredentialsView> implements ServiceListener {
	
	/**
	 * Built with this presenter as its ServiceListener and handed to ServiceStorage on every
	 * resume.
	 */
	@NonNull
	private final ChargeProfileServiceObserver chargeProfileObserver = new ChargeProfileServiceObserver(this);
	
	/**
	 * Subscription from the latest resume; null until the first resume.
	 */
	@Nullable private Subscription chargeProfileRequest;
	/**
	 * True after a charging-mode change succeeds, until applyVehicleStatus sees a status that ends
	 * the wait; while true, a newer status in the wrong mode triggers another status request.
	 */
	private boolean awaitingChargeProfile;
	/**
	 * At most one command is tracked; its key decides how success, status updates and tariff text
	 * are handled, and rollbackPendingCommand is the only place that clears it.
	 */
	private Command pendingCommand;
	
	/**
	 * Conflict indicator that applyVehicleStatus begins while the vehicle is charging and ends
	 * otherwise; its start callback calls showLogin only while errorDialog is enabled.
	 */
	private final BusyIndicator conflictDialog = new BusyIndicator(new BusyCallback() {
		
		@Override
		public void onStart() {
			if (errorDialog.isEnabled())
			{
				getModel().showLogin();
			}
		}
		
		@Override
		public void onFinish() {
			getModel().showLogout();
		}
	});
	
	/**
	 * While not enabled, timed-charging and charge-period requests show its title and message
	 * instead of running; both callbacks re-apply the stored status before changing the model.
	 */
	private final ChargeControlState errorDialog = new ChargeControlState(R.string.ev_eco_charge_error_title_cannot_be_changed) {
		
		@Override
		public void onEnabled() {
			refreshFromStatus();
			getModel().showLogout();
		}
		
		@Override
		public void clearMessage() {
			refreshFromStatus();
			getModel().showLogin();
		}
	};
	
	private StatusPresenter tariffWatcher;
	
	private VehicleUpdatePresenter chargeStatusMonitor;
	
	private ServiceErrorPresenter chargingModeWatcher;

	/**
	 * Runs on creation, before any resume, so the helpers exist when registerWatchers registers
	 * them; the tariff watcher is given errorDialog.
	 */
	public void initWatchers(@Observes OnCreateEvent event) {
		awaitingChargeProfile = false;
		
		chargeStatusMonitor = new VehicleUpdatePresenter(getModel(), preferences);
		chargingModeWatcher = ServiceErrorPresenter.create(getModel(), getActivity(), preferences);
		tariffWatcher = new StatusPresenter(errorDialog, getActivity(), preferences);
	}
	
	@Override
	public void onResume(@Observes OnResumeEvent event) {
		super.onResume(event);
		
		// Status is re-applied before registering so data stored while paused is shown at once.
		refreshFromStatus();
		registerWatchers();
	}
	
	@Override
	public void onPause(@Observes OnPauseEvent event) {
		super.onPause(event);
		unregisterWatchers();
	}

	/**
	 * Must stay symmetric with unregisterWatchers; each call creates a new subscription and
	 * overwrites chargeProfileRequest.
	 */
	private void registerWatchers() {
		EventBus bus = EventBus.getDefault();
		bus.register(this);
		bus.register(chargeStatusMonitor);
		bus.register(chargingModeWatcher);
		bus.register(tariffWatcher);
		tariffWatcher.register();
		
		chargeProfileRequest = ServiceStorage.getInstance().subscribeToService(chargeProfileObserver, Operation.Type.CHARGE_PROFILE);
	}

	private void unregisterWatchers() {
		EventBus bus = EventBus.getDefault();
		bus.unregister(this);
		bus.unregister(chargeStatusMonitor);
		bus.unregister(chargingModeWatcher);
		bus.unregister(tariffWatcher);
		tariffWatcher.unregister();
		
		// Skips the case of no subscription yet and one that already ended.
		if (chargeProfileRequest != null && !chargeProfileRequest.isUnsubscribed()) {
			chargeProfileRequest.unsubscribe();
		}
	}

	//------------------------------------------------------------------------------------------------------------------
	// Service handling
	//------------------------------------------------------------------------------------------------------------------

	@Override
	public void onServiceStarted(ServiceOperation operation) {
		// A service reported as started is wrapped as the pending command, replacing any current
		// one; executing it only suspends errorDialog because the request is already running.
		pendingCommand = Builder.from(operation, new RollbackAction() {
			
			@Override
			public void rollback() {
				errorDialog.resume();
			}
		}, new ExecuteAction() {

			@Override
			public void execute() {
				errorDialog.suspend();
			}
		});
		pendingCommand.execute();
	}

	@Override
	public void onServiceFinishedSuccessful(ServiceParameterKey key, String value) {
		// A success with no pending command is ignored.
		if (null != pendingCommand) {
			// The command stays pending and the wait begins. Example: TIMEDCHARGINGACTIVE
			// succeeds, a status request goes out, and a later status in that mode lets
			// applyVehicleStatus roll the command back.
			if (pendingCommand.getKey() == ServiceParameterKey.CHARGING_MODE_CHOICE) {
				awaitingChargeProfile = true;
				apiService.getSelectedVehicleStatus();
			} else if (pendingCommand.getKey() == ServiceParameterKey.TARIFF_SETTINGS) {
				// The reloaded tariffs come back through submit, which re-applies the vehicle
				// status.
				apiService.getTariffs();
				rollbackPendingCommand();
			} else {
				rollbackPendingCommand();
			}
		}		
	}
	
	@Override
	public void onServiceFinishedWithError(@StringRes int titleResId, @StringRes int messageResId) {
		// Rolling back first clears pendingCommand, so refreshFromStatus sets loading state from
		// the vehicle's mode.
		rollbackPendingCommand();
		refreshFromStatus();
		showErrorWithRetry(titleResId, messageResId);
	}
	
	@Override
	public void onServiceFinishedWithAuthError() {
		rollbackPendingCommand();
		
		// showLogout is called only if errorDialog is enabled after resuming and no conflict is
		// active.
		getModel().showForgotPassword();
		errorDialog.resume();
		if (errorDialog.isEnabled() && conflictDialog.isIdle()) {
			getModel().showLogout();
		}
	}
	
	@Override
	public void onTimeoutNotification(@StringRes int titleResId, @StringRes int messageResId, ServiceParameterKey key, String value, boolean clearStaleData, boolean clearStoredPin) {
		// Timeouts with nothing pending are ignored; clearStaleData picks the
		// communication-problem text, otherwise the poor-network text, in place of messageResId.
		if (pendingCommand != null) {
			rollbackPendingCommand();
			showErrorWithRetry(titleResId, clearStaleData ? R.string.error_description_communication_problem : R.string.error_description_network_poor);
		}		
	}

	@Override
	public void onServiceProgressChanged(int percent, ServiceParameterKey key, String value) {
		// Only charging-mode progress matters: stage 1 enables submit, stages 0, 2 and 3 disable
		// it, any other value leaves it.
		if (key == ServiceParameterKey.CHARGING_MODE_CHOICE) {
			switch (percent) {
				case 1:
					getModel().setSubmitEnabled(true);
					break;
				case 0:
				case 2:
				case 3:
					getModel().setSubmitEnabled(false);
					break;
				default:
					break;
			}
		}
	}
	
	//------------------------------------------------------------------------------------------------------------------
	// Event handling
	//------------------------------------------------------------------------------------------------------------------

	@UiThread
	public void onEventMainThread(CoreVehicleStatus status) {
		// Named for EventBus main-thread delivery, so status posted from any thread updates the
		// view safely.
		applyVehicleStatus(status);
	}

	//------------------------------------------------------------------------------------------------------------------
	// Vehicle data 
	//------------------------------------------------------------------------------------------------------------------
	
	@Override
	public void submit(Operation operation) {
		// A GET_TARIFFS result re-applies the cached vehicle status so the tariff text is rebuilt;
		// a null status is skipped.
		super.submit(operation);
		
		if (Operation.Type.GET_TARIFFS.equals(operation.getType())) {
			VehicleStatus status = getCyvoVelService().getVehicleStatus(getActivity());
			if (status != null) {
				applyVehicleStatus(status);
			}
		}
	}
	
	@Override
	public void submitWithCallback(Operation operation, ApiErrorType errorType) {
		super.submitWithCallback(operation, errorType);
		
		if (Operation.Type.GET_TARIFFS.equals(operation.getType())) {
			// NOT_FOUND means no tariffs exist, so the stored settings for the selected VIN are
			// deleted and updateTariffText then clears the field.
			if (ApiErrorType.NOT_FOUND.equals(errorType)) {
				// tariffs are removed, clear tariff field
				TariffSettings.delete(getActivity(),  preferences.getSelectedVehicleVin());
				
				VehicleStatus status = getCyvoVelService().getVehicleStatus(getActivity());
				if (status != null) {
					applyVehicleStatus(status);
				}
			}
		}		
	}
	
	private void refreshFromStatus() {
		// With no stored status the view is left as it is.
		VehicleStatusSource status = ServiceStorage.getInstance().getVehicleStatus();
		if (null == status) {
			clearStatus();
		} else {
			applyVehicleStatus(status);
		}
	}
	
	private void clearStatus() {
	}
	
	private void applyVehicleStatus(VehicleStatusSource status) {
		ElectricVehicle ev = new ElectricVehicle(status);
		
		// Example: operation timestamp 10:00, status updated 10:01 in TIMEDCHARGINGNOTACTIVE while
		// the target is TIMEDCHARGINGACTIVE, so status is requested again and the method returns
		// with loading, tariff text and conflict state untouched.
		if (awaitingChargeProfile) {
			
			ServiceOperation operation = ServiceStorage.getInstance().getStatus(Operation.Type.CHARGE_PROFILE);

			boolean appliedStatus = false;
			if (null != operation) {
				// Only a status last updated after the operation's timestamp is compared against
				// the target mode. Other statuses fall through and end the wait.
				boolean statusUpdated = status.getLastUpdated().after(operation.getTimestamp());
				if (statusUpdated) {
					final String targetChargingMode = operation.getParameterValue();
					appliedStatus = ev.getChargingMode().equals(targetChargingMode);
					if (!appliedStatus) {
						apiService.getSelectedVehicleStatus();
						return; // break from method
					}
				}
			}
			
			// The wait ends here, and rolling back clears the charging-mode command so the mode
			// switch below applies.
			awaitingChargeProfile = false;			
			rollbackPendingCommand();
		}

		// While a charging-mode command is pending, loading state is left as set by the request;
		// otherwise only TIMEDCHARGINGACTIVE sets it true and every other mode sets it false.
		if (pendingCommand == null || pendingCommand.getKey() != ServiceParameterKey.CHARGING_MODE_CHOICE) {
			switch (ev.getChargingMode()) {
				case "TIMEDCHARGINGACTIVE":
					getModel().setLoading(true);
					break;
				case "TIMEDCHARGINGNOTACTIVE":
					getModel().setLoading(false);
					break;
				default:
					getModel().setLoading(false);
					break;
			}
		}
		
		updateTariffText();
		
		// Runs for every status, so the indicator follows each update.
		if (ev.isCharging()) {
			conflictDialog.begin(R.string.ev_eco_charge_error_title_cannot_be_changed, R.string.ev_error_message_conflict_with_onboard_change);
		} else {
			conflictDialog.end();
		}
	}
	
	private void updateTariffText() {
		// A pending tariff command shows the saving label instead of stored hours.
		if (pendingCommand != null && ServiceParameterKey.TARIFF_SETTINGS.equals(pendingCommand.getKey())) {
			getModel().showUsername(getStringResource(R.string.ev_eco_charge_label_value_saving));
			getModel().showRetry();
		} else {
			// Tariff settings are stored per selected vehicle VIN; none stored clears the field.
			TariffSettings tariffSettings = TariffSettings.get(getActivity(), preferences.getSelectedVehicleVin());
			if (tariffSettings == null) {
				getModel().clearCredentials();
			} else {
				Pair<EventTime, EventTime> tariffHours = tariffSettings.getTime();
				getModel().showUsername(formatTimeRange(tariffHours.first, tariffHours.second));
				getModel().showRetry();
			}
		}
	}
	
	/**
	 * Does nothing when no command is pending, so repeated failure callbacks are harmless; nulling
	 * prevents a second rollback.
	 */
	private void rollbackPendingCommand() {
		if (pendingCommand != null) {
			pendingCommand.rollback();
			pendingCommand = null;
		}
	}
	
	private String formatTimeRange(@NonNull EventTime startTime, @NonNull EventTime endTime)
	{           
		// Two-digit padded fields; hour 22 minute 0 and hour 6 minute 30 give "22:00 - 06:30".
		return String.format(Locale.getDefault(), "%02d:%02d - %02d:%02d", startTime.getHour(), startTime.getMinute(), endTime.getHour(), endTime.getMinute());
	}

	//------------------------------------------------------------------------------------------------------------------
	// Command interface
	//------------------------------------------------------------------------------------------------------------------

	public void activateTimedCharging() {
		// When errorDialog is not enabled or a charging conflict is active, the request is
		// refused and its message is shown instead.
		if (!errorDialog.isEnabled() || !conflictDialog.isIdle()) {
			showConfirmation();
		} else {
			requestChargingMode("TIMEDCHARGINGACTIVE");
		}
	}
	
	public void deactivateTimedCharging() {
		if (!errorDialog.isEnabled() || !conflictDialog.isIdle()) {
			showConfirmation();
		} else {
			requestChargingMode("TIMEDCHARGINGNOTACTIVE");
		}
	}

	/**
	 * errorDialog's message takes precedence; if neither blocks, nothing is shown.
	 */
	public void showConfirmation() {
		if(!errorDialog.isEnabled()) {
			showError(errorDialog.getTitleResId(), errorDialog.getMessageResId());
		} else if (!conflictDialog.isIdle()) {
			showError(conflictDialog.getPrimaryResId(), conflictDialog.getSecondaryResId());
		}
	}

	/**
	 * Only errorDialog blocks this; an active charging conflict does not.
	 */
	public void openChargePeriod() {
		if (!errorDialog.isEnabled()) {
			showError(errorDialog.getTitleResId(), errorDialog.getMessageResId());
		} else {
			
			Intent intent = ChargePeriodActivity.createIntent(getActivity());
			getActivity().startActivity(intent);
		}
	}

	/**
	 * Posts a plain error panel, unlike showErrorWithRetry which passes true to showMessage.
	 */
	private void showError(@StringRes int titleResId, @StringRes int messageResId) {
		Resources res = getActivity().getResources();
		String title = res.getString(titleResId);
		String message = res.getString(messageResId);
		getModel().postErrorPanel(title, message);
	}
	
	private void showErrorWithRetry(@StringRes int titleResId, @StringRes int messageResId) {
		Resources res = getActivity().getResources();
		String title = res.getString(titleResId);
		String message = res.getString(messageResId);
		getModel().showMessage(title, message, true);
	}
	
	private void requestChargingMode(final String chargingMode) {
		
		// If a CHARGE_PROFILE change is already running nothing happens; in the conflict stage the
		// conflicting-request message is shown with errorDialog's default title; otherwise a
		// command is built whose execute sends the mode for the selected vehicle and suspends
		// errorDialog.
		ServiceStorage.StartResult status = ServiceStorage.getInstance().canStartService(Operation.Type.CHARGE_PROFILE, ServiceParameterKey.CHARGING_MODE_CHOICE, chargingMode);
		switch (status) {
			case SERVICE_ALREADY_RUNNING:
				break;
			case SERVICE_IN_CONFLICT_STAGE:
				final int titleResId = errorDialog.defaultTitleResId;
				showErrorWithRetry(titleResId, R.string.ev_charge_error_message_conflicting_charge_request);
				break;
			default:
				pendingCommand = Builder.from(Operation.Type.CHARGE_PROFILE, ServiceParameterKey.CHARGING_MODE_CHOICE, chargingMode, new RollbackAction() {
					
					@Override
					public void rollback() {
						errorDialog.resume();
					}
				}, new ExecuteAction() {
					
					@Override
					public void execute() {
						apiService.setChargingMode(preferences.getSelectedVehicle(), chargingMode);
						errorDialog.suspend();
					}
				});
				pendingCommand.execute();
				
				break;
		}
	}
}
