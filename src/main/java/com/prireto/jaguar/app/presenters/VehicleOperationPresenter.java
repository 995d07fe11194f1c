/*
 * Base presenter for screens that switch one remote vehicle service on or off for a vehicle chosen
 * by VIN. Subclasses supply the operation type, parameter key, status readers and the call that
 * starts the operation. This class keeps the toggle state in active, operationInProgress and
 * paused and pushes it to the view. A request goes through the precondition and ServiceStorage
 * start checks, marks the toggle in progress and calls performOperation. Progress then arrives
 * from the ServiceStorage subscription held between onStart and onStop, or from the API callbacks,
 * and a failure reverts the toggle through update(true). When no operation is outstanding, vehicle
 * status rows from the database decide the shown state.
 */
package com.prireto.jaguar.app.presenters;

import com.storage.db.DatabaseHelper;
import de.greenrobot.event.EventBus;
import android.content.Context;
import android.support.annotation.StringRes;

import rx.Observer;
import rx.Subscription;

import com.google.inject.Inject;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.api.ApiErrorType;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.ServiceParameterKey;
import com.prireto.jaguar.app.models.ServiceStatus;
import com.prireto.jaguar.app.models.Vehicle;
import com.prireto.jaguar.app.models.VehicleStatus;
import com.prireto.jaguar.app.services.JLRAnalytics;
import com.prireto.jaguar.app.services.ServiceStorage;
import com.prireto.jaguar.app.views.contracts.ConnectionView;
import com.prireto.jaguar.util.DataCache;
import com.cyvovel.tf2.app.error.VehicleUpdatePresenter;
import com.cyvovel.tf2.errors.ServiceError;
import com.cyvovel.tf2.events.ServiceOperation;

import roboguice.activity.event.OnCreateEvent;
import roboguice.activity.event.OnStartEvent;
import roboguice.activity.event.OnStopEvent;
import roboguice.event.Observes;

public abstract class VehicleOperationPresenter<T extends ConnectionView> extends NavigationPresenter<T> {
	@Inject
	protected JLRAnalytics analytics;

	private Vehicle vehicle;
	private VehicleUpdatePresenter eventHandler;
	private Subscription subscription = null;
	private boolean operationInProgress = false;
	private boolean active = false;
	private boolean paused = false;

	/**
	 * Receives updates for this screen's operation type. It is subscribed in register and released
	 * in unregister, so it only runs between onStart and onStop.
	 */
	private final Observer<ServiceOperation> operationObserver = new Observer<ServiceOperation>() {
		@Override
		public void onNext(final ServiceOperation value) {
			handleOperation(value);
		}

		@Override
		public void onCompleted() {
		}

		@Override
		public void onError(Throwable throwable) {
			timber.log.Timber.e("observer onError:" + throwable);

		}

		public void handleOperation(final ServiceOperation value) {
			timber.log.Timber.d("On next: " +  value.getType() + " : " + value.getStatus());

			if (getParameterKey() == value.getParameterKey()) {
				// The active field is overwritten with whether the update's parameter value equals
				// this screen's vehicle id, before the status decides what to push.
				active = getVehicleId().equals(value.getParameterValue());

				switch (value.getStatus()) {
					case "Started":
					case "Running":
					case "RecievedByVehicle":
						// In-flight statuses keep the current active value and mark the toggle in
						// progress; enable is false, so applyResult flips nothing.
						applyResult(false, true);
						break;
					case "Successful":
						// Clears the performed flag for this operation type and asks for fresh
						// vehicle status. The matching REMOTE_VEHICLE_STATUS reply later refreshes
						// the UI through submit.
						preferences.setOperationPerformed(getOperationType(), false);
						apiService.getVehicleStatus(vehicle);

						pushState(active, false);

						break;
					case "Failed":
						final String message = value.getMessage();

						showError(message);
						break;
					case "Timeout":
						getTypedView().showMessage("", getActivity().getApplicationContext().getString(R.string.error_description_communication_problem), true);
						// A timeout pushes the inverse of the active value taken from this update,
						// with nothing in progress.
						pushState(!active, false);
						break;
					case "Unknown":
					default:
						break;
				}
			}
		}
	};

