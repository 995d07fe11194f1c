/*
 * Keeps a seat-fold view in step with vehicle status and sends fold commands for the selected
 * vehicle through the API client inherited from ServiceBinder. EventBus handlers take in vehicle
 * status, remote wakeup state, operation results and three kinds of service status. Three flags
 * decide whether an incoming vehicle status is drawn at once or ends a command in flight:
 * statusPending (a command was sent), foldRequested (a fold service status arrived and fresh
 * status was asked for) and seatMoving (status parameters show a seat command running). While
 * suspended, the status-driven handlers ignore events. Several steps cast the view to
 * RemoteSeatFoldFragment2, so it must be that type.
 */
package com.cyvovel.tf2.presenter.seatfold;

import com.storage.db.DatabaseHelper;
import de.greenrobot.event.EventBus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.prireto.jaguar.util.DataCache;
import com.prireto.jaguar.app.models.AvailableService;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.ServiceParameters;
import com.prireto.jaguar.app.models.ServiceStatus;
import com.prireto.jaguar.app.models.Vehicle;
import com.prireto.jaguar.app.models.VehicleAttributes;
import com.prireto.jaguar.app.models.VehicleStatus;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.api.ApiErrorType;
import com.prireto.jaguar.widget.assistance.RemoteSeatFoldFragment2;
import com.cyvovel.service.VehicleDataCache;
import com.cyvovel.tf2.app.vehicle.VehiclePair;
import com.cyvovel.tf2.events.OperationRequest;
import com.cyvovel.tf2.events.OperationResult;
import com.cyvovel.tf2.events.OperationHolder;
import com.cyvovel.tf2.events.ServiceStatusBox;
import com.cyvovel.tf2.core.events.ServiceStatusCompleted;
import com.cyvovel.tf2.events.ServiceStatusRef;
import com.cyvovel.tf2.events.RemoteWakeupStatus;
import com.cyvovel.tf2.events.VehicleStatusEvent;
import com.cyvovel.tf2.service.ServiceBinder;
import com.cyvovel.tf2.seat.control.SeatFoldPresenter;
import com.cyvovel.tf2.app.view.widget.SeatFoldView;
import com.cyvovel.tf2.presenter.remote.callback.RemoteCallback;

import java.util.HashMap;

import org.json.JSONArray;

public class SeatFoldStatusPresenter extends ServiceBinder {
    private static final String DRIVER_SECOND_ROW_KEY = "DRV_SEAT_SECOND_ROW";
    private static final String DRIVER_THIRD_ROW_KEY = "DRV_SEAT_THIRD_ROW";
    private static final String PASSENGER_SECOND_ROW_KEY = "PAS_SEAT_SECOND_ROW";
    private static final String PASSENGER_THIRD_ROW_KEY = "PAS_SEAT_THIRD_ROW";
    private static final String STATUS_SUFFIX = "_STATUS";
    private static final String INHIBITION_SUFFIX = "_INHIBITION";
    private static final String FOLDED_VALUE = "FOLDED";
    private static final String UNFOLDED_VALUE = "UNFOLDED";
    private static final String MID_TRAVEL_VALUE = "MIDTRAVELSTATIONARY";
    private static final String INHIBITED_VALUE = "INHIBITED";
    private static final String UNKNOWN_VALUE = "UNKNOWN";
    // Seat status key prefix -> seat position in the view
    private static final HashMap<String, Integer> SEAT_ROW_IDS = new HashMap<>();

    static {
        // Position 1 has no entry, so applyAllSeats never updates that seat directly from vehicle
        // status.
        SEAT_ROW_IDS.put(DRIVER_SECOND_ROW_KEY, 2);
        SEAT_ROW_IDS.put(DRIVER_THIRD_ROW_KEY, 4);
        SEAT_ROW_IDS.put(PASSENGER_SECOND_ROW_KEY, 3);
        SEAT_ROW_IDS.put(PASSENGER_THIRD_ROW_KEY, 5);
    }

