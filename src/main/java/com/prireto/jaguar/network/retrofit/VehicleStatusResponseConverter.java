/*
 * Converts a VehicleStatusResponse into a VehicleStatus by reading its list of key/value status
 * flags. convert hands the same flag list to one static helper per field. Single-value helpers
 * look up their key through getStatusFlag, which returns the first flag whose key matches or null.
 * When the flag is missing they fall back to -1, 0, false, UNKNOWN or 30. The door, window and
 * seat helpers instead walk the whole list once and send each key to a builder setter, so a
 * repeated key there keeps its last value while getStatusFlag keeps the first. Numbers are parsed
 * straight from the value strings, so an unparsable value throws out of convert.
 */
package com.prireto.jaguar.network.retrofit;

import com.prireto.jaguar.network.model.PositionState;
import com.prireto.jaguar.network.model.RemoteSeatFoldInhibitionState;
import com.prireto.jaguar.network.model.RemoteSeatFoldPositionState;
import com.prireto.jaguar.network.model.SeatState;
import com.prireto.jaguar.network.model.SecurityAlarmState;
import com.prireto.jaguar.network.model.SecurityLockState;
import com.prireto.jaguar.network.model.VehicleOpenState;
import com.prireto.jaguar.network.model.VehicleStatus;
import com.prireto.jaguar.network.model.VehicleStatusFlag;
import com.prireto.jaguar.network.model.VehicleStatusResponse;

import java.util.List;

final class VehicleStatusResponseConverter {

    /**
     * Values compared with flag contents only in isRemoteClimateRunning: ENGINE_ON_REMOTE_START
     * against the VEHICLE_STATE_TYPE flag, the other three against
     * CLIMATE_STATUS_OPERATING_STATUS, all case-sensitively.
     */
    private static final String ENGINE_ON_REMOTE_START = "ENGINE_ON_REMOTE_START";
    private static final String ENGINE_HEATING = "ENGINE_HEATING";
    private static final String VENTING = "VENTING";
    private static final String HEATING = "HEATING";

    /**
     * Keys read through getStatusFlag, so each one takes the first flag whose key equals the
     * string exactly, case included.
     */
    private static final String FUEL_LEVEL_PERC = "FUEL_LEVEL_PERC";
    private static final String THEFT_ALARM_STATUS = "THEFT_ALARM_STATUS";
    private static final String DISTANCE_TO_EMPTY_FUEL = "DISTANCE_TO_EMPTY_FUEL";
    private static final String EV_RANGE_ON_BATTERY_KM = "EV_RANGE_ON_BATTERY_KM";
    private static final String ODOMETER = "ODOMETER";
    private static final String ODOMETER_METER = "ODOMETER_METER";
    private static final String ODOMETER_METER_RESOLUTION = "ODOMETER_METER_RESOLUTION";
    private static final String ODOMETER_MILES = "ODOMETER_MILES";
    private static final String ODOMETER_MILES_RESOLUTION = "ODOMETER_MILES_RESOLUTION";
    private static final String ODOMETER_DECI_MILES = "ODOMETER_DECI_MILES";
    private static final String ODOMETER_DECI_MILES_RESOLUTION = "ODOMETER_DECI_MILES_RESOLUTION";
    private static final String EV_STATE_OF_CHARGE = "EV_STATE_OF_CHARGE";
    private static final String TRANSPORT_MODE = "TRANSPORT_MODE";
    private static final String SERVICE_MODE = "SERVICE_MODE";
    /**
     * Compared with equalsIgnoreCase, so "true" and "True" also count as set; any other value,
     * such as "1" or "yes", reads as false.
     */
    private static final String TRUE = "TRUE";

