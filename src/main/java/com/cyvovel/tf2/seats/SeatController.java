package com.cyvovel.tf2.seats;

import com.storage.db.DatabaseHelper;
import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.prireto.jaguar.api.ApiErrorType;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.ServiceStatus;
import com.prireto.jaguar.app.models.Vehicle;
import com.prireto.jaguar.app.models.VehicleStatus;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.util.DataCache;
import com.cyvovel.tf2.app.error.ServiceErrorPresenter;
import com.cyvovel.tf2.app.error.StatusPresenter;
import com.cyvovel.tf2.app.error.VehicleUpdatePresenter;
import com.cyvovel.tf2.app.vehicle.VehiclePair;
import com.cyvovel.tf2.app.viewmodel.RemoteCommandErrorPresenter;
import com.cyvovel.tf2.events.OperationHolder;
import com.cyvovel.tf2.events.OperationRequest;
import com.cyvovel.tf2.events.OperationResult;
import com.cyvovel.tf2.events.ServiceStatusBox;
import com.cyvovel.tf2.events.ServiceStatusCache;
import com.cyvovel.tf2.events.ServiceStatusRef;
import com.cyvovel.tf2.events.VehicleStatusEvent;
import com.cyvovel.tf2.service.ServiceBinder;
import com.cyvovel.tf2.seat.SeatAction;
import com.cyvovel.tf2.app.remote.RemoteCommandCallback;
import com.cyvovel.tf2.app.remote.RemoteControlView;
import com.cyvovel.tf2.seat.state.Armrest;
import com.cyvovel.tf2.seat.state.LeftSeat;
import com.cyvovel.tf2.seat.state.RightSeat;
import com.cyvovel.tf2.seat.state.SeatFoldCommands;
import com.cyvovel.tf2.seat.state.SeatLayout;
import com.cyvovel.tf2.seat.state.SkiHatch;

import de.greenrobot.event.EventBus;
import timber.log.Timber;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ties the seat screen to remote seat operations. At most one operation is pending at a time, held
 * in pendingCallback, and it is ended through the EventBus handlers below.
 */
public class SeatController extends ServiceBinder implements SeatLifecycle, SeatControl {
    @NonNull
    private final com.cyvovel.tf2.seat.SeatController seatStore = new com.cyvovel.tf2.seat.SeatController();

    /**
     * Service status handler
     */
    @NonNull
    private final StatusPresenter statusHandler;

    /**
     * Operation status handler
     */
    @NonNull
    private final VehicleUpdatePresenter operationHandler;

    /**
     * Interface for notifying parent view
     */
    @NonNull
    private final RemoteControlView remoteService;

    /**
     * Saved configuration
     */
    @NonNull
    private final IPreferences preferences;


    /**
     * Callback of the running remote seat operation
     */
    private SeatAction pendingCallback = null;

    /**
     * Last seat operation with remote control
     */
    private String lastOperation = null;

    /**
     * PIN to repeat a restored operation with
     */
    private String savedPin;

    /**
     * Callback of the last command, told when the user cancels it
     */
    private RemoteCommandCallback commandCallback;

    public SeatController(@NonNull Context context, @NonNull RemoteControlView remoteService, @NonNull IPreferences preferences) {
        super(context);
        this.remoteService = remoteService;
        this.preferences = preferences;
        // The listener is set before the presenters are built, so the status loaded by
        // refreshVehicleStatus already reaches the view.
        seatStore.setListener(this.remoteService);
        statusHandler = new StatusPresenter(new RemoteCommandErrorPresenter(this.remoteService), context, this.preferences);
        operationHandler = new VehicleUpdatePresenter(this.remoteService, preferences);
        refreshVehicleStatus();
    }

    /**
     * Attempts to obtain vehicle status from database by Vehicle VIN and notifies the view about
     * this status.
     */
    private void refreshVehicleStatus() {
        DatabaseHelper db = DatabaseHelper.create(getAppContext(), VehicleStatus.class);
        final Vehicle selectedVehicle = preferences.getSelectedVehicle();

        // With no selected vehicle, no layout or status is pushed and the view keeps its current
        // state.
        if (null == selectedVehicle) {
            Timber.d("User was logged off!");
            return;
        }

        VehicleStatus status = (VehicleStatus) DataCache.findFirst(db,
                "vin = ?",
                new String[]{selectedVehicle.vin});

        // When nothing is stored for this VIN, the view gets no initial layout and waits for a
        // VehicleStatusEvent.
        if (null != status) { //Vehicle has status stored
            SeatLayout sls = buildSeatState(status);
            seatStore.getCallbacks().onStateReverted(sls);
            statusHandler.updateStatus(status);
        }
    }

