/*
 * Turns a list of vehicle alert statuses into the watch's alert states in one pass, keeping input
 * order. Inactive entries and keys not named in the switch add nothing, and the electric flag
 * suppresses the oil and coolant alerts, so the result can be shorter than the input and is empty
 * for an empty input.
 */
package com.prireto.jaguar.app.wear;

import com.prireto.jaguar.network.model.VehicleAlertStatus;

import java.util.ArrayList;
import java.util.List;

import jlr.sharedlib.model.VehicleAlertState;

import static jlr.sharedlib.model.VehicleAlertState.Component.BRAKE_FLUID;
import static jlr.sharedlib.model.VehicleAlertState.Component.BRAKE_PAD;
import static jlr.sharedlib.model.VehicleAlertState.Component.COOLANT;
import static jlr.sharedlib.model.VehicleAlertState.Component.FUEL_ALERT;
import static jlr.sharedlib.model.VehicleAlertState.Component.OIL_LEVEL;
import static jlr.sharedlib.model.VehicleAlertState.Component.SERVICE_DUE;
import static jlr.sharedlib.model.VehicleAlertState.Component.TYRE_PRESSURE_ALERT;
import static jlr.sharedlib.model.VehicleAlertState.Component.TYRE_PRESSURE_MONITORING_FAILURE;
import static jlr.sharedlib.model.VehicleAlertState.Component.WASHER_FLUID;
import static jlr.sharedlib.model.VehicleAlertState.State.NEEDS_ATTENTION;
import static jlr.sharedlib.model.VehicleAlertState.State.NEEDS_IMMEDIATE_ATTENTION;

public class AlertStateMapper {

    /**
     * Throws so that even reflective construction fails; the class is used only through its static
     * method.
     */
    private AlertStateMapper() {
        throw new AssertionError("No instances.");
    }

    /**
     * Returns a new list on each call; each active, known key adds at most one entry, and equal
     * entries are never merged.
     */
    static List<VehicleAlertState> toAlertStates(final List<VehicleAlertStatus> alerts, final boolean isElectric) {
        final List<VehicleAlertState> vas = new ArrayList<>();
        for (final VehicleAlertStatus alert : alerts) {
            if (alert.isActive()) {
                final String key = alert.getKey();
                final String value = alert.getValue();
                // Most keys map to a fixed component and severity whatever their value; only
                // OIL_LEVEL looks at the value.
                switch (key) {
                    case "BRAKE_PAD_WEAR":
                        vas.add(new VehicleAlertState(BRAKE_PAD, NEEDS_ATTENTION));
                        break;

                    case "BRAKE_FLUID_STATUS":
                        vas.add(new VehicleAlertState(BRAKE_FLUID, NEEDS_IMMEDIATE_ATTENTION));
                        break;

                    // For non-electric vehicles, VERY_LOW gives immediate attention, NORMAL gives
                    // nothing, and any other value gives ordinary attention; electric vehicles
                    // never get an oil entry.
                    case "OIL_LEVEL":
                        if (!isElectric) {
                            if (value.equals("VERY_LOW")) {
                                vas.add(new VehicleAlertState(OIL_LEVEL, NEEDS_IMMEDIATE_ATTENTION));
                            } else if (!"NORMAL".equals(value)) {
                                vas.add(new VehicleAlertState(OIL_LEVEL, NEEDS_ATTENTION));
                            }
                        }
                        break;

                    // All four wheel keys map to the same tyre-pressure entry, so two active
                    // wheels yield two identical entries rather than one.
                    case "TYRE_PRESSURE_FL":
                    case "TYRE_PRESSURE_FR":
                    case "TYRE_PRESSURE_RL":
                    case "TYRE_PRESSURE_RR":
                        vas.add(new VehicleAlertState(TYRE_PRESSURE_ALERT, NEEDS_ATTENTION));
                        break;

                    case "TYRE_PRESS_SENSOR_FAIL":
                        vas.add(new VehicleAlertState(TYRE_PRESSURE_MONITORING_FAILURE, NEEDS_ATTENTION));
                        break;

                    case "FUEL_LEVEL":
                        vas.add(new VehicleAlertState(FUEL_ALERT, NEEDS_ATTENTION));
                        break;

                    // Coolant is always immediate attention, but only for non-electric vehicles.
                    case "COOLANT_LEVEL":
                        if (!isElectric) vas.add(new VehicleAlertState(COOLANT, NEEDS_IMMEDIATE_ATTENTION));
                        break;

                    case "WASHER_FLUID_LEVEL":
                        vas.add(new VehicleAlertState(WASHER_FLUID, NEEDS_ATTENTION));
                        break;

                    case "DIST_TO_SERVICE_KM":
                        vas.add(new VehicleAlertState(SERVICE_DUE, NEEDS_ATTENTION));
                        break;
                }
            }
        }
        return vas;
    }
}