    // Vehicle Open Status Constants
    private static final String DOOR_FRONT_LEFT_LOCK_STATUS = "DOOR_FRONT_LEFT_LOCK_STATUS";
    private static final String DOOR_FRONT_RIGHT_LOCK_STATUS = "DOOR_FRONT_RIGHT_LOCK_STATUS";
    private static final String DOOR_REAR_LEFT_LOCK_STATUS = "DOOR_REAR_LEFT_LOCK_STATUS";
    private static final String DOOR_REAR_RIGHT_LOCK_STATUS = "DOOR_REAR_RIGHT_LOCK_STATUS";
    private static final String DOOR_BOOT_LOCK_STATUS = "DOOR_BOOT_LOCK_STATUS";
    private static final String WINDOW_FRONT_LEFT_STATUS = "WINDOW_FRONT_LEFT_STATUS";
    private static final String WINDOW_FRONT_RIGHT_STATUS = "WINDOW_FRONT_RIGHT_STATUS";
    private static final String WINDOW_REAR_LEFT_STATUS = "WINDOW_REAR_LEFT_STATUS";
    private static final String WINDOW_REAR_RIGHT_STATUS = "WINDOW_REAR_RIGHT_STATUS";
    private static final String IS_SUNROOF_OPEN = "IS_SUNROOF_OPEN";
    private static final String IS_CAB_OPEN = "IS_CAB_OPEN";

    /**
     * Position keys handled in getVehicleOpenState's switch; DOOR_ENGINE_HOOD_POSITION feeds
     * setBonnetPosition.
     */
    private static final String DOOR_FRONT_LEFT_POSITION = "DOOR_FRONT_LEFT_POSITION";
    private static final String DOOR_FRONT_RIGHT_POSITION = "DOOR_FRONT_RIGHT_POSITION";
    private static final String DOOR_REAR_LEFT_POSITION = "DOOR_REAR_LEFT_POSITION";
    private static final String DOOR_REAR_RIGHT_POSITION = "DOOR_REAR_RIGHT_POSITION";
    private static final String DOOR_ENGINE_HOOD_POSITION = "DOOR_ENGINE_HOOD_POSITION";
    private static final String DOOR_BOOT_POSITION = "DOOR_BOOT_POSITION";

    // Seat Status Constants
    private static final String DRV_SEAT_SECOND_ROW_STATUS = "DRV_SEAT_SECOND_ROW_STATUS";
    private static final String DRV_SEAT_THIRD_ROW_STATUS = "DRV_SEAT_THIRD_ROW_STATUS";
    private static final String PAS_SEAT_FIRST_ROW_STATUS = "PAS_SEAT_FIRST_ROW_STATUS";
    private static final String PAS_SEAT_SECOND_ROW_STATUS = "PAS_SEAT_SECOND_ROW_STATUS";
    private static final String PAS_SEAT_THIRD_ROW_STATUS = "PAS_SEAT_THIRD_ROW_STATUS";

    /**
     * Inhibition keys sit beside the status keys above for the same seats; both sets are read only
     * by getSeatState's switch.
     */
    private static final String DRV_SEAT_SECOND_ROW_INHIBITION = "DRV_SEAT_SECOND_ROW_INHIBITION";
    private static final String DRV_SEAT_THIRD_ROW_INHIBITION = "DRV_SEAT_THIRD_ROW_INHIBITION";
    private static final String PAS_SEAT_FIRST_ROW_INHIBITION = "PAS_SEAT_FIRST_ROW_INHIBITION";
    private static final String PAS_SEAT_SECOND_ROW_INHIBITION = "PAS_SEAT_SECOND_ROW_INHIBITION";
    private static final String PAS_SEAT_THIRD_ROW_INHIBITION = "PAS_SEAT_THIRD_ROW_INHIBITION";

    /**
     * The operating-status value is tested against three strings in isRemoteClimateRunning, and
     * the remaining-runtime value is parsed as an int by getClimateRemainingRuntimeInMinutes.
     */
    private static final String CLIMATE_STATUS_OPERATING_STATUS = "CLIMATE_STATUS_OPERATING_STATUS";
    private static final String CLIMATE_STATUS_REMAINING_RUNTIME = "CLIMATE_STATUS_REMAINING_RUNTIME";