    /**
     * Update the seat layout from a new vehicle status. Statuses of vehicles other than the
     * selected one are ignored.
     *
     * @event VehicleStatusEvent Requested vehicle status
     */
    @MainThread
    public void onEventMainThread(VehicleStatusEvent e) {
        // Every event handler here does nothing while statusHandler.isReady() is true.
        if (statusHandler.isReady()) {
            return;
        }
        VehicleStatus status = e.getVehicleStatus();
        if (null != status) {
            //we need to update status only for current vehicle and must skip notification for others
            String wm = preferences.getSelectedVehicleVin();
            // A null selected VIN disables the filter. The VIN match ignores case here, while the
            // ServiceStatus handlers compare with equals.
            if (wm != null && !wm.equalsIgnoreCase(status.vin)) {
                Timber.d("Status for not current vehicle! Ignore it.");
                return;
            }
            SeatLayout sls = buildSeatState(status);
            // Live statuses use setLayout, while the stored status in refreshVehicleStatus uses
            // updateLayout.
            seatStore.getCallbacks().onStateChanged(sls);
        }
    }

    /**
     * Reload the status of the selected vehicle.
     *
     * @event VehiclePair Vehicle pair holder.
     */
    @MainThread
    public void onEventMainThread(VehiclePair vp) {
        //Update vehicle status
        refreshVehicleStatus();
    }

    /**
     * Update seat positions when remote command ends
     *
     * @event ServiceStatusBox Remote command finished
     */
    public void onEvent(ServiceStatusBox sb) {
        if (statusHandler.isReady()) {
            return;
        }

        Vehicle car = preferences.getSelectedVehicle(); // get current vehicle
        ServiceStatus status = sb.getStatus();

        if (car != null && status.getVehicleId().equals(car.vin)) {
            switch (status.getOperationType()) {
                case REMOTE_SEAT_FOLD:
                    getApiClient().getSelectedVehicleStatus();
                    // The callback is dropped without being run, unlike clearPendingCallback,
                    // which runs it first.
                    pendingCallback = null;
                    notifyOperationFinished();

                    break;
            }
        }
    }

    /**
     * Notify user about operation result
     *
     * @param cache {@link ServiceStatusCache} status updated event.
     * @event ServiceStatusCache Remote operation ends and service cache updated this status
     */
    public void onEventMainThread(ServiceStatusCache cache) {
        if (statusHandler.isReady()) {
            return;
        }

        Vehicle car = preferences.getSelectedVehicle(); // get current vehicle
        ServiceStatus status = cache.getStatus();

        if (car != null && status.getVehicleId().equals(car.vin)) {
            switch (status.getOperationType()) {
                case REMOTE_SEAT_FOLD:
                    ServiceStatus s = cache.getStatus();
                    //A VEHICLE_NOT_LOCKED failure on its own gets its own message
                    if (s.hasFailureDescription(ServiceStatus.FailureDescription.VEHICLE_NOT_LOCKED)
                            && s.countFailureDescriptions() == 1) {
                        remoteService.showNotLocked();
                        // This returns before notifyOperationFinished and clearPendingCallback, so
                        // the pending operation stays open.
                        return;
                    }
                    remoteService.showMessage(
                            ServiceErrorPresenter.getErrorTitle(status, getAppContext()),
                            ServiceErrorPresenter.getErrorMessage(status, getAppContext()), true);
                    // The finished event is posted before the callback runs, and the status
                    // refresh is requested last.
                    notifyOperationFinished();
                    clearPendingCallback();
                    getApiClient().getSelectedVehicleStatus();
                    break;
            }
        }
    }

    public void onEvent(OperationHolder op) {
        switch (op.getOperation().getType()) {
            case GET_VEHICLE_ATTRIBUTES:
                preferences.getSelectedVehicle();
                break;
        }
    }

