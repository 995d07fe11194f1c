/*
 * Drives the security status panel of an operation view: it turns stored vehicle status into panel
 * rows for roof, bonnet, boot, doors, windows, lock and alarm, and sends remote lock, unlock and
 * alarm-reset requests through the API service. The private lockState field is mirrored to the
 * view through showError and tracks locked, unlocked and the two pending states. The operation
 * callbacks move lockState between these states. The lockRequested and unlockRequested flags are
 * set from outside; they make onApiConnected start the requested operation and stop
 * refreshSecurityStatus from overwriting the lock row. In demo mode, lock and unlock edit the
 * cached VehicleStatus row before a status refresh is requested.
 */
package com.prireto.jaguar.app.presenters;

import com.storage.db.DatabaseHelper;
import android.content.Context;
import android.text.TextUtils;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.api.ApiErrorType;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.VehicleAttributes;
import com.prireto.jaguar.app.models.VehicleStatus;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.app.views.contracts.OperationView;
import com.prireto.jaguar.util.DataCache;
import com.cyvovel.tf2.errors.ServiceError;
import com.cyvovel.tf2.events.OperationRequest;

import de.greenrobot.event.EventBus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import roboguice.activity.event.OnCreateEvent;
import roboguice.event.Observes;

/**
 * A Activity presenter which manages the presentation of data for the Security Status screen.
 * View managed by this presenter is the {@link com.prireto.jaguar.app.views.contracts.OperationView}.
 */
public class SecurityStatusPresenter extends NavigationPresenter<OperationView> {

    /**
     * State value indicating that the car is locked.
     */
    public static final int STATE_LOCKED = 0;

    /**
     * State value indicating that the car is currently being locked.
     */
    public static final int STATE_LOCK_PENDING = 1;

    /**
     * State value indicatign that the car is currently being unlocked.
     */
    public static final int STATE_UNLOCK_PENDING = 2;

    /**
     * State value indicating that the car is currently unlocked.
     */
    public static final int STATE_UNLOCKED = 3;

    /**
     * Source-only marker annotation.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SecurityStatusQualifier {
    }

    /**
     * Set when the demo vehicle is locked, cleared when it is unlocked.
     */
    public static boolean demoLockApplied = false;



    /**
     * Flags that make the presenter send a lock request once the API is connected.
     */
    private boolean lockRequested = false;
    /**
     * Counterpart of lockRequested for unlocking, set through setUnlockRequested. onApiConnected
     * acts on it only when lockRequested is false. It is cleared, with showCancel, only on the
     * paths where a lock starts or a lock fails.
     */
    private boolean unlockRequested = false;


    /**
     * Set through setAlarmResetPending. While it is true, refreshSecurityStatus shows the alarming
     * text without calling animatePanel(0). It is cleared when a RESET_ALARM operation starts or
     * fails.
     */
    private boolean alarmResetPending = false;

    /**
     * The current state of the vehicle's locking mechanism.
     */
    private int lockState = STATE_LOCKED;

    /**
     * Refreshes the security panel after a vehicle status operation.
     */
    @Override
    public void submit(Operation operation) {
        // The base class handles every operation first. Only a REMOTE_VEHICLE_STATUS operation
        // also redraws the security panel here.
        super.submit(operation);

        if (operation.getType() == Operation.Type.REMOTE_VEHICLE_STATUS) {
            refreshSecurityStatus();
        }
    }