    /**
     * Key whose value hasVehicleStateType compares with ENGINE_ON_REMOTE_START.
     */
    private static final String VEHICLE_STATE_TYPE = "VEHICLE_STATE_TYPE";

    /**
     * Fallback returned by getClimateRemainingRuntimeInMinutes when the runtime flag is absent,
     * whether or not climate is reported as running.
     */
    private static final int ENGINE_RUNTIME = 30;

    /**
     * Arguments are positional and must follow the VehicleStatus constructor's parameter order.
     * Neighbouring values of the same type, such as an odometer reading and its resolution
     * boolean, or the two int ranges, would still compile if swapped. The last-updated time and
     * the alerts pass through unchanged. getVehicleStatusFlags() is called once per argument, and
     * each helper scans the list again.
     */
    static VehicleStatus convert(VehicleStatusResponse vehicleStatusResponse) {

        return new VehicleStatus(getVehicleOpenState(vehicleStatusResponse.getVehicleStatusFlags()),
                getSeatState(vehicleStatusResponse.getVehicleStatusFlags()),
                vehicleStatusResponse.getLastUpdatedTime(),
                getOdometer(vehicleStatusResponse.getVehicleStatusFlags()),
                getOdometerMeters(vehicleStatusResponse.getVehicleStatusFlags()),
                getOdometerMetersResponse(vehicleStatusResponse.getVehicleStatusFlags()),
                getOdometerMiles(vehicleStatusResponse.getVehicleStatusFlags()),
                getOdometerMilesResponse(vehicleStatusResponse.getVehicleStatusFlags()),
                getOdometerDeciMiles(vehicleStatusResponse.getVehicleStatusFlags()),
                getOdometerDeciMilesResponse(vehicleStatusResponse.getVehicleStatusFlags()),
                getRange(vehicleStatusResponse.getVehicleStatusFlags()),
                getRangeBevKm(vehicleStatusResponse.getVehicleStatusFlags()),
                getChargeState(vehicleStatusResponse.getVehicleStatusFlags()),
                getFuelLevel(vehicleStatusResponse.getVehicleStatusFlags()),
                isInServiceMode(vehicleStatusResponse.getVehicleStatusFlags()),
                isInTransportMode(vehicleStatusResponse.getVehicleStatusFlags()),
                getAlarmState(vehicleStatusResponse.getVehicleStatusFlags()),
                vehicleStatusResponse.getVehicleAlerts(),
                isRemoteClimateRunning(vehicleStatusResponse.getVehicleStatusFlags()),
                getClimateRemainingRuntimeInMinutes(vehicleStatusResponse.getVehicleStatusFlags()));
    }

    /**
     * Checks are OR-ed left to right and stop at the first match. A remote engine start state, or
     * a climate status of ENGINE_HEATING, VENTING or HEATING, gives true. A null list or absent
     * flags give false.
     */
    private static boolean isRemoteClimateRunning(final List<VehicleStatusFlag> vehicleStatusFlags) {

        return hasVehicleStateType(ENGINE_ON_REMOTE_START, vehicleStatusFlags) ||
                isStateValueEqualTo(CLIMATE_STATUS_OPERATING_STATUS, ENGINE_HEATING, vehicleStatusFlags) ||
                isStateValueEqualTo(CLIMATE_STATUS_OPERATING_STATUS, VENTING, vehicleStatusFlags) ||
                isStateValueEqualTo(CLIMATE_STATUS_OPERATING_STATUS, HEATING, vehicleStatusFlags);
    }

    /**
     * Finds the first flag with key climateStatusOperatingStatus and compares its value with
     * engineHeating case-sensitively; an absent flag gives false.
     */
    private static boolean isStateValueEqualTo(final String climateStatusOperatingStatus, final String engineHeating, final List<VehicleStatusFlag> vehicleStatusFlags) {
        VehicleStatusFlag flag = getStatusFlag(climateStatusOperatingStatus, vehicleStatusFlags);
        return flag != null && flag.getValue().equals(engineHeating);
    }