    /**
     * Operation with remote service is finished. Clean up the state and swap out the button to
     * normal state, unless the seat operation was already started.
     *
     * @param e {@link OperationResult} Operation finished event
     * @event OperationResult Operation finished
     */
    public void onEventMainThread(OperationResult e) {
        // Unauthorized results are ignored only when they carry no service error. An unauthorized
        // result with a service error still ends the operation.
        if (statusHandler.isReady() || (ApiErrorType.UNAUTHORIZED.equals(e.getApiError()) && e.getServiceError() == null)) {
            //Ignore unauthorized results without a service error
            return;
        }

        Operation op = e.getOperation();

        // in case of authentication, operation we are interested in is stored with an Operation.Parameter.OPERATION parameter
        if (op.is(Operation.Type.AUTHENTICATE)) {
            // An AUTHENTICATE operation wraps the real one, so it is unwrapped before the type
            // switch. Without this, a seat fold that needed authentication would never be
            // finished.
            op = (Operation) op.getParameter(Operation.Parameter.OPERATION);
        }

        switch (op.getType()) {
            case REMOTE_SEAT_FOLD:
                // SERVICE_ALREADY_STARTED means the operation is running, so the pending callback
                // and the started notification are kept.
                if (null != e.getApiError() && ApiErrorType.SERVICE_ALREADY_STARTED.equals
                        (e.getApiError())) {
                    break;
                }
                clearPendingCallback();
                notifyOperationFinished();
                break;
        }
    }

    public void onEventMainThread(ServiceStatusRef ref) {
        if (statusHandler.isReady()) {
            return;
        }
        Vehicle car = preferences.getSelectedVehicle(); // get current vehicle
        ServiceStatus status = ref.getStatus();
        if (car != null && status.getVehicleId().equals(car.vin)) {
            switch (status.getOperationType()) {
                case REMOTE_SEAT_FOLD:
                    status.getStatus();
                    break;
            }
        }
    }


    /*
     * Seats controller methods
     */

    public SeatAction getPendingCallback() {
        return pendingCallback;
    }


    /**
     * Perform seat operation
     *
     * @param commandCode code of the seat command to send
     * @param callback    run when the operation can't be sent or is cancelled
     */
    private void startOperation(final int commandCode, @Nullable final SeatAction callback) {
        // With no callback, nothing is sent and no PIN is requested.
        if (callback == null) {
            return;
        }

        // The callback's onPinEntered receives the entered PIN and performs the send. The PIN is
        // not stored.
        commandCallback = new RemoteCommandCallback() {

            @Override
            public void onPinEntered(String pin) {
                JSONArray commands = SeatFoldCommands.buildCommands(commandCode);
                if (commands == null) {
                    callback.run();
                } else {
                    final Vehicle car = preferences.getSelectedVehicle(); // get current vehicle
                    if (car == null) {
                        callback.run();
                    } else {
                        getApiClient().foldSeats(car, pin, commands);
                        notifyOperationStarted();
                        remoteService.showPending();

                        pendingCallback = callback;
                    }
                }
            }

            @Override
            public void onCancel() {
                // Cancelling drops the restore state too, so a later saveState will not replay
                // this command.
                savedPin = null;
                lastOperation = null;
                callback.run();
            }
        };
        // A saved PIN comes from restoreState and is used for a single send only.
        if (savedPin != null) { //This is restoreState and we already have PIN to repeat command
            Timber.d("Repeat operation with saved PIN!");
            JSONArray commands = SeatFoldCommands.buildCommands(commandCode);
            // When no commands can be built, the callback runs at once so the view can undo the
            // started animation.
            if (commands == null) {
                callback.run();
            } else {
                final Vehicle car = preferences.getSelectedVehicle(); // get current vehicle
                if (car == null) {
                    callback.run();
                } else {
                    // Send first, then announce the start, then show pending. The callback is
                    // stored only after the send, so clearPendingCallback cannot run it early.
                    getApiClient().foldSeats(car, savedPin, commands);
                    notifyOperationStarted();
                    remoteService.showPending();

                    pendingCallback = callback;
                    // Clearing the PIN makes any later command ask the user for a PIN again.
                    savedPin = null;
                }
            }
        } else {
            remoteService.requestPin(commandCallback);
        }
    }

    /**
     * Drops the running operation without running its callback.
     */
    public void cancelCommand() {
        pendingCallback = null;
        notifyOperationFinished();
    }

    public RemoteCommandCallback getCommandCallback() {
        return commandCallback;
    }

    /**
     * Runs the pending callback at most once and then forgets it.
     */
    private void clearPendingCallback() {
        if (pendingCallback != null) {
            pendingCallback.run();
            pendingCallback = null;
        }
    }

