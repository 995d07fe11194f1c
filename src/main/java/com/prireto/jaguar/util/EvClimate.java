package com.prireto.jaguar.util;

import com.cyvovel.tf2.climate.RemoteClimatePresenter2;
import com.cyvovel.tf2.events.ServiceOperation;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.Vehicle;
import com.prireto.jaguar.app.models.VehicleStatus;
import com.prireto.jaguar.app.services.ServiceStorage;

/**
 * Electric climate (preconditioning) state, read from the running services and the vehicle status.
 */
public final class EvClimate {

    private EvClimate() {
    }

    public static boolean isEvClimateStarting() {
        return isPreconditioning("START");
    }

    public static boolean isEvClimateStopping() {
        return isPreconditioning("STOP");
    }

    /**
     * Start and stop are told apart only by the preconditioning parameter of the one
     * PRESERVER_RANGE operation.
     */
    private static boolean isPreconditioning(String param) {
        ServiceOperation operation = ServiceStorage.getInstance().getStatus(Operation.Type.PRESERVER_RANGE);
        // The operation counts only while it is in progress, so a finished start or stop no longer
        // reports as starting or stopping. A null parameter gives false, not an exception.
        return operation != null && operation.isInProgress() && param.equals(RemoteClimatePresenter2.getPreconditioningParam(operation));
    }

    /** Null while the vehicle has not reported its priority setting. */
    public static Boolean getPrioritizeRange(VehicleStatus status) {
        if (status == null || status.getPrioritizeSetting() == VehicleStatus.PrioritySettingState.UNKNOWN) {
            return null;
        }
        return status.isPreserveRang();
    }

    /** Null while the vehicle has not reported its fuel fired heater setting. */
    public static Boolean getFfhEnabled(VehicleStatus status) {
        if (status == null || status.getFFHSetting() == VehicleStatus.FFHSettingState.UNKNOWN) {
            return null;
        }
        return status.getFFHSetting() == VehicleStatus.FFHSettingState.ENABLED;
    }

    /** Whether the operation was sent for the vehicle this status belongs to. */
    public static boolean isOperationApplicable(VehicleStatus status, ServiceOperation operation) {
        Object vehicle = operation.getValue(Operation.Parameter.VEHICLE);
        // False when the operation carries no vehicle or the status has no VIN. Neither the status
        // nor the operation may be null.
        return vehicle instanceof Vehicle && status.vin != null && status.vin.equals(((Vehicle) vehicle).vin);
    }
}