    /**
     * Same test as isStateValueEqualTo with the key fixed to VEHICLE_STATE_TYPE; e.g. a
     * VEHICLE_STATE_TYPE value of "ENGINE_ON_REMOTE_START" gives true.
     */
    private static boolean hasVehicleStateType(final String state, final List<VehicleStatusFlag> vehicleStatusFlags) {
        VehicleStatusFlag flag = getStatusFlag(VEHICLE_STATE_TYPE, vehicleStatusFlags);
        return flag != null && flag.getValue().equals(state);
    }

    /**
     * A value of "12" returns 12 and a missing flag returns ENGINE_RUNTIME (30). A non-numeric
     * value makes Integer.parseInt throw NumberFormatException.
     */
    private static int getClimateRemainingRuntimeInMinutes(final List<VehicleStatusFlag> vehicleStatusFlags) {
        VehicleStatusFlag climRunTime = getStatusFlag(CLIMATE_STATUS_REMAINING_RUNTIME, vehicleStatusFlags);
        return climRunTime != null ? Integer.parseInt(climRunTime.getValue()) : ENGINE_RUNTIME;
    }

    /**
     * Starts from the builder's defaults and applies recognised keys in list order. Unrecognised
     * keys fall through the switch untouched, and a repeated key overwrites the earlier value. A
     * null list builds a state with nothing set.
     */
    private static VehicleOpenState getVehicleOpenState(final List<VehicleStatusFlag> statuses) {
        final VehicleOpenState.Builder builder = new VehicleOpenState.Builder();

        if (statuses != null) {
            for (VehicleStatusFlag flag : statuses) {
                // A String switch compares with equals, so keys must match exactly in case, and a
                // flag with a null key throws NullPointerException here.
                switch (flag.getKey()) {
                    case DOOR_FRONT_LEFT_LOCK_STATUS:
                        builder.setFrontLeftDoorLock(SecurityLockState.fromString(flag.getValue()));
                        break;
                    case DOOR_FRONT_RIGHT_LOCK_STATUS:
                        builder.setFrontRightDoorLock(SecurityLockState.fromString(flag.getValue()));
                        break;
                    case DOOR_REAR_LEFT_LOCK_STATUS:
                        builder.setRearLeftDoorLock(SecurityLockState.fromString(flag.getValue()));
                        break;
                    case DOOR_REAR_RIGHT_LOCK_STATUS:
                        builder.setRearRightDoorLock(SecurityLockState.fromString(flag.getValue()));
                        break;
                    case DOOR_BOOT_LOCK_STATUS:
                        builder.setBootLock(SecurityLockState.fromString(flag.getValue()));
                        break;
                    case WINDOW_FRONT_LEFT_STATUS:
                        builder.setFrontLeftWindowPosition(PositionState.fromString(flag.getValue()));
                        break;
                    case WINDOW_FRONT_RIGHT_STATUS:
                        builder.setFrontRightWindowPosition(PositionState.fromString(flag.getValue()));
                        break;
                    case WINDOW_REAR_LEFT_STATUS:
                        builder.setRearLeftWindowPosition(PositionState.fromString(flag.getValue()));
                        break;
                    case WINDOW_REAR_RIGHT_STATUS:
                        builder.setRearRightWindowPosition(PositionState.fromString(flag.getValue()));
                        break;
                    case IS_SUNROOF_OPEN:
                        // Sunroof and cab flags carry booleans, not position names, so they map
                        // directly: "true" in any case gives OPEN, and anything else gives CLOSED.
                        builder.setSunroofPosition(flag.getValue().equalsIgnoreCase("true") ? PositionState.OPEN : PositionState.CLOSED);
                        break;
                    case IS_CAB_OPEN:
                        builder.setRoofPosition(flag.getValue().equalsIgnoreCase("true") ? PositionState.OPEN : PositionState.CLOSED);
                        break;
                    case DOOR_FRONT_LEFT_POSITION:
                        builder.setFrontLeftDoorPosition(PositionState.fromString(flag.getValue()));
                        break;
                    case DOOR_FRONT_RIGHT_POSITION:
                        builder.setFrontRightDoorPosition(PositionState.fromString(flag.getValue()));
                        break;
                    case DOOR_REAR_LEFT_POSITION:
                        builder.setRearLeftDoorPosition(PositionState.fromString(flag.getValue()));
                        break;
                    case DOOR_REAR_RIGHT_POSITION:
                        builder.setRearRightDoorPosition(PositionState.fromString(flag.getValue()));
                        break;
                    case DOOR_BOOT_POSITION:
                        builder.setBootPosition(PositionState.fromString(flag.getValue()));
                        break;
                    case DOOR_ENGINE_HOOD_POSITION:
                        builder.setBonnetPosition(PositionState.fromString(flag.getValue()));
                        break;
                }
            }
        }

        return builder.build();
    }

