/*
 * Keeps the shared RemoteCommandState singleton in step with vehicle status, ongoing remote
 * operations, sleep state and network changes, and pushes it to the view through
 * onSwitcherInteraction. The event handlers feed two paths. refreshServices recomputes the
 * in-progress flags from ServiceStorage, EvClimate and VehicleDataCache. applyStatus copies
 * engine, service-mode, alarm and climate-runtime data from a VehicleStatus and then calls
 * refreshView. The lastUpdatedTime field lets refreshServices skip a second pass for the same
 * status timestamp. Network loss and restore arrive through a ConnectionMonitor, which register
 * subscribes and unregister removes.
 */
package com.cyvovel.tf2.app.error;

import com.storage.db.DatabaseHelper;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.RemainingRuntime;
import com.prireto.jaguar.app.models.ServiceParameterKey;
import com.prireto.jaguar.app.models.ServiceStatus;
import com.prireto.jaguar.app.models.Vehicle;
import com.prireto.jaguar.app.models.VehicleStatus;
import com.prireto.jaguar.app.models.VehicleStatusSource;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.app.services.ServiceStorage;
import com.prireto.jaguar.util.DataCache;
import com.prireto.jaguar.util.EvClimate;
import com.prireto.jaguar.widget.assistance.RemoteSeatFoldFragment2;
import com.cyvovel.service.VehicleDataCache;
import com.cyvovel.tf2.app.session.ConnectionMonitor;
import com.cyvovel.tf2.app.view.ViewModelListener;
import com.cyvovel.tf2.app.viewmodel.RemoteCommandState;
import com.cyvovel.tf2.core.events.ForceUpdateDisableStateEvent;
import com.cyvovel.tf2.events.OperationHolder;
import com.cyvovel.tf2.events.OperationRequest;
import com.cyvovel.tf2.events.RemoteWakeupStatus;
import com.cyvovel.tf2.events.ServiceStatusCache;
import com.cyvovel.tf2.events.VehicleServicePair;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class StatusPresenter implements ConnectionMonitor.ConnectionListener {

	private static final String TAG = StatusPresenter.class.getSimpleName();
	
    private ConnectionMonitor connectionMonitor;
	/**
	 * Timestamp of the last status that refreshServices handled. It becomes null after a forced
	 * refresh, so the next non-null timestamp always passes the check.
	 */
	private String lastUpdatedTime;
    private ViewModelListener view;
    private IPreferences preferences;
	private RemoteCommandState viewModel;
	private WeakReference<Context> contextRef;
	
	public StatusPresenter(ViewModelListener view, Context context, IPreferences preferences) {
		this.view = view;
        this.preferences = preferences;
		
		// This is a shared singleton, so flags set here are seen by any other code that reads
		// RemoteCommandState.Instance.
		this.viewModel = RemoteCommandState.Instance;

        int remainingRuntime = RemainingRuntime.getRemainingRuntime(context);
        // A runtime of 3 or less blocks remote commands: 3 gives blocked, 4 leaves them allowed.
        // applyStatus reapplies the same threshold from the status.
        this.viewModel.setRemoteBlocked(remainingRuntime <= 3);

		contextRef = new WeakReference<>(context);
		
		DatabaseHelper.create(context, VehicleStatus.class);
		// With a selected vehicle, the cached status is applied, which also refreshes the view.
		// Without one, the view is refreshed with the current state.
		if (preferences.getSelectedVehicleVin() != null) {
			VehicleStatus vehicleStatus = VehicleDataCache.initialize(preferences)
                    .getVehicleStatus(context);
			// If the view is a RemoteSeatFoldFragment2, or no status is cached, nothing is pushed
			// at construction.
			if (vehicleStatus != null && !(getView() instanceof RemoteSeatFoldFragment2)) {
				applyStatus(vehicleStatus);
			}
		} else {
			refreshView();
		}
	}
	
	public void onEvent(RemoteWakeupStatus vehicleSleepStatus) {
		timber.log.Timber.d("invalidateOnServiceStatuses VehicleSleepStatusEvent:"
                + vehicleSleepStatus.getState());
		
		// POLLING and SLEEPING both count as asleep; any other state marks the vehicle awake.
		switch (vehicleSleepStatus.getState()) {
		case POLLING:
		case SLEEPING:
			viewModel.setVehicleAsleep(true);
			break;
		default:
			viewModel.setVehicleAsleep(false);
			break;
		}

        // RemoteSeatFoldFragment2 views are not redrawn on sleep changes, though the flag is still
        // stored.
        if (!(getView() instanceof RemoteSeatFoldFragment2))
            refreshView();
    }
	
	public void onEvent(OperationRequest event) {
		timber.log.Timber.d("onServiceStartedEvent[non ui]: " + event.getLastSyncTime() + ": "
                + event.start());
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				
			}
		});
	}
	
	public void onEventMainThread(OperationRequest event) {
		timber.log.Timber.d("onServiceStartedEvent[ui]: " + event.getLastSyncTime() + ": " + event.start());

        // getLastSyncTime() yields the operation type here. Each case copies event.start() into
        // the matching in-progress flag.
        if (event.getLastSyncTime() != null) {
            switch (event.getLastSyncTime()) {
                case ENGINE_ON:
                case HEATER_ON:
                    viewModel.setRemoteClimateStarting(event.start());
                    break;
                case ENGINE_OFF:
                case HEATER_OFF:
                    viewModel.setRemoteClimateStopping(event.start());
                    break;
                case REMOTE_DOOR_LOCK:
                    viewModel.setRemoteLocking(event.start());
                    break;
                case REMOTE_DOOR_UNLOCK:
                    viewModel.setRemoteUnlocking(event.start());
                    break;
                case REMOTE_SEAT_FOLD:
                    viewModel.setSeatsRunning(event.start());
                    break;
                case CHARGE_PROFILE:
                    viewModel.setChargeProfileRunning(event.start());
                    break;
                case PRESERVER_RANGE:
                    // Only a PRECONDITIONING parameter counts. START or STOP set the matching
                    // requested flag, and any other value leaves both unchanged. These flags are
                    // only set true here; refreshServices later resets them from EvClimate.
                    if (ServiceParameterKey.PRECONDITIONING == event.getParameterKey()) {
                        if ("START".equals(event.getParameterValue())) {
                            viewModel.setRemoteClimateStartRequested(true);
                        } else if ("STOP".equals(event.getParameterValue())) {
                            viewModel.setRemoteClimateStopRequested(true);
                        }
                    }
                    break;
            }
        }
        // Runs even when getLastSyncTime() is null or matches no case.
        refreshView();
	}

	public void onEvent(OperationHolder holder) {
		// Only a remote vehicle status operation triggers this. The status is then read
		// asynchronously from the database by the VIN in the operation's VEHICLE parameter.
		if (holder.getOperation().is(Operation.Type.REMOTE_VEHICLE_STATUS)) {
			DataCache.findFirstAsync(DatabaseHelper.create(contextRef.get(), VehicleStatus.class), "vin = ?",
					new String[] { ((Vehicle) holder.getOperation()
							.getParameter(Operation.Parameter.VEHICLE)).vin },
					new DataCache.ItemCallback<VehicleStatus>() {

						@Override
						public void onResult(VehicleStatus vehicleStatus) {

							if (vehicleStatus != null) {
								// The flags are refreshed first, so they are current when
								// applyStatus pushes the view.
								refreshServices(vehicleStatus.lastUpdatedTime);

								timber.log.Timber.d("invalidateOnServiceStatuses "
										+ vehicleStatus.lastUpdatedTime
										+ " SuccessfulOperationEvent:" + holder.getOperation());
								applyStatus(vehicleStatus);
							}
						}
					});
		}
	}

	public void onEvent(ServiceStatusCache cache) {
		Vehicle vehicle = preferences.getSelectedVehicle();
		ServiceStatus serviceStatus = cache.getStatus();
		
		// Statuses for any vehicle other than the selected one are ignored. Only PRESERVER_RANGE
		// forces a flag refresh, and this path does not redraw the view.
		if (vehicle != null && serviceStatus.getVehicleId().equals(vehicle.vin)) {
			switch (serviceStatus.getOperationType()) {
				case PRESERVER_RANGE:
					refreshServices((String) null);
					break;
			}
		}
	}
	
	public void onEventMainThread(ForceUpdateDisableStateEvent event) {
		// Forces a flag refresh, then applies the status ServiceStorage holds, if any, so the view
		// is redrawn with it.
		refreshServices((String) null);
		timber.log.Timber.w("onNext: ForceUpdateDisableStateEvent isEvClimateStarting:"
                + viewModel.isRemoteClimateStartRequested()
                + " isEvClimateStopping:" + viewModel.isRemoteClimateStopRequested() + " "
                + viewModel.isSeatsRunning());
		
		VehicleStatusSource vehicleStatusSource = ServiceStorage.getInstance().getVehicleStatus();
		if (vehicleStatusSource != null) {
			applyStatus(vehicleStatusSource.getVehicleStatus());
		}
	}
	
	public void onEvent(VehicleServicePair pairEvent) {
		Vehicle vehicle = preferences.getSelectedVehicle();
		VehicleStatus vehicleStatus = pairEvent.getVehicleStatus();
		ServiceStatus serviceStatus = pairEvent.getServiceStatus();
		// Only for the selected vehicle: the pair's timestamp gates the flag refresh, while its
		// status is applied either way.
		if (vehicle != null && serviceStatus.getVehicleId().equals(vehicle.vin)) {
			refreshServices(vehicleStatus.lastUpdatedTime);
			applyStatus(vehicleStatus);
		}
	}
	
	private void refreshServices(String lastUpdatedTime) {
		// Example: calls with T1 and then T1 run once. T1, null, T1 runs all three, because null
		// overwrites the stored value.
		if (lastUpdatedTime != null && lastUpdatedTime.equals(this.lastUpdatedTime)) {
			timber.log.Timber.d("Don't invalidate disableServiceViewModel again");
			
		} else {
			if (lastUpdatedTime == null) {
				timber.log.Timber.w("Force invalidate disableServiceViewModel!");
			}
			this.lastUpdatedTime = lastUpdatedTime;
			
			// Starting means an ENGINE_ON or HEATER_ON service is ongoing. The requested flag
			// comes separately from EvClimate.
			boolean isEvClimateStarting = ServiceStorage.getInstance().isServiceOngoing(
					Operation.Type.ENGINE_ON) || ServiceStorage.getInstance().isServiceOngoing(
					Operation.Type.HEATER_ON);

			viewModel.setRemoteClimateStarting(isEvClimateStarting);
			viewModel.setRemoteClimateStartRequested(EvClimate.isEvClimateStarting());

			boolean isEvClimateStopping = ServiceStorage.getInstance().isServiceOngoing(
					Operation.Type.ENGINE_OFF) || ServiceStorage.getInstance().isServiceOngoing(
					Operation.Type.HEATER_OFF);

			viewModel.setRemoteClimateStopping(isEvClimateStopping);
			viewModel.setRemoteClimateStopRequested(EvClimate.isEvClimateStopping());

			boolean isRemoteLocking = ServiceStorage.getInstance().isServiceOngoing(
					Operation.Type.REMOTE_DOOR_LOCK);
			
			viewModel.setRemoteLocking(isRemoteLocking);
			boolean isRemoteUnlocking = ServiceStorage.getInstance().isServiceOngoing(
					Operation.Type.REMOTE_DOOR_UNLOCK);
			
			viewModel.setRemoteUnlocking(isRemoteUnlocking);
			// Seat-fold progress comes from VehicleDataCache, not from ServiceStorage.
			boolean isSeatsRunning = VehicleDataCache.getInstance().isRemoteSeatFoldInProgress();
			
			viewModel.setSeatsRunning(isSeatsRunning);
			boolean isChargeProfileRunning = ServiceStorage.getInstance().isServiceOngoing(
					Operation.Type.CHARGE_PROFILE);

            viewModel.setChargeProfileRunning(isChargeProfileRunning);
		}
	}
	
	private void applyStatus(VehicleStatus status) {
		if (status != null) {
			// The engine counts as running in either the ENGINE_ON_MOVING or the ENGINE_ON_PARK
			// state.
			viewModel.setEngineRunning(status.hasVehicleStateType("ENGINE_ON_MOVING") || status
					.hasVehicleStateType("ENGINE_ON_PARK"));

			viewModel.setServiceModeOn(status.isServiceMode());

            viewModel.setAlarmActive(status.isAlertActive("VEHICLE_ALARM"));

			// The runtime threshold is reapplied only when the value is present and remote climate
			// is not running. While climate runs, the previous blocked flag stays.
			if (status.getStateValue("CLIMATE_STATUS_REMAINING_RUNTIME") != null
                    && !status.isRemoteClimateRunning()) {
                int remainingRuntime = Integer.parseInt(status.getStateValue("CLIMATE_STATUS_REMAINING_RUNTIME"));
                viewModel.setRemoteBlocked(remainingRuntime <= 3);
            }
			refreshView();
		}
	}
	
	private void refreshView() {
		// Demo mode clears the lock and unlock flags on every refresh, whatever ServiceStorage
		// reported.
		if (preferences.isDemoModeActive()) {
			viewModel.setRemoteLocking(false);
            viewModel.setRemoteUnlocking(false);
		}
		// getView() returns the field as given, so null here means no view was passed in.
		if (getView() != null) {
			getView().onSwitcherInteraction(viewModel);
		}
	}

    @Nullable
    private ViewModelListener getView() {
    	return view;
    }

    /**
     * Only the monitor is subscribed here. As a sticky subscriber it receives the last posted
     * FlagState on registration. The same monitor is reused across calls.
     */
    public final void register() {
        
        if (this.connectionMonitor == null) {
            this.connectionMonitor = new ConnectionMonitor(this);
        }
        
        EventBus.getDefault().registerSticky(this.connectionMonitor);
    }

    public final void unregister() {
        if (this.connectionMonitor != null) {
            EventBus.getDefault().unregister(this.connectionMonitor);
        }
    }

	@Override
	public void onNetworkLost() {
		timber.log.Timber.d("Lose Network connection " + getView());
		this.refreshView();
	}
	
	@Override
	public void onNetworkRestored() {
		timber.log.Timber.d("Network Connection is established for " + getView());
		this.refreshView();
	}

    public boolean isReady() {
		// True when there is no view model; otherwise it mirrors the asleep flag set by the
		// RemoteWakeupStatus handler.
		return this.viewModel == null ? true : this.viewModel.isVehicleAsleep();
	}

	/**
	 * Null statuses are ignored. A non-null status goes through applyStatus, which redraws the
	 * view.
	 */
	public void updateStatus(VehicleStatus vehicleStatus) {
		if (vehicleStatus != null) {
			applyStatus(vehicleStatus);
		}
	}
}