    // Start EventBus notification for operation
    private void notifyOperationStarted() {
        // Every seat operation, including armrest and ski hatch, is announced as REMOTE_SEAT_FOLD.
        // The true and false flags bracket the operation.
        EventBus.getDefault().post(new OperationRequest(Operation.Type.REMOTE_SEAT_FOLD, true));
    }

    // Stop EventBus notification for operation
    public void notifyOperationFinished() {
        EventBus.getDefault().post(new OperationRequest(Operation.Type.REMOTE_SEAT_FOLD, false));
    }

    /**
     * Run operation - both seats back
     */
    private void foldAllSeats() {
        // Each lastOperation string must match a case in restoreState, or a saved operation will
        // not be replayed. The numbers are command codes passed to SeatFoldCommands.buildCommands.
        lastOperation = "foldAllSeats";
        startOperation(3, seatStore.getAnimationController().foldSeats());
    }

    /**
     * Run operation - left seat back
     */
    private void foldLeftSeat() {
        lastOperation = "foldLeftSeat";
        startOperation(2, seatStore.getAnimationController().foldLeftSeat());
    }

    /**
     * Run operation - right seat back
     */
    private void foldRightSeat() {
        lastOperation = "foldRightSeat";
        startOperation(1, seatStore.getAnimationController().foldRightSeat());
    }

    /**
     * Run operation - both seats front
     */
    private void unfoldAllSeats() {
        lastOperation = "unfoldAllSeats";
        startOperation(9, seatStore.getAnimationController().unfoldSeats());
    }

    /**
     * Run operation - left seat front
     */
    private void unfoldLeftSeat() {
        lastOperation = "unfoldLeftSeat";
        startOperation(4, seatStore.getAnimationController().unfoldLeftSeat());
    }

    /**
     * Run operation - right seat front
     */
    private void unfoldRightSeat() {
        lastOperation = "unfoldRightSeat";
        startOperation(5, seatStore.getAnimationController().unfoldRightSeat());
    }

    /**
     * Run operation - show arm rest
     */
    private void deployArmrest() {
        lastOperation = "deployArmrest";
        startOperation(11, seatStore.getAnimationController().unfoldLeftBack());
    }

    /**
     * Run operation - hide arm rest
     */
    private void stowArmrest() {
        lastOperation = "stowArmrest";
        startOperation(10, seatStore.getAnimationController().foldLeftBack());
    }


    /**
     * Build seat layout from vehicle status
     */
    @NonNull
    private SeatLayout buildSeatState(@NonNull VehicleStatus vs) {
        // A fresh state object is built per part on every call, so nothing from earlier layouts
        // carries over.
        LeftSeat left = SeatFoldCommands.applyStatus(new LeftSeat(), vs);
        RightSeat right = SeatFoldCommands.applyStatus(new RightSeat(), vs);
        Armrest armrest = SeatFoldCommands.applyStatus(new Armrest(), vs);
        SkiHatch hatch = SeatFoldCommands.applyStatus(new SkiHatch(), vs);
        return new SeatLayout(left, right, hatch, armrest);
    }