	@Override
	protected T getModel() {
		return getTypedView();
	}

	protected T getTypedView() {
		return (T) super.getModel();
	}

	/**
	 * The vehicle comes from the "SwitchSettingsActivity.vehicleVin" argument. If the key is
	 * missing, the activity finishes before the event handler is created. If no vehicle is found,
	 * a log line is written and the activity finishes the same way.
	 */
	public void onScreenCreated(@Observes OnCreateEvent event) {
		try {
			final String vin = getStringArgument("SwitchSettingsActivity.vehicleVin", event.getSavedInstanceState());

			vehicle = DataCache.findFirst(DatabaseHelper.create(getActivity(), Vehicle.class),
					"vin = ?", new String[]{vin});
			if (vehicle == null) {
				timber.log.Timber.w("Could not find any vehicle with vin %s", vin);
				getActivity().finish();
				return;
			}
		} catch (KeyNotFoundException e) {
			timber.log.Timber.w("Vehicle Id not specified.");
			getActivity().finish();
			return;
		}

		// Created only after a vehicle is found; the early returns above leave it unset.
		eventHandler = new VehicleUpdatePresenter(getTypedView(), preferences);

		// When an operation is already marked in progress, active is inverted, and refreshUi then
		// keeps that value instead of reading the vehicle status.
		if (operationInProgress) {
			active = !active;
		}

		refreshUi();
	}

	public boolean isPending() {
		// The in-memory ServiceStorage check wins. The database ServiceStatus row for this VIN and
		// operation code is read only when that check reports nothing, and it counts only if it
		// exists and is active.
		boolean isPending = ServiceStorage.getInstance().isServiceActive(getOperationType());
		if (!isPending) {
			final ServiceStatus pendingStatus = DataCache.findFirst(DatabaseHelper.create(getActivity(), ServiceStatus.class),
					"vehicleId = ? AND serviceType = ?", new String[]{vehicle.vin, getOperationType().getCode()});

			timber.log.Timber.d("pendingStatus by type " + getOperationType().getCode() + " and vin " + vehicle.vin + " = " + (pendingStatus != null? pendingStatus.status : "null"));
			isPending = pendingStatus != null && pendingStatus.active;
		}

		return isPending;
	}

	private boolean isActiveFromVehicleStatus() {
		final VehicleStatus status = DataCache.findFirst(DatabaseHelper.create(getActivity(), VehicleStatus.class),
				"vin = ?", new String[]{vehicle.vin});

		// A missing status row finishes the activity and reports inactive. The unknown check below
		// reports true in the same case, so the loading state shows while the screen closes.
		if (status == null) {
			timber.log.Timber.w("Could not find the status for vehicle %s. Finishing activity", vehicle.vin);
			getActivity().finish();
			return false;
		} else {
			return isActiveIn(status);
		}
	}

	private boolean isUnknownFromVehicleStatus() {
		final VehicleStatus status = DataCache.findFirst(DatabaseHelper.create(getActivity(), VehicleStatus.class),
				"vin = ?", new String[]{vehicle.vin});

		if (status == null) {
			timber.log.Timber.w("Could not find the status for vehicle %s. Finishing activity", vehicle.vin);
			getActivity().finish();
			return true;
		} else {
			return isUnknownIn(status);
		}
	}

	protected abstract boolean isActiveIn(VehicleStatus status);
	protected abstract boolean isUnknownIn(VehicleStatus status);
	protected abstract String showVehicleDialogIfNeeded();

	protected abstract JLRAnalytics.PageName isErrorDisplayDue();
	String resolveString(@StringRes int id) {
		return getActivity().getString(id);
	}