    /**
     * Same single pass with the last value winning as getVehicleOpenState. Status keys go to
     * fold-position setters and inhibition keys to inhibition setters; unmatched keys are ignored.
     */
    private static SeatState getSeatState(final List<VehicleStatusFlag> statuses) {

        final SeatState.Builder builder = new SeatState.Builder();
        if (statuses != null) {
            for (VehicleStatusFlag flag : statuses) {
                switch (flag.getKey()) {
                    case DRV_SEAT_SECOND_ROW_STATUS:
                        builder.setDriverSeatSecondRowState(RemoteSeatFoldPositionState.fromString(flag.getValue()));
                        break;
                    case DRV_SEAT_THIRD_ROW_STATUS:
                        builder.setDriverSeatThirdRowState(RemoteSeatFoldPositionState.fromString(flag.getValue()));
                        break;
                    case PAS_SEAT_THIRD_ROW_STATUS:
                        builder.setPassSeatThirdRowState(RemoteSeatFoldPositionState.fromString(flag.getValue()));
                        break;
                    case PAS_SEAT_SECOND_ROW_STATUS:
                        builder.setPassSeatSecondRowState(RemoteSeatFoldPositionState.fromString(flag.getValue()));
                        break;
                    case PAS_SEAT_FIRST_ROW_STATUS:
                        builder.setPassSeatFirstRowState(RemoteSeatFoldPositionState.fromString(flag.getValue()));
                        break;

                    case DRV_SEAT_SECOND_ROW_INHIBITION:
                        builder.setDriverSeatSecondRowInhibitionState(RemoteSeatFoldInhibitionState.fromString(flag.getValue()));
                        break;

                    case DRV_SEAT_THIRD_ROW_INHIBITION:
                        builder.setDriverSeatThirdRowInhibitionState(RemoteSeatFoldInhibitionState.fromString(flag.getValue()));
                        break;

                    case PAS_SEAT_THIRD_ROW_INHIBITION:
                        builder.setPassSeatThirdRowInhibitionState(RemoteSeatFoldInhibitionState.fromString(flag.getValue()));
                        break;

                    case PAS_SEAT_SECOND_ROW_INHIBITION:
                        builder.setPassSeatSecondRowInhibitionState(RemoteSeatFoldInhibitionState.fromString(flag.getValue()));
                        break;

                    case PAS_SEAT_FIRST_ROW_INHIBITION:
                        builder.setPassSeatFirstRowInhibitionState(RemoteSeatFoldInhibitionState.fromString(flag.getValue()));
                        break;
                }
            }
        }

        return builder.build();
    }

    /**
     * Returns -1 as the sentinel when the ODOMETER flag is absent, otherwise the value parsed as
     * an int, e.g. "45210" gives 45210.
     */
    private static int getOdometer(final List<VehicleStatusFlag> vehicleStatusFlags) {
        int value = -1;

        VehicleStatusFlag odometer = getStatusFlag(ODOMETER, vehicleStatusFlags);
        if (odometer != null) {
            value = Integer.valueOf(odometer.getValue());
        }
        return value;
    }