    /**
     * To correctly demonstrate the locking and unlocking of a car's doors:
     * (1) Update the security status UI panel to either locked or unlocked.
     * (2) Update the vehicle data for the demo mode.
     * (3) Request a status update for the vehicle.
     */
    @Override
    public void onOperationStarted(Operation.Type type) {
        super.onOperationStarted(type);

        switch (type) {
            case REMOTE_DOOR_LOCK:
                // The start of a lock is drawn as already locked. The status row, lockState and
                // the armed alarm row are set together and the panel is animated to index 2, the
                // same steps as showLockedState.
                getModel().showError(STATE_LOCKED);
                getModel().showProgressDetail(R.id.security_status, R.drawable.vehicle_locked_icon_big, R.string.security_locked, false);
                lockState = STATE_LOCKED;
                getModel().showProgressDetail(R.id.security_alarm, R.drawable.security_alarm_icon, R.string.security_alarm_armed, false);
                getModel().animatePanel(2);

                // In demo mode the cached VehicleStatus row for the selected VIN is changed to
                // closed rear-right doors and an armed alarm, then saved before the status is
                // requested. If no row exists for that VIN, no status request is sent at all.
                if (preferences.isDemoModeActive()) {
                    demoLockApplied = true;
                    final String vin = preferences.getSelectedVehicleVin();
                    VehicleStatus status = DataCache.findFirst(DatabaseHelper.create(getActivity(), VehicleStatus.class), "vin = ?",
                            new String[]{vin});
                    if (status != null) {
                        // The stored states are loaded before the two fields are changed, the same
                        // order refreshSecurityStatus uses before it reads these fields.
                        status.loadSecurityStatusStates();
                        status.rearRightDoorsState = VehicleStatus.SecurityPositionState.POSITION_CLOSED;
                        status.alarmState = VehicleStatus.SecurityAlarmState.ALARM_ARMED;
                        status.save();

                        apiService.getSelectedVehicleStatus();
                    }
                } else {
                    apiService.getSelectedVehicleStatus();
                }

                // A lock requested from outside is now under way, so its flag is cleared to stop
                // onApiConnected from sending it again, and showRetry is called. An unlock flag is
                // also cleared here, with showCancel.
                if (lockRequested) {
                    lockRequested = false;
                    getModel().showRetry();
                }
                if (unlockRequested) {
                    unlockRequested = false;
                    getModel().showCancel();
                }

                break;

            case REMOTE_DOOR_UNLOCK:
                // Mirrors the lock case: the unlocked status, the unarmed alarm row with a true
                // last argument, and in demo mode open rear-right doors and an unarmed alarm. The
                // request flags are not touched on this path.
                getModel().showError(STATE_UNLOCKED);
                getModel().showProgressDetail(R.id.security_status, R.drawable.vehicle_unlocked_icon_big, R.string.security_unlocked, false);
                lockState = STATE_UNLOCKED;
                getModel().showProgressDetail(R.id.security_alarm, R.drawable.security_alarm_icon, R.string.security_alarm_unarmed, true);
                getModel().animatePanel(2);
                if (preferences.isDemoModeActive()) {
                    demoLockApplied = false;
                    final String vin = preferences.getSelectedVehicleVin();
                    VehicleStatus status = DataCache.findFirst(DatabaseHelper.create(getActivity(), VehicleStatus.class), "vin = ?",
                            new String[]{vin});
                    if (status != null) {
                        status.loadSecurityStatusStates();
                        status.rearRightDoorsState = VehicleStatus.SecurityPositionState.POSITION_OPEN;
                        status.alarmState = VehicleStatus.SecurityAlarmState.ALARM_UNARMED;
                        status.save();

                        apiService.getSelectedVehicleStatus();
                    }
                } else {
                    apiService.getSelectedVehicleStatus();
                }
                break;
            // Starting a reset clears alarmResetPending, so a later refresh that still sees the
            // alarm animates the panel to index 0 again.
            case RESET_ALARM:
                alarmResetPending = false;
                break;
            default:
                break;
        }
    }