	public void requestOperation(boolean enable) {
		if(!checkPreconditions()) {
			// Failing preconditions put the buttons back to the opposite of the requested state
			// with nothing in progress. This is the only path that passes true as the third
			// setButtonsState flag.
			setState(!enable, false, true);
			return;
		}
		// The start check uses the type returned by getOperationType.
		ServiceStorage.StartResult canStart = ServiceStorage.getInstance().canStartService(getOperationType(), getParameterKey(), switchToNextVehicle(enable));
		switch (canStart) {
		// An already running service leaves the UI untouched, a conflict shows a message, and any
		// other result goes on to start.
		case SERVICE_ALREADY_RUNNING:
			return;
		case SERVICE_IN_CONFLICT_STAGE:
			getTypedView().showMessage("",resolveString(R.string.ev_charge_error_message_conflicting_charge_request), true);
			return;
		default:
			break;
		}

		pushState(enable, true);

		operationInProgress = true;
		performOperation(vehicle, enable);
	}

	public void update(boolean enable) {
		applyResult(enable, false);
	}

	/**
	 * When enable is set and an operation is in progress, the progress mark is cleared and active
	 * flips, which reverts the optimistic toggle. Active is then pushed with operation as the new
	 * in-progress flag. Example: requestOperation(true) pushes active true, in progress; a failure
	 * then calls update(true), which clears progress, flips active to false and pushes false,
	 * false.
	 */
	protected void applyResult(boolean enable, boolean operation) {
		if (enable && operationInProgress) {
			operationInProgress = false;
			active = !active;
		}

		pushState(active, operation);
	}

	private void pushState(boolean active, boolean inProgress) {
		setState(active, inProgress, false);
	}

	private void setState(boolean active, boolean inProgress, boolean enabled) {
		// Both fields are written here, so every caller of pushState or setState also replaces the
		// stored toggle state.
		this.active = active;
		this.operationInProgress = inProgress;

		getTypedView().setButtonsState(this.active, this.operationInProgress, enabled);
	}

	@Override
	public void submitWithError(Operation operation, ServiceError error) {
		super.submitWithError(operation, error);

		// The error operation carries the failed operation as its OPERATION parameter, and that
		// inner operation is shown whatever its type.
		final Operation lastOperation = (Operation) operation.getParameter(Operation.Parameter.OPERATION);

		// The error path completes the pending toggle through update(true) before showing the
		// failed operation, when the failed operation is this screen's.
		if (lastOperation.getType() == getOperationType()) {
			update(true);
		}

		getTypedView().showOperation(lastOperation);
	}

	@Override
	public void submitWithCallback(Operation operation, ApiErrorType message) {
		super.submitWithCallback(operation, message);
		// An unauthorized reply with an expired token returns before the toggle is touched.
		if (message == ApiErrorType.UNAUTHORIZED && ((Boolean) operation.getParameter(Operation.Parameter.AUTH_TOKEN_EXPIRED))) {
			return;
		}

		if (operation.getType() == getOperationType()) {
			update(true);
		}
	}

	@Override
	public void submit(Operation operation) {
		super.submit(operation);

		if (operation.getType() == Operation.Type.REMOTE_VEHICLE_STATUS) {
			final Vehicle opVehicle = (Vehicle) operation.getParameter(Operation.Parameter.VEHICLE);
			// Only status replies for this screen's VIN re-render the toggle.
			if (opVehicle.vin.equals(vehicle.vin)) {
				refreshUi();
			}
		}
	}

	public abstract Operation.Type getOperationType();

	protected abstract ServiceParameterKey getParameterKey();

	protected abstract String getVehicleId();

	protected abstract void performOperation(Vehicle vehicle, boolean pending);

	protected abstract String switchToNextVehicle(boolean enabled);

	/**
	 * Both ids default to 0, which makes checkPreconditions pass. A subclass blocks requests only
	 * by returning non-zero ids for both.
	 */
	protected int getMessageResId() {
		return 0;
	}
	protected int getTitleResId() {
		return 0;
	}