    /**
     * Same -1 sentinel and parsing as getOdometer, keyed on ODOMETER_METER.
     */
    private static int getOdometerMeters(final List<VehicleStatusFlag> vehicleStatusFlags) {
        int value = -1;

        VehicleStatusFlag odometer = getStatusFlag(ODOMETER_METER, vehicleStatusFlags);
        if (odometer != null) {
            value = Integer.valueOf(odometer.getValue());
        }
        return value;
    }

    /**
     * Absent flag and "false" both give false, so callers cannot tell a missing resolution flag
     * from a negative one.
     */
    private static boolean getOdometerMetersResponse(final List<VehicleStatusFlag> vehicleStatusFlags) {
        boolean response = false;

        VehicleStatusFlag odometerMetersRsp = getStatusFlag(ODOMETER_METER_RESOLUTION, vehicleStatusFlags);
        if (odometerMetersRsp != null) {
            response = odometerMetersRsp.getValue().equalsIgnoreCase(TRUE);
        }
        return response;
    }

    /**
     * Same -1 sentinel and int parsing as getOdometer, keyed on ODOMETER_MILES.
     */
    private static int getOdometerMiles(final List<VehicleStatusFlag> vehicleStatusFlags) {
        int value = -1;

        VehicleStatusFlag odometer = getStatusFlag(ODOMETER_MILES, vehicleStatusFlags);
        if (odometer != null) {
            value = Integer.valueOf(odometer.getValue());
        }
        return value;
    }

    /**
     * Boolean read of ODOMETER_MILES_RESOLUTION; only a case-insensitive "TRUE" gives true.
     */
    private static boolean getOdometerMilesResponse(final List<VehicleStatusFlag> vehicleStatusFlags) {
        boolean response = false;

        VehicleStatusFlag odometerMilesRsp = getStatusFlag(ODOMETER_MILES_RESOLUTION, vehicleStatusFlags);
        if (odometerMilesRsp != null) {
            response = odometerMilesRsp.getValue().equalsIgnoreCase(TRUE);
        }
        return response;
    }

    /**
     * Same -1 sentinel and int parsing as getOdometer, keyed on ODOMETER_DECI_MILES.
     */
    private static int getOdometerDeciMiles(final List<VehicleStatusFlag> vehicleStatusFlags) {
        int value = -1;

        VehicleStatusFlag odometer = getStatusFlag(ODOMETER_DECI_MILES, vehicleStatusFlags);
        if (odometer != null) {
            value = Integer.valueOf(odometer.getValue());
        }
        return value;
    }

    /**
     * Boolean read of ODOMETER_DECI_MILES_RESOLUTION, false when absent.
     */
    private static boolean getOdometerDeciMilesResponse(final List<VehicleStatusFlag> vehicleStatusFlags) {
        boolean response = false;

        VehicleStatusFlag odometerDeciMilesRsp = getStatusFlag(ODOMETER_DECI_MILES_RESOLUTION, vehicleStatusFlags);
        if (odometerDeciMilesRsp != null) {
            response = odometerDeciMilesRsp.getValue().equalsIgnoreCase(TRUE);
        }
        return response;
    }

    /**
     * -1 when DISTANCE_TO_EMPTY_FUEL is absent. A decimal value such as "12.5" is not accepted by
     * Integer.valueOf and throws.
     */
    private static int getRange(final List<VehicleStatusFlag> vehicleStatusFlags) {

        VehicleStatusFlag rangeFlag = getStatusFlag(DISTANCE_TO_EMPTY_FUEL, vehicleStatusFlags);
        return rangeFlag != null ? Integer.valueOf(rangeFlag.getValue()) : -1;
    }

