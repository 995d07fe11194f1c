/*
 * Turns operation results into door lock or unlock calls on a DoorLockView. Results that are
 * skipped never reach the switch. Operations that are neither lock nor unlock fall through with no
 * view call.
 */
package com.cyvovel.tf2.presenter.doorlock;

import com.prireto.jaguar.api.ApiErrorType;
import com.prireto.jaguar.app.models.Operation;
import com.cyvovel.tf2.events.OperationResult;
import com.cyvovel.tf2.presenter.doorlock.view.DoorLockView;

public class DoorLockPresenter {

    private DoorLockView view;

    public DoorLockPresenter(DoorLockView view) {
        this.view = view;
    }

    public void onEvent(OperationResult event) {
        // Results marked SERVICE_ALREADY_STARTED, or UNAUTHORIZED with no service error attached,
        // are ignored.
        if (event.getApiError().equals(ApiErrorType.SERVICE_ALREADY_STARTED)||(event.getApiError().equals(ApiErrorType.UNAUTHORIZED) && event.getServiceError() == null)) {
            return;
        }
        Operation operation = event.getOperation();
        // An AUTHENTICATE operation carries the real operation in its OPERATION parameter, so the
        // switch checks that inner operation.
        if (operation.is(Operation.Type.AUTHENTICATE)) {
            operation = (Operation) operation.getParameter(Operation.Parameter.OPERATION);
        }
        switch (operation.getType()) {
            case REMOTE_DOOR_LOCK:
                getView().lockDoors();
                break;
            case REMOTE_DOOR_UNLOCK:
                getView().unlockDoors();
                break;

        }
    }

    public DoorLockView getView() {
        return view;
    }

}
