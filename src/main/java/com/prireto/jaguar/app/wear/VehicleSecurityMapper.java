/*
 * Reduces lock and alarm status to one of three watch security states.
 */
package com.prireto.jaguar.app.wear;

import android.support.annotation.NonNull;

import com.prireto.jaguar.network.model.SecurityAlarmState;
import com.prireto.jaguar.network.model.VehicleAttributes;
import com.prireto.jaguar.network.model.VehicleStatus;

import jlr.sharedlib.model.VehicleSecurityState;

public class VehicleSecurityMapper {

    private VehicleSecurityMapper() {
        throw new AssertionError("No instances.");
    }

    @NonNull
    static VehicleSecurityState buildSecurityState(@NonNull VehicleAttributes attributes, @NonNull VehicleStatus status) {
        final com.prireto.jaguar.network.model.VehicleOpenState openState = status.getVehicleOpenState();
        // Locked means no lock is reported unlocked for the door count, which isAnyLockUnlocked
        // receives from the attributes.
        final boolean isLocked = !openState.isAnyLockUnlocked(attributes.numberOfDoors());
        final boolean isAlarmed = status.getAlarmState() == SecurityAlarmState.ARMED;
        // An armed alarm only upgrades a locked vehicle; an armed but unlocked vehicle is reported
        // UNLOCKED.
        final VehicleSecurityState vss = isLocked && isAlarmed
                ? VehicleSecurityState.LOCKED_AND_ALARMED
                : isLocked ? VehicleSecurityState.LOCKED : VehicleSecurityState.UNLOCKED;
        return vss;
    }
}