    /**
     * Fold seats depending on the slide state: in state 0 the idle seats are folded, in state 1
     * only the right seat when the left one is unknown, otherwise both.
     */
    @Override
    public void foldSeats() {
        // In state 0, if neither seat is idle, nothing is sent. Any state other than 0 or 1 is
        // ignored.
        switch (seatStore.getSeatSlideState()) {
            case 0:
                boolean leftState = seatStore.isLeftIdle();
                boolean rightState = seatStore.isRightIdle();
                if (leftState && rightState) {
                    foldAllSeats();
                } else if (leftState) {
                    foldLeftSeat();
                } else if (rightState) {
                    foldRightSeat();
                }
                break;
            case 1:
                // In state 1, only the right seat folds while the left seat is unknown.
                if (seatStore.getLeftSeat().isSeatUnknown()) {
                    foldRightSeat();
                } else {
                    foldAllSeats();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Unfold seats depending on the unfold state: in state 0 the idle seats are unfolded, in
     * state 1 both seats.
     */
    @Override
    public void unfoldSeats() {
        // In state 0, if neither seat is idle, nothing is sent. State 1 always unfolds both seats.
        switch (seatStore.getReclineState()) {
            case 0:
                boolean leftState = seatStore.isLeftIdle();
                boolean rightState = seatStore.isRightIdle();
                if (leftState && rightState) {
                    unfoldAllSeats();
                } else if (leftState) {
                    unfoldLeftSeat();
                } else if (rightState) {
                    unfoldRightSeat();
                }
                break;
            case 1:
                unfoldAllSeats();
                break;
            default:
                break;
        }
    }

    /**
     * Move the armrest depending on its state: state 1 stows it, state 2 deploys it.
     */
    @Override
    public void moveArmrest() {
        // Any flip state other than 1 or 2 leaves the armrest untouched.
        switch (seatStore.getFlipState()) {
            case 1:
                stowArmrest();
                break;
            case 2:
                deployArmrest();
                break;
            default:
                break;
        }
    }

    @Override
    public void dropSkiHatch() {
        lastOperation = "dropSkiHatch";
        startOperation(16, seatStore.getAnimationController().tiltLeftBack());
    }

    @Override
    public void selectLeftSeat() {
        seatStore.getAnimationController().moveLeftSeat();
    }

    @Override
    public void deselectLeftSeat() {
        seatStore.getAnimationController().stopLeftSeat();
    }

    @Override
    public void selectRightSeat() {
        seatStore.getAnimationController().moveRightSeat();
    }

    @Override
    public void deselectRightSeat() {
        seatStore.getAnimationController().stopRightSeat();
    }

    /*
     *  Lifecycle
     */

    @Override
    public void detach() {
        // The view stops receiving seat updates while the screen is paused.
        seatStore.resetListener();
        // This controller is unregistered from the EventBus first, then its presenters.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(statusHandler);
        statusHandler.unregister();
        EventBus.getDefault().unregister(operationHandler);
    }

    @Override
    public void attach() {
        // attach mirrors detach in reverse: set the listener back, then register this controller
        // and the presenters. Callbacks are replayed only when setListener reports true.
        if (seatStore.setListener(remoteService)) {
            seatStore.getCallbacks().onCleared();
        }
        EventBus.getDefault().register(this);
        EventBus.getDefault().register(statusHandler);
        statusHandler.register();
        EventBus.getDefault().register(operationHandler);
    }

    @Override
    public void refresh() {
        unbind();
    }

    /**
     * Returns an empty object when no operation was started, or null if building the object fails.
     */
    public JSONObject saveState() {
        JSONObject result = new JSONObject();
        try {
            if (lastOperation != null) {
                result.put("LastOperation", lastOperation);
            }
        } catch (Exception e) {
            Timber.e("Unable to get seats state");
            result = null;
        }
        return result;
    }

    /**
     * Recreate last user command that was executed/havn't finished yet
     *
     * @param in  saved state
     * @param pin PIN to repeat the command with
     */
    public void restoreState(JSONObject in, String pin) {
        // A null state leaves the saved PIN and lastOperation untouched.
        if (in == null) {
            Timber.d("seats state unsaved");
            return;
        }
        // The PIN is stored before dispatch so that startOperation sends with it instead of asking
        // the user.
        savedPin = pin;
        try {
            // getString throws when the key is missing, so an empty saved state ends in the catch
            // below, which drops the saved PIN, and lastOperation keeps its previous value.
            lastOperation = in.getString("LastOperation");
            if (lastOperation != null) {
                Timber.d("Run operation " + lastOperation);

                // Unknown names run nothing, and the saved PIN stays set for the next command.
                switch (lastOperation) {
                    // seats
                    case "foldAllSeats":
                        foldAllSeats();
                        break;
                    case "foldLeftSeat":
                        foldLeftSeat();
                        break;
                    case "foldRightSeat":
                        foldRightSeat();
                        break;
                    case "unfoldAllSeats":
                        unfoldAllSeats();
                        break;
                    case "unfoldLeftSeat":
                        unfoldLeftSeat();
                        break;
                    case "unfoldRightSeat":
                        unfoldRightSeat();
                        break;
                    case "stowArmrest":
                        stowArmrest();
                        break;
                    case "deployArmrest":
                        deployArmrest();
                        break;
                    case "dropSkiHatch":
                        dropSkiHatch();
                        break;
                }
                // The replayed method set lastOperation again. It is cleared here, so a saveState
                // right after a restore stores no operation.
                lastOperation = null;
            }
        } catch (JSONException e) {
            savedPin = null;
            Timber.e("Unable to restore seats state!");
        }
    }
}