    @Override
    public void onOperationFinished(Operation.Type type) {
        // When a lock or unlock finishes, lockState moves to the matching pending value. This
        // makes refreshSecurityStatus leave the lock row alone until another callback,
        // showLockedState or showUnlockedState sets the state again.
        switch (type) {
            case REMOTE_DOOR_LOCK:
                getModel().showError(STATE_LOCK_PENDING);
                lockState = STATE_LOCK_PENDING;
                break;
            case REMOTE_DOOR_UNLOCK:
                getModel().showError(STATE_UNLOCK_PENDING);
                lockState = STATE_UNLOCK_PENDING;
                break;
            case RESET_ALARM:
                // A finished reset leaves the panel at index 1, the same index
                // performOperationWithPin sets when the reset is sent.
                getModel().animatePanel(1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onApiConnected() {
        super.onApiConnected();

        // Runs a request that was flagged before the API connected, and lock wins when both flags
        // are set. A stored PIN, even an empty one, goes straight to performOperationWithPin. A
        // null PIN goes to performOperation, which skips its first branch because a flag is set:
        // it calls showOperationType outside demo mode and sends an empty PIN in demo mode.
        if (lockRequested || unlockRequested) {
            final Operation.Type requestedType = lockRequested ? Operation.Type.REMOTE_DOOR_LOCK : Operation.Type.REMOTE_DOOR_UNLOCK;
            if (preferences.getPin() != null) {
                performOperationWithPin(requestedType, preferences.getPin());
            } else {
                performOperation(requestedType);
            }
        }
    }

    /**
     * Reset the state of the UI and request the vehicle status again should an operation fail.
     */
    @Override
    public void onOperationFailed(Operation.Type type, String error) {
        super.onOperationFailed(type, error);

        switch (type) {
            // A failed lock reverts to unlocked before the refresh. If a request flag is still
            // set, refreshSecurityStatus skips the lock row and this unlocked value stays. The
            // flags are cleared only after the refresh, with showRetry or showCancel, so
            // onApiConnected will not resend the request.
            case REMOTE_DOOR_LOCK:
                getModel().showError(STATE_UNLOCKED);
                lockState = STATE_UNLOCKED;
                refreshSecurityStatus();

                if (lockRequested) {
                    lockRequested = false;
                    getModel().showRetry();
                }

                if (unlockRequested) {
                    unlockRequested = false;
                    getModel().showCancel();
                }

                break;

            case REMOTE_DOOR_UNLOCK:
                // A failed unlock reverts to locked and redraws the panel. The request flags are
                // not cleared on this path.
                getModel().showError(STATE_LOCKED);
                lockState = STATE_LOCKED;
                refreshSecurityStatus();
                break;
            case RESET_ALARM:
                // A failed reset returns the panel to index 0 and clears alarmResetPending, so
                // later refreshes animate the alarming state again.
                final OperationView view = getModel();

                view.animatePanel(0);
                alarmResetPending = false;
                break;
            default:
                break;
        }
    }

    /**
     * When the screen has been created refresh the status of the vehicle.
     */
    public void onScreenCreated(@Observes OnCreateEvent event) {
        // The @Observes parameter lets RoboGuice call this method on the activity's OnCreateEvent.
        // The panel is drawn from whatever status is stored at that point.
        refreshSecurityStatus();
    }

    /**
     * Draws the locked status, sets lockState to locked, shows the armed alarm row and animates to
     * index 2. It is used to undo a pending unlock.
     */
    private void showLockedState() {
        getModel().showProgressDetail(R.id.security_status, R.drawable.vehicle_locked_icon_big, R.string.security_locked, false);
        getModel().showError(STATE_LOCKED);
        lockState = STATE_LOCKED;
        getModel().showProgressDetail(R.id.security_alarm, R.drawable.security_alarm_icon, R.string.security_alarm_armed, false);
        getModel().animatePanel(2);
    }

    /**
     * The unlocked counterpart of showLockedState. It shows the unarmed alarm row with a true last
     * argument and is used to undo a pending lock.
     */
    private void showUnlockedState() {
        getModel().showProgressDetail(R.id.security_status, R.drawable.vehicle_unlocked_icon_big, R.string.security_unlocked, false);
        getModel().showError(STATE_UNLOCKED);
        lockState = STATE_UNLOCKED;
        getModel().showProgressDetail(R.id.security_alarm, R.drawable.security_alarm_icon, R.string.security_alarm_unarmed, true);
        getModel().animatePanel(2);
    }

    /**
     * Updates every item of the security panel from the latest stored vehicle status,
     * or shows them as unknown when there is no status.
     */
    private void refreshSecurityStatus() {
        getModel().showDone();

        // When attributes are missing, the vehicle type is empty and the door and window counts
        // below default to 5.
        VehicleStatus status = getCyvoVelService().getCurrentVehicleStatus();
        VehicleAttributes attributes = getCyvoVelService().getVehicleAttributes(getActivity());

        // vehicleType only chooses between the _suv drawables and the plain ones. One exact,
        // case-sensitive type string selects the _suv set; any other value, including the empty
        // fallback, selects the plain set.
        String vehicleType = attributes != null ? attributes.getVehicleType() : "";

        // With no status, the bonnet, boot, doors, lock and alarm rows show their unknown texts.
        // lockState becomes unlocked even if a lock or unlock is pending. The early return leaves
        // the roof and windows rows untouched.
        if (status == null) {
            getModel().showProgressDetail(R.id.security_bonnet, vehicleType.equals("F-PACE") ? R.drawable.security_bonnet_open_suv : R.drawable.security_bonnet_open, R.string.security_bonnet_unknown, true);
            getModel().showProgressDetail(R.id.security_boot, vehicleType.equals("F-PACE") ? R.drawable.security_boot_open_suv : R.drawable.security_boot_open, R.string.security_boot_unknown, true);
            getModel().showProgressDetail(R.id.security_doors, vehicleType.equals("F-PACE") ? R.drawable.security_doors_open_suv : R.drawable.security_doors_open, R.string.security_door_unknown, true);
            getModel().showProgressDetail(R.id.security_status, R.drawable.vehicle_unlocked_icon_big, R.string.security_lock_unknown, false);
            getModel().showProgressDetail(R.id.security_alarm, R.drawable.security_alarm_icon, R.string.security_alarm_unknown, true);
            getModel().showError(STATE_UNLOCKED);
            lockState = STATE_UNLOCKED;
            return;
        }

        // Loaded before any state field below is compared.
        status.loadSecurityStatusStates();

        // The door count feeds the door and lock checks. For example, with no attributes the code
        // asks anyDoorsPositionOpen(5) and anyLockUnknown(5).
        final int doorCount = attributes != null ? attributes.numberOfDoors : 5;
        // The roof row is drawn only for a cabriolet or sunroof roof type, matched ignoring case.
        // Any other type, or a null type, leaves that row as it was.
        if (attributes != null && attributes.getRoofType() != null) {
            if ("CABRIOLET".equalsIgnoreCase(attributes.getRoofType())) {
                // Each row follows one pattern. An open state gives the open drawable and a true
                // last argument, a closed state gives the closed drawable and false, and any other
                // state reuses the open drawable with the unknown text and true.
                if (status.roofState == VehicleStatus.SecurityRoofPositionState.POSITION_OPEN) {
                    getModel().showProgressDetail(R.id.security_roof_type, vehicleType.equals("F-PACE") ? R.drawable.security_roof_open_suv : R.drawable.security_roof_open, R.string.security_roof_open, true);
                } else if (status.roofState == VehicleStatus.SecurityRoofPositionState.POSITION_CLOSED) {
                    getModel().showProgressDetail(R.id.security_roof_type, vehicleType.equals("F-PACE") ? R.drawable.security_roof_closed_suv : R.drawable.security_roof_closed, R.string.security_roof_closed, false);
                } else {
                    getModel().showProgressDetail(R.id.security_roof_type, vehicleType.equals("F-PACE") ? R.drawable.security_roof_open_suv : R.drawable.security_roof_open, R.string.security_roof_unknown, true);
                }

            } else if ("SUNROOF".equalsIgnoreCase(attributes.getRoofType())) {
                if (status.sunroofState == VehicleStatus.SecurityRoofPositionState.POSITION_OPEN) {
                    getModel().showProgressDetail(R.id.security_roof_type, vehicleType.equals("F-PACE") ? R.drawable.security_sunroof_open_suv : R.drawable.security_sunroof_open, R.string.security_sunroof_open, true);
                } else if (status.sunroofState == VehicleStatus.SecurityRoofPositionState.POSITION_CLOSED) {
                    getModel().showProgressDetail(R.id.security_roof_type, vehicleType.equals("F-PACE") ? R.drawable.security_sunroof_closed_suv : R.drawable.security_sunroof_closed, R.string.security_sunroof_closed, false);
                } else {
                    getModel().showProgressDetail(R.id.security_roof_type, vehicleType.equals("F-PACE") ? R.drawable.security_sunroof_open_suv : R.drawable.security_sunroof_open, R.string.security_sunroof_unknown, true);
                }
            }

        }

        // Bonnet and boot use the same open, closed and unknown pattern with
        // SecurityPositionState.
        if (status.bonnetState == VehicleStatus.SecurityPositionState.POSITION_OPEN) {
            getModel().showProgressDetail(R.id.security_bonnet, vehicleType.equals("F-PACE") ? R.drawable.security_bonnet_open_suv : R.drawable.security_bonnet_open, R.string.security_bonnet_open, true);
        } else if (status.bonnetState == VehicleStatus.SecurityPositionState.POSITION_CLOSED) {
            getModel().showProgressDetail(R.id.security_bonnet, vehicleType.equals("F-PACE") ? R.drawable.security_bonnet_closed_suv : R.drawable.security_bonnet_closed, R.string.security_bonnet_closed, false);
        } else {
            getModel().showProgressDetail(R.id.security_bonnet, vehicleType.equals("F-PACE") ? R.drawable.security_bonnet_open_suv : R.drawable.security_bonnet_open, R.string.security_bonnet_unknown, true);
        }

        if (status.bootState == VehicleStatus.SecurityPositionState.POSITION_OPEN) {
            getModel().showProgressDetail(R.id.security_boot, vehicleType.equals("F-PACE") ? R.drawable.security_boot_open_suv : R.drawable.security_boot_open, R.string.security_boot_open, true);
        } else if (status.bootState == VehicleStatus.SecurityPositionState.POSITION_CLOSED) {
            getModel().showProgressDetail(R.id.security_boot, vehicleType.equals("F-PACE") ? R.drawable.security_boot_closed_suv : R.drawable.security_boot_closed, R.string.security_boot_closed, false);
        } else {
            getModel().showProgressDetail(R.id.security_boot, vehicleType.equals("F-PACE") ? R.drawable.security_boot_open_suv : R.drawable.security_boot_open, R.string.security_boot_unknown, true);
        }

        // Doors check open before unknown, so a single open door shows open even when another door
        // is unknown. The closed row appears only when neither check holds.
        if (status.anyDoorsPositionOpen(doorCount)) {
            getModel().showProgressDetail(R.id.security_doors, vehicleType.equals("F-PACE") ? R.drawable.security_doors_open_suv : R.drawable.security_doors_open, R.string.security_door_open, true);
        } else if (status.anyDoorsPositionUnkown(doorCount)) {
            getModel().showProgressDetail(R.id.security_doors, vehicleType.equals("F-PACE") ? R.drawable.security_doors_open_suv : R.drawable.security_doors_open, R.string.security_door_unknown, true);
        } else {
            getModel().showProgressDetail(R.id.security_doors, vehicleType.equals("F-PACE") ? R.drawable.security_doors_closed_suv : R.drawable.security_doors_closed, R.string.security_door_closed, false);
        }

        // Windows check unknown before open, the reverse of doors: a single unknown window shows
        // unknown even when another is open. The window drawables do not depend on the vehicle
        // type.
        if (status.anyWindowsUnknown(attributes != null ? attributes.getNumberOfWindows() : 5)) {
            getModel().showProgressDetail(R.id.security_windows, R.drawable.security_windows_open, R.string.security_window_unknown, true);
        } else if (status.anyWindowsOpen(attributes != null ? attributes.getNumberOfWindows() : 5)) {
            getModel().showProgressDetail(R.id.security_windows, R.drawable.security_windows_open, R.string.security_window_open, true);
        } else {
            getModel().showProgressDetail(R.id.security_windows, R.drawable.security_windows_closed, R.string.security_window_closed, false);
        }


        // While a request flag is set or a lock or unlock is pending, the lock row and lockState
        // are left alone, so stored status cannot overwrite the pending display. Otherwise any
        // unknown lock comes first, then any unlocked lock. With every lock locked, both remaining
        // branches show locked whatever the alarm state.
        if (lockRequested || unlockRequested || lockState == STATE_LOCK_PENDING || lockState == STATE_UNLOCK_PENDING) {
            // nothing to do
        } else if (status.anyLockUnknown(doorCount)) {
            getModel().showProgressDetail(R.id.security_status, R.drawable.vehicle_unlocked_icon_big, R.string.security_lock_unknown, false);
            getModel().showError(STATE_UNLOCKED);
            lockState = STATE_UNLOCKED;
        } else if (status.anyLockUnlocked(doorCount)) {
            getModel().showProgressDetail(R.id.security_status, R.drawable.vehicle_unlocked_icon_big, R.string.security_unlocked, false);
            getModel().showError(STATE_UNLOCKED);
            lockState = STATE_UNLOCKED;
        } else if (status.alarmState == VehicleStatus.SecurityAlarmState.ALARM_ARMED) {
            getModel().showProgressDetail(R.id.security_status, R.drawable.vehicle_locked_icon_big, R.string.security_locked, false);
            getModel().showError(STATE_LOCKED);
            lockState = STATE_LOCKED;
        } else {
            getModel().showProgressDetail(R.id.security_status, R.drawable.vehicle_locked_icon_big, R.string.security_locked, false);
            getModel().showError(STATE_LOCKED);
            lockState = STATE_LOCKED;
        }

        // An active VEHICLE_ALARM alert or an alarming state shows the alarming text.
        // animatePanel(0) is skipped while alarmResetPending is true. Every other alarm state
        // animates to index 2.
        if (status.isAlertActive("VEHICLE_ALARM") || status.alarmState == VehicleStatus.SecurityAlarmState.ALARM_ALARMING) {
            getModel().showProgressDetail(R.id.security_alarm, R.drawable.security_alarm_icon, R.string.security_alarm_alarming, true);
            if (!alarmResetPending) {
                getModel().animatePanel(0);
            }
        } else if (status.alarmState == VehicleStatus.SecurityAlarmState.ALARM_ARMED) {
            getModel().showProgressDetail(R.id.security_alarm, R.drawable.security_alarm_icon, R.string.security_alarm_armed, false);
            getModel().animatePanel(2);
        } else if (status.alarmState == VehicleStatus.SecurityAlarmState.ALARM_UNARMED) {
            getModel().showProgressDetail(R.id.security_alarm, R.drawable.security_alarm_icon, R.string.security_alarm_unarmed, true);
            getModel().animatePanel(2);
        } else {
            getModel().showProgressDetail(R.id.security_alarm, R.drawable.security_alarm_icon, R.string.security_alarm_unknown, true);
            getModel().animatePanel(2);
        }

        // Checked last, so an active reset service overrides the alarm row drawn above with the
        // alarming text and panel index 1.
        if (hasActiveService(Operation.Type.RESET_ALARM)) {
            getModel().showProgressDetail(R.id.security_alarm, R.drawable.security_alarm_icon, R.string.security_alarm_alarming, true);
            getModel().animatePanel(1);
        }
    }

    /**
     * Decides between calling showOperationType and sending the request at once. Engine-on, lock,
     * unlock and reset go to showOperationType whenever no request flag is set. Other cases go to
     * showOperationType only when the PIN is empty and demo mode is off; demo mode sends an empty
     * PIN, and otherwise the stored PIN is sent. Example: a lock with lockRequested true, a stored
     * PIN and demo mode off reaches performOperationWithPin with that PIN.
     */
    public void performOperation(final Operation.Type type) {
        if ((type == Operation.Type.ENGINE_ON
                || type == Operation.Type.REMOTE_DOOR_LOCK
                || type == Operation.Type.REMOTE_DOOR_UNLOCK
                || type == Operation.Type.RESET_ALARM)
                && !lockRequested
                && !unlockRequested) {
            getModel().showOperationType(type);
        } else if (TextUtils.isEmpty(preferences.getPin()) && !preferences.isDemoModeActive()) {
            getModel().showOperationType(type);
        } else if (preferences.isDemoModeActive()) {
            performOperationWithPin(type, "");
        } else {
            performOperationWithPin(type, preferences.getPin());
        }
    }

    /**
     * Sends the request. For lock and unlock it moves lockState and the view to the matching
     * pending state at once; for a reset it only animates the panel to index 1. Any other type is
     * ignored.
     */
    public void performOperationWithPin(final Operation.Type type, final String pin) {
        switch (type) {
            case REMOTE_DOOR_UNLOCK:
                apiService.unlockDoors(preferences.getSelectedVehicle(), pin);
                getModel().showError(SecurityStatusPresenter.STATE_UNLOCK_PENDING);
                lockState = SecurityStatusPresenter.STATE_UNLOCK_PENDING;
                break;

            case REMOTE_DOOR_LOCK:
                apiService.lockDoors(preferences.getSelectedVehicle(), pin);
                getModel().showError(SecurityStatusPresenter.STATE_LOCK_PENDING);
                lockState = SecurityStatusPresenter.STATE_LOCK_PENDING;
                break;
            case RESET_ALARM:
                apiService.resetAlarm(preferences.getSelectedVehicle(), pin);
                final OperationView view = getModel();

                view.animatePanel(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void submitWithCallback(Operation operation, ApiErrorType apiErrorType) {
        // The undo below is skipped only when the error is UNAUTHORIZED and the token has expired.
        // Otherwise a lock or unlock is undone: the previous state is redrawn and an
        // OperationRequest with false is posted on the default EventBus. An AUTHENTICATE operation
        // is replaced by the operation carried in its OPERATION parameter.
        super.submitWithCallback(operation, apiErrorType);

        if ((apiErrorType != ApiErrorType.UNAUTHORIZED || !operation.isTokenExpired()) ) {
            Operation.Type type = operation.getType();
            if (type.equals(Operation.Type.AUTHENTICATE)) {
                type = ((Operation) operation.getParameter(Operation.Parameter.OPERATION)).getType();
            }

            switch (type) {
                case REMOTE_DOOR_LOCK:
                    showUnlockedState();
                    EventBus.getDefault().post(new OperationRequest(Operation.Type.REMOTE_DOOR_LOCK, false));
                    break;
                case REMOTE_DOOR_UNLOCK:
                    showLockedState();
                    EventBus.getDefault().post(new OperationRequest(Operation.Type.REMOTE_DOOR_UNLOCK, false));
                    break;
                case RESET_ALARM:
                    getModel().animatePanel(0);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void submitWithError(final Operation operation, final ServiceError error) {
        super.submitWithError(operation, error);

        // For every error the inner operation is read from the OPERATION parameter, not only for
        // AUTHENTICATE. Its type decides what is restored: unlocked after a failed lock, locked
        // after a failed unlock, and panel index 0 after a failed reset.
        final Operation inner = (Operation) operation.getParameter(Operation.Parameter.OPERATION);
        switch (inner.getType()) {
            case REMOTE_DOOR_LOCK:
                getModel().showError(STATE_UNLOCKED);
                lockState = STATE_UNLOCKED;
                break;
            case REMOTE_DOOR_UNLOCK:
                getModel().showError(STATE_LOCKED);
                lockState = STATE_LOCKED;
                break;
            case RESET_ALARM:
                final OperationView view = getModel();

                view.animatePanel(0);
                break;
            default:
                break;
        }
    }

    public void showVehicleDialogIfNeeded() {
        // A pending lock or unlock is reverted to the previous state
        switch (lockState) {
            // Settled states match no case, and nothing changes. Each revert posts an
            // OperationRequest with the reverted type and false on the default EventBus, as
            // submitWithCallback does.
            case STATE_LOCK_PENDING:
                showUnlockedState();
                EventBus.getDefault().post(new OperationRequest(Operation.Type.REMOTE_DOOR_LOCK, false));
                break;
            case STATE_UNLOCK_PENDING:
                showLockedState();
                EventBus.getDefault().post(new OperationRequest(Operation.Type.REMOTE_DOOR_UNLOCK, false));
                break;
        }
    }

    public void isErrorDisplayDue() {
        // Toggles the lock through performOperation, so the PIN and demo-mode rules there apply. A
        // pending lock counts as locked and a pending unlock counts as unlocked.
        switch (lockState) {
            case STATE_LOCKED:
            case STATE_LOCK_PENDING:
                // Running an unlock operation...
                performOperation(Operation.Type.REMOTE_DOOR_UNLOCK);
                break;
            case STATE_UNLOCKED:
            case STATE_UNLOCK_PENDING:
                // Running a lock operation...
                performOperation(Operation.Type.REMOTE_DOOR_LOCK);
                break;
        }
    }

    public void resetAlarm() {
        // When no request flag is set, a reset always ends in showOperationType instead of a
        // direct send.
        performOperation(Operation.Type.RESET_ALARM);
    }

    public void switchToNextVehicle(boolean lockRequested) {
        // Sets lockRequested. onApiConnected, performOperation and refreshSecurityStatus read it,
        // and it is cleared once a lock starts or fails.
        this.lockRequested = lockRequested;
    }

    public void setUnlockRequested(boolean unlockRequested) {
        // Sets unlockRequested, which the same methods as lockRequested read.
        this.unlockRequested = unlockRequested;
    }

    public void setAlarmResetPending(boolean alarmResetPending) {
        // Sets the flag that suppresses animatePanel(0) during alarming refreshes. Starting or
        // failing a reset clears it again.
        this.alarmResetPending = alarmResetPending;
    }

    public IPreferences getPreferences() {
        return preferences;
    }

    public boolean requestVehicleUpdates(Context context) {
        // Adds health status, vehicle status, position and reverse-geocode requests to one
        // RequestQueueBuilder in that order and returns the result of scheduleRefresh.
        return scheduleRefresh(new RequestQueueBuilder(refresher, context)
                .addRequest(Operation.Type.VEHICLE_HEALTH_STATUS)
                .addRequest(Operation.Type.REMOTE_VEHICLE_STATUS)
                .addRequest(Operation.Type.GET_VEHICLE_POSITION)
                .addRequest(Operation.Type.REVERSE_GEOCODE)
                .build());
    }
}