    /**
     * Same -1 fallback and integer-only parsing as getRange, keyed on EV_RANGE_ON_BATTERY_KM.
     */
    private static int getRangeBevKm(final List<VehicleStatusFlag> vehicleStatusFlags) {

        VehicleStatusFlag rangeFlag = getStatusFlag(EV_RANGE_ON_BATTERY_KM, vehicleStatusFlags);
        return rangeFlag != null ? Integer.valueOf(rangeFlag.getValue()) : -1;
    }

    /**
     * Turns the percentage into a fraction: "75" becomes 0.75f. An absent flag gives 0.0f, the
     * same as a reading of "0".
     */
    private static float getFuelLevel(final List<VehicleStatusFlag> vehicleStatusFlags) {
        float fuelLevel = 0.0f;

        VehicleStatusFlag fuelflag = getStatusFlag(FUEL_LEVEL_PERC, vehicleStatusFlags);
        if (fuelflag != null) {
            fuelLevel = Float.valueOf(fuelflag.getValue()) / 100;
        }
        return fuelLevel;
    }

    /**
     * Same scaling as getFuelLevel applied to EV_STATE_OF_CHARGE, e.g. "40.5" becomes 0.405f, with
     * 0.0f when absent.
     */
    private static float getChargeState(final List<VehicleStatusFlag> vehicleStatusFlags) {
        float fuelLevel = 0.0f;

        VehicleStatusFlag fuelflag = getStatusFlag(EV_STATE_OF_CHARGE, vehicleStatusFlags);
        if (fuelflag != null) {
            fuelLevel = Float.valueOf(fuelflag.getValue()) / 100;
        }
        return fuelLevel;
    }

    /**
     * false when SERVICE_MODE is absent; only a case-insensitive "TRUE" value sets it.
     */
    private static boolean isInServiceMode(final List<VehicleStatusFlag> vehicleStatusFlags) {
        boolean inServiceMode = false;

        VehicleStatusFlag serviceModeFlag = getStatusFlag(SERVICE_MODE, vehicleStatusFlags);
        if (serviceModeFlag != null) {
            inServiceMode = serviceModeFlag.getValue().equalsIgnoreCase(TRUE);
        }
        return inServiceMode;
    }

    /**
     * Same boolean rule as isInServiceMode, keyed on TRANSPORT_MODE.
     */
    private static boolean isInTransportMode(final List<VehicleStatusFlag> vehicleStatusFlags) {
        boolean inTransportMode = false;

        VehicleStatusFlag transportModeFlag = getStatusFlag(TRANSPORT_MODE, vehicleStatusFlags);
        if (transportModeFlag != null) {
            inTransportMode = transportModeFlag.getValue().equalsIgnoreCase(TRUE);
        }
        return inTransportMode;
    }

    /**
     * UNKNOWN when THEFT_ALARM_STATUS is absent; otherwise whatever SecurityAlarmState.fromString
     * returns for the value.
     */
    private static SecurityAlarmState getAlarmState(final List<VehicleStatusFlag> vehicleStatusFlags) {
        SecurityAlarmState securityState = SecurityAlarmState.UNKNOWN;

        VehicleStatusFlag alarmStateFlag = getStatusFlag(THEFT_ALARM_STATUS, vehicleStatusFlags);
        if (alarmStateFlag != null) {
            securityState = SecurityAlarmState.fromString(alarmStateFlag.getValue());
        }
        return securityState;
    }

    /**
     * Linear scan that returns the first flag whose key equals key exactly, or null when the list
     * is null or nothing matches. Every single-value getter relies on this null to choose its
     * default.
     */
    private static VehicleStatusFlag getStatusFlag(final String key, final List<VehicleStatusFlag> vehicleStatusFlags) {

        if (vehicleStatusFlags != null) {
            for (VehicleStatusFlag statusFlag : vehicleStatusFlags) {
                if (statusFlag.getKey().equals(key)) {
                    return statusFlag;
                }
            }
        }
        return null;
    }
}