    private SeatFoldPresenter view;
    private IPreferences preferences;
    /**
     * True while the remote wakeup state is POLLING or SLEEPING.
     */
    private boolean suspended = false;
    /**
     * Set when a fold command is sent. It is cleared by the operation result, by service
     * completion, by a finished status in handleStatus, and by a vehicle pair change.
     */
    private boolean statusPending = false;
    /**
     * Set only by a REMOTE_SEAT_FOLD ServiceStatusBox, and read by handleStatus to end a pending
     * or moving command.
     */
    private boolean foldRequested = false;
    /**
     * Set only by applySeatParameters when a seat command parameter is FOLD or UNFOLD.
     */
    private boolean seatMoving = false;
    /**
     * Bound to the main Looper, so the delayed re-apply in handleStatus runs on the UI thread
     * whichever thread built this presenter.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public SeatFoldStatusPresenter(SeatFoldPresenter view, Context context, IPreferences preferences) {
        super(context);
        this.preferences = preferences;
        // preferences is assigned first because refreshSelectedVehicle reads it straight away and
        // the bound callbacks read it later.
        setView(view);
        refreshSelectedVehicle();
    }

    /**
     * With no selected vehicle, nothing happens. Otherwise attributes and the cached VehicleStatus
     * for its VIN load asynchronously, and only a non-null status is handed on.
     */
    private void refreshSelectedVehicle() {
        Vehicle vehicle = preferences.getSelectedVehicle();
        if (vehicle != null) {
            loadVehicleAttributes(vehicle);
            DataCache.findFirstAsync(DatabaseHelper.create(getAppContext(), VehicleStatus.class), "vin = ?",
                    new String[]{vehicle.vin}, new DataCache.ItemCallback<VehicleStatus>() {
                        @Override
                        public void onResult(VehicleStatus vehicleStatus) {
                            if (vehicleStatus != null) {
                                handleStatus(vehicleStatus);
                            }
                        }
                    });
        }
    }

    /**
     * The event's own status is used only for the log line; the status applied comes from the
     * VehicleDataCache singleton.
     */
    public void onEventMainThread(VehicleStatusEvent event) {
        if (!suspended) {
            final VehicleStatus vehicleStatus = VehicleDataCache.getInstance().getCurrentVehicleStatus();
            if (vehicleStatus != null) {
                timber.log.Timber.d("RVS EVENT: " + event.getVehicleStatus().getLastUpdated() + " status:" + vehicleStatus.getLastUpdated());
                handleStatus(vehicleStatus);
            }
        }
    }

    /**
     * POLLING and SLEEPING suspend the status handlers, and any other wakeup state resumes them.
     */
    public void onEvent(RemoteWakeupStatus event) {
        switch (event.getState()) {
            case POLLING:
            case SLEEPING:
                suspended = true;
                break;
            default:
                suspended = false;
                break;
        }
    }

