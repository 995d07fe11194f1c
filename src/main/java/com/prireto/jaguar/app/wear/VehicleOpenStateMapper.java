/*
 * Builds the watch's open state by copying door, window, bonnet and boot flags from the vehicle
 * status. The sunroof, convertible roof and rear door flags are masked with what the attributes
 * say the body has, so a part the body lacks is always reported closed. The two roof checks are
 * public for use elsewhere.
 */
package com.prireto.jaguar.app.wear;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.prireto.jaguar.network.model.VehicleAttributes;
import com.prireto.jaguar.network.model.VehicleStatus;

import jlr.sharedlib.model.VehicleOpenState;

public class VehicleOpenStateMapper {

    private VehicleOpenStateMapper() {
        throw new AssertionError("No instances.");
    }

    /**
     * Case-insensitive; a null roof type is not a sunroof.
     */
    public static boolean isSunroof(@Nullable String roofType) {
        return roofType != null && roofType.equalsIgnoreCase("SUNROOF");
    }

    /**
     * Both CABRIOLET and OPENABLE count as convertible, ignoring case; null gives false.
     */
    public static boolean isConvertibleRoof(@Nullable String roofType) {
        return roofType != null && (roofType.equalsIgnoreCase("CABRIOLET") || roofType.equalsIgnoreCase("OPENABLE"));
    }

    private static boolean hasRearDoors(@NonNull VehicleAttributes attributes) {
        // More than 3 doors means there are rear doors
        return attributes.numberOfDoors() > 3;
    }

    /**
     * Example: with numberOfDoors 3 and the status reporting the rear left door open, rearLeftDoor
     * is still false, while numberDoors 3 is passed through for the watch.
     */
    @NonNull
    static VehicleOpenState buildOpenState(@NonNull VehicleAttributes attributes, @NonNull VehicleStatus status) {
        final com.prireto.jaguar.network.model.VehicleOpenState openState = status.getVehicleOpenState();
        final boolean bonnet = openState.isBonnetOpen();
        final boolean boot = openState.isBootOpen();
        final boolean sunroof = isSunroof(attributes.roofType()) && openState.isSunroofOpen();
        final boolean convertible = isConvertibleRoof(attributes.roofType()) && openState.isRoofOpen();
        final boolean frontLeftDoor = openState.isFrontLeftDoorOpen();
        final boolean frontRightDoor = openState.isFrontRightDoorOpen();
        final boolean rearLeftDoor = hasRearDoors(attributes) && openState.isRearLeftDoorOpen();
        final boolean rearRightDoor = hasRearDoors(attributes) && openState.isRearRightDoorOpen();
        final boolean frontLeftWindow = openState.isFrontLeftWindowOpen();
        final boolean frontRightWindow = openState.isFrontRightWindowOpen();
        // Rear windows are not masked by the door count, so they are reported as the status gives
        // them.
        final boolean rearLeftWindow = openState.isRearLeftWindowOpen();
        final boolean rearRightWindow = openState.isRearRightWindowOpen();
        final int numberDoors = attributes.numberOfDoors();
        return new VehicleOpenState(bonnet, boot, sunroof, convertible,
                                    frontLeftDoor, frontRightDoor,
                                    rearLeftDoor, rearRightDoor,
                                    frontLeftWindow, frontRightWindow,
                                    rearLeftWindow, rearRightWindow,
                                    numberDoors);
    }
}