	private boolean checkPreconditions() {
		final int ResId = getMessageResId();
		final int TitleResId = getTitleResId();
		if (ResId != 0 && TitleResId!= 0)
		{
			final Context applicationContex = getActivity().getApplicationContext();
			final String title = applicationContex.getString(TitleResId);
			final String message = applicationContex.getString(ResId);
			getTypedView().showMessage(title, message, true);
			return false;
		}
		return true;
	}
	private void showError(final String errorCode) {
		// The pending toggle is reverted before the message, using the same update path as API
		// failures.
		update(true);

		final Context applicationContext = getActivity().getApplicationContext();

		String triTle = applicationContext.getString(R.string.ev_charge_error_title_charging_error);

		// These two subclasses get an empty title; every other screen uses the charging-error
		// title.
		if(this instanceof FuelFiredHeaterPresenter || this instanceof PreserveRangePresenter) {
			triTle = applicationContext.getString(R.string.empty_string);
		}

		switch (errorCode) {
			case "conflictWithOnboardChange":
				getTypedView().showMessage(triTle,
						applicationContext.getString(R.string.ev_climate_error_message_battery_too_low_cannot_continue_engine_in_use), true);
				break;
			case "conditionsNotCorrect":
				getTypedView().showMessage(triTle, applicationContext.getString(R.string.ev_error_message_conditions_not_correct), true);
				break;
			case "notAllowed":
				getTypedView().showMessage(triTle, applicationContext.getString(R.string.ev_error_message_not_allowed), true);
				break;
			case "parameterOutOfRange":
				getTypedView().showMessage(triTle, applicationContext.getString(R.string.ev_error_message_parameter_out_of_range), true);
				break;
			case "incorrectState":
				getTypedView().showMessage(triTle, applicationContext.getString(R.string.ev_error_message_incorrect_state), true);
				break;
			case "executionFailure":
				getTypedView().showMessage(triTle, applicationContext.getString(R.string.ev_error_message_execution_failure), true);
				break;
			case "genericError":
			// Unrecognised codes fall through to the generic message.
			default:
				getTypedView().showMessage(triTle, applicationContext.getString(R.string.ev_climate_error_message_generic_error), true);
				break;
		}
	}

	public void trackScreen() {
		analytics.trackPage(isErrorDisplayDue());
	}

	public boolean getActiveState() {
		return active;
	}

	@Override
	public void onStart(@Observes OnStartEvent event) {
		super.onStart(event);

		register();
	}

	@Override
	public void onStop(@Observes OnStopEvent event) {
		super.onStop(event);

		unregister();
	}

	private void register() {
		// As a sticky subscriber, the handler also receives the most recent sticky event posted
		// before registration.
		EventBus.getDefault().registerSticky(eventHandler);
		subscription = ServiceStorage.getInstance().subscribeToService(operationObserver, getOperationType());
	}

	private void unregister() {
		EventBus.getDefault().unregister(eventHandler);
		// Skips a subscription that was never created or has already ended.
		if (subscription != null && !subscription.isUnsubscribed()) {
			subscription.unsubscribe();
		}
	}

	@Override
	public void onNetworkLost() {
		super.onNetworkLost();
		// While paused, the view shows loading regardless of the vehicle status.
		paused = true;

		refreshUi();
	}

	@Override
	public void onNetworkRestored() {
		super.onNetworkRestored();
		paused = false;

		refreshUi();
	}

	private void refreshUi() {
		getTypedView().setLoading(isUnknownFromVehicleStatus() || paused);
		// The title text and the error text both come from the subclass's
		// showVehicleDialogIfNeeded.
		getTypedView().showTitle(showVehicleDialogIfNeeded());
		getTypedView().showError(showVehicleDialogIfNeeded());
		getTypedView().showDescription(getDisplayName());

		//Only show active state from server if there are no outstanding operations
		final boolean activeOverride = operationInProgress ? active : isActiveFromVehicleStatus();
		pushState(activeOverride, operationInProgress);
	}

	protected abstract String getDisplayName();

}