    /**
     * Statuses for any VIN other than the selected one (compared case-insensitively) are ignored.
     * When idle, the status is drawn at once. When busy and foldRequested is set, the command is
     * ended and the status is drawn 2 s later. When busy without foldRequested, the status is
     * dropped. For example, right after a fold is sent, statusPending is true, so statuses are
     * skipped until a ServiceStatusBox sets foldRequested.
     */
    private void handleStatus(final VehicleStatus status) {
        if (status.vin.equalsIgnoreCase(preferences.getSelectedVehicleVin())) {
            if (!statusPending && !seatMoving) {
                applyAllSeats(status);
            } else if (foldRequested) {
                foldRequested = false;
                statusPending = false;
                if (seatMoving) {
                    // seatMoving is read here before it is cleared below; reversing the order
                    // would always choose show().
                    view.refresh();
                } else {
                    view.show();
                }
                seatMoving = false;
                clearSeatMoving();
                view.setControlsEnabled(true);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        applyAllSeats(status);
                    }
                }, 2000);
            }
        } else {
            timber.log.Timber.w("Status for not current vehicle, ignore it");
        }
    }

    /**
     * For each prefix, the seat is titled only when "<prefix>_INHIBITION" is UNKNOWN or INHIBITED,
     * and the title passed is the prefix key itself. Otherwise "<prefix>_STATUS" is drawn; for
     * example, DRV_SEAT_SECOND_ROW_INHIBITION decides how seat 2 is shown. HashMap gives no fixed
     * order across the four seats.
     */
    private void applyAllSeats(final VehicleStatus status) {
        for (String key : SEAT_ROW_IDS.keySet()) {
            if (status.isStateValueEqualTo(key.concat(INHIBITION_SUFFIX), UNKNOWN_VALUE) ||
                    status.isStateValueEqualTo(key.concat(INHIBITION_SUFFIX), INHIBITED_VALUE)) {
                view.setSeatTitle(SEAT_ROW_IDS.get(key), key);
            } else {
                applySeatState(status, key.concat(STATUS_SUFFIX), SEAT_ROW_IDS.get(key));
            }
        }
        // Fold labels follow the state of seat view 1, and are updated only for a
        // RemoteSeatFoldFragment2 that is still attached to an activity.
        if (view instanceof RemoteSeatFoldFragment2) {
            RemoteSeatFoldFragment2 fragment = ((RemoteSeatFoldFragment2) view);
            if (fragment.getActivity() != null) {
                SeatFoldView.SeatFoldState state = fragment.getSeatView(1).getSeatPositionState();
                fragment.updateFoldLabels(state, false);
            }
        }
    }

    /**
     * FOLDED selects the seat, UNFOLDED sets its level, MIDTRAVELSTATIONARY shows progress, and
     * UNKNOWN or INHIBITED becomes its title. Any other value, or none, leaves the seat as it was.
     * For example, PAS_SEAT_THIRD_ROW_STATUS = "FOLDED" calls selectSeat(5).
     */
    private void applySeatState(final VehicleStatus status, String key, int id) {
        String value = status.getStateValue(key);
        if (FOLDED_VALUE.equals(value)) {
            view.selectSeat(id);
        } else if (UNFOLDED_VALUE.equals(value)) {
            view.setLevel(id);
        } else if (MID_TRAVEL_VALUE.equals(value)) {
            view.setProgress(id);
        } else if (UNKNOWN_VALUE.equals(value) || INHIBITED_VALUE.equals(value)) {
            view.setSeatTitle(id, value);
        }
    }

    /**
     * Success and failure do the same work. Each marks a command pending, drops any earlier fold
     * request, sends foldSeats for the selected vehicle with the given operation and parameters,
     * starts the fold animation on the view, and posts a sticky REMOTE_SEAT_FOLD request.
     */
    public void setView(SeatFoldPresenter view) {
        this.view = view;
        this.view.bindModel(new RemoteCallback() {

            @Override
            public void onSuccess(String operation, JSONArray param, boolean selected) {
                // With statusPending set, handleStatus stops drawing plain statuses until this
                // command finishes.
                statusPending = true;
                foldRequested = false;
                Vehicle vehicle = preferences.getSelectedVehicle();
                getApiClient().foldSeats(vehicle, operation, param);
                // bindApi() returns the view itself, so this calls fold() on the view.
                bindApi().fold();
                EventBus.getDefault().postSticky(new OperationRequest(Operation.Type.REMOTE_SEAT_FOLD, true));
            }

            @Override
            public void onFailure(String operation, JSONArray param, boolean selected) {
                statusPending = true;
                foldRequested = false;
                Vehicle vehicle = preferences.getSelectedVehicle();
                getApiClient().foldSeats(vehicle, operation, param);
                bindApi().fold();
                EventBus.getDefault().postSticky(new OperationRequest(Operation.Type.REMOTE_SEAT_FOLD, true));
            }

            @Override
            public boolean isEnabled() {
                // Enabled only when a VehicleStatus for the selected VIN is already cached; the
                // lookup runs synchronously on the calling thread.
                Vehicle currentVehicle = preferences.getSelectedVehicle();
                VehicleStatus status = DataCache.findFirst(DatabaseHelper.create(getAppContext(), VehicleStatus.class), "vin = ?", new String[]{currentVehicle.vin});
                return status != null;
            }

        });
    }

    /**
     * Reads the cached attributes for the vehicle asynchronously and checks its available services
     * for an enabled, vehicle-capable "RISM" entry.
     */
    private void loadVehicleAttributes(Vehicle vehicle) {
        if (vehicle != null) {
            String vin = vehicle.vin;
            DataCache.findFirstAsync(DatabaseHelper.create(getAppContext(), VehicleAttributes.class), "vin = ?",
                    new String[]{vin}, new DataCache.ItemCallback<VehicleAttributes>() {
                        @Override
                        public void onResult(VehicleAttributes vehicleAttributes) {
                            if (vehicleAttributes != null) {
                                for (AvailableService service : vehicleAttributes.availableServices) {
                                    if (service.serviceType.equals("RISM")) {
                                        if (service.serviceEnabled.equals("true") && service.vehicleCapable.equals("true")) {

                                        }
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Skipped while suspended, and skipped for UNAUTHORIZED results that carry no service error. A
     * REMOTE_SEAT_FOLD result, direct or wrapped in AUTHENTICATE, clears all three flags and every
     * seat's started marker.
     */
    public void onEventMainThread(OperationResult event) {
        if (!suspended && (!ApiErrorType.UNAUTHORIZED.equals(event.getApiError()) || event.getServiceError() != null)) {
            Operation operation = event.getOperation();
            if (operation.is(Operation.Type.AUTHENTICATE)) {
                operation = (Operation) operation.getParameter(Operation.Parameter.OPERATION);
            }
            switch (operation.getType()) {
                case REMOTE_SEAT_FOLD:
                    foldRequested = false;
                    statusPending = false;
                    seatMoving = false;
                    clearSeatMoving();
                    // A null error counts as not SERVICE_ALREADY_STARTED, so it also clears the
                    // sticky request and disables controls. For SERVICE_ALREADY_STARTED, both are
                    // left as they were.
                    if (event.getApiError() == null || !event.getApiError().equals(ApiErrorType.SERVICE_ALREADY_STARTED)) {
                        EventBus.getDefault().postSticky(new OperationRequest(Operation.Type.REMOTE_SEAT_FOLD, false));
                        view.setControlsEnabled(false);
                    }
                    break;
            }
        }
    }

    /**
     * Runs even while suspended and reloads attributes only for GET_VEHICLE_ATTRIBUTES.
     */
    public void onEventMainThread(OperationHolder event) {
        Vehicle vehicle = preferences.getSelectedVehicle();
        switch (event.getOperation().getType()) {
            case GET_VEHICLE_ATTRIBUTES:
                loadVehicleAttributes(vehicle);
                break;
        }
    }

    /**
     * A fold service status sets foldRequested and asks the API for fresh status, so the next
     * status that reaches handleStatus ends the command in flight.
     */
    public void onEventMainThread(ServiceStatusBox box) {
        if (!suspended) {
            ServiceStatus serviceStatus = box.getStatus();
            switch (serviceStatus.getOperationType()) {
                case REMOTE_SEAT_FOLD: {
                    foldRequested = true;
                    getApiClient().getSelectedVehicleStatus();
                    break;
                }
            }
        }
    }

    /**
     * Only the selected vehicle's fold completion is handled, and it clears every flag and the
     * sticky request.
     */
    public void onEventMainThread(ServiceStatusCompleted event) {
        if (!suspended) {
            Vehicle vehicle = preferences.getSelectedVehicle();
            ServiceStatus serviceStatus = event.getStatus();
            if (vehicle != null && serviceStatus.getVehicleId().equals(vehicle.vin)) {
                switch (serviceStatus.getOperationType()) {
                    case REMOTE_SEAT_FOLD:
                        foldRequested = false;
                        statusPending = false;
                        seatMoving = false;
                        clearSeatMoving();
                        EventBus.getDefault().postSticky(new OperationRequest(Operation.Type.REMOTE_SEAT_FOLD, false));
                        // Controls stay disabled and the view is reset only when
                        // VEHICLE_NOT_LOCKED is the single failure. For example, failures
                        // {VEHICLE_NOT_LOCKED} reset the view, while that failure plus any other,
                        // or no failure at all, re-enables the controls.
                        if (event.getStatus().hasFailureDescription(ServiceStatus.FailureDescription.VEHICLE_NOT_LOCKED) &&
                                event.getStatus().countFailureDescriptions() == 1) {
                            view.reset();
                            view.setControlsEnabled(false);
                        } else {
                            view.setControlsEnabled(true);
                        }
                        break;
                }
            }
        }
    }

    public void onEventMainThread(ServiceStatusRef event) {
        if (!suspended) {
            Vehicle currentVehicle = preferences.getSelectedVehicle();
            ServiceStatus serviceStatus = event.getStatus();
            // Seat parameters are applied only for status of the selected vehicle.
            if (currentVehicle != null && serviceStatus.getVehicleId().equals(currentVehicle.vin)) {
                // Parameters are applied before the switch, so seatMoving already reflects this
                // status when it is tested.
                applySeatParameters(serviceStatus);
                switch (serviceStatus.getOperationType()) {
                    case REMOTE_SEAT_FOLD:
                        // A pending command takes priority and unfolds the view. Only when nothing
                        // is pending does a moving seat stop the view and mark remote control
                        // disabled.
                        if (statusPending) {
                            view.unfold();
                        } else if (seatMoving) {
                            view.stop();
                            ((RemoteSeatFoldFragment2) view).onRemoteDisabled(true);
                        }
                        break;
                }
            }
        }
    }

    public SeatFoldPresenter bindApi() {
        return view;
    }

    /**
     * Clears only statusPending, then reloads for the newly selected vehicle; foldRequested and
     * seatMoving keep their values.
     */
    public void onEventMainThread(VehiclePair event) {
        statusPending = false;
        refreshSelectedVehicle();
    }

    /**
     * Keys and values are matched case-insensitively, so "pas_seat_third_rowcmd" = "fold" marks
     * seat 5 started and sets seatMoving. Other values leave the seat alone, null parameters do
     * nothing, and seatMoving is never cleared here.
     */
    private void applySeatParameters(ServiceStatus serviceStatus) {
        ServiceParameters[] parameters = serviceStatus.serviceParameters;
        if (parameters != null) {
            for (ServiceParameters param : parameters) {

                if (param.key.equalsIgnoreCase("DRV_SEAT_SECOND_ROWCMD")) {
                    if (param.value.equalsIgnoreCase("FOLD") || param.value.equalsIgnoreCase("UNFOLD")) {
                        seatMoving = true;
                        ((RemoteSeatFoldFragment2) view).getSeatView(2).setIsSeatFoldUnfoldStarted(true);
                    }
                } else if (param.key.equalsIgnoreCase("PAS_SEAT_SECOND_ROWCMD")) {
                    if (param.value.equalsIgnoreCase("FOLD") || param.value.equalsIgnoreCase("UNFOLD")) {
                        seatMoving = true;
                        ((RemoteSeatFoldFragment2) view).getSeatView(3).setIsSeatFoldUnfoldStarted(true);
                    }
                } else if (param.key.equalsIgnoreCase("DRV_SEAT_THIRD_ROWCMD")) {
                    if (param.value.equalsIgnoreCase("FOLD") || param.value.equalsIgnoreCase("UNFOLD")) {
                        seatMoving = true;
                        ((RemoteSeatFoldFragment2) view).getSeatView(4).setIsSeatFoldUnfoldStarted(true);
                    }
                } else if (param.key.equalsIgnoreCase("PAS_SEAT_THIRD_ROWCMD")) {
                    if (param.value.equalsIgnoreCase("FOLD") || param.value.equalsIgnoreCase("UNFOLD")) {
                        seatMoving = true;
                        ((RemoteSeatFoldFragment2) view).getSeatView(5).setIsSeatFoldUnfoldStarted(true);
                    }
                }
            }
        }
    }

    /**
     * Resets the started marker on seat views 2 to 5; each caller clears seatMoving alongside this
     * call.
     */
    private void clearSeatMoving() {
        ((RemoteSeatFoldFragment2) view).getSeatView(2).setIsSeatFoldUnfoldStarted(false);
        ((RemoteSeatFoldFragment2) view).getSeatView(3).setIsSeatFoldUnfoldStarted(false);
        ((RemoteSeatFoldFragment2) view).getSeatView(4).setIsSeatFoldUnfoldStarted(false);
        ((RemoteSeatFoldFragment2) view).getSeatView(5).setIsSeatFoldUnfoldStarted(false);
    }
}
