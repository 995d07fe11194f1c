/*
 * Assembles the watch's vehicle state from the VIN, attributes, status and position, turning range
 * and odometer into display strings in the user's distance unit. Range is the battery range for
 * electric vehicles and the usual range otherwise.
 */
package com.prireto.jaguar.app.wear;

import android.content.res.Resources;
import android.support.annotation.NonNull;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.UserPreferences;
import com.prireto.jaguar.app.models.VehiclePosition;
import com.prireto.jaguar.network.model.DistanceUnit;
import com.prireto.jaguar.network.model.VehicleAttributes;
import com.prireto.jaguar.network.model.VehicleStatus;

import java.util.Date;

import jlr.sharedlib.model.VehicleState;

public class VehicleStateMapper {

    private VehicleStateMapper() {
        throw new AssertionError("No instances.");
    }

    @NonNull
    public static VehicleState buildVehicleState(@NonNull String vin,
                                                 @NonNull VehicleAttributes attributes,
                                                 @NonNull VehicleStatus status,
                                                 @NonNull VehiclePosition position,
                                                 @NonNull Resources resources,
                                                 boolean isElectric) {

        // A "Miles" setting, in any case, reads distances in miles and labels them "Mi"; any other
        // setting reads kilometres and passes the setting itself on as the label.
        final String distFormat = UserPreferences.getDistanceUnitFormat();
        String distanceUnitFormat;
        DistanceUnit distanceUnit;
        if (distFormat.equalsIgnoreCase("Miles")) {
            distanceUnitFormat = "Mi";
            distanceUnit = DistanceUnit.MILE;
        } else {
            distanceUnitFormat = distFormat;
            distanceUnit = DistanceUnit.KILOMETRE;
        }

        // The last-updated instant is converted to a Date through its epoch milliseconds.
        return new VehicleState(vin,
                new Date(status.getLastUpdatedTime().toEpochMilli()),
                attributes.registrationNumber(),
                status.getFuelLevel(),

                isElectric
                ? formatDistance(resources, distFormat, status.getRangeBev(distanceUnit))
                : formatDistance(resources, distFormat, status.getRange(distanceUnit)),

                status.getChargeState(),

                formatDistance(resources, distFormat, status.getOdometer(distanceUnit)),
                distanceUnitFormat,

                position.getLatitude(),
                position.getLongitude());
    }


    /**
     * Only Km and Miles, case-insensitive, are formatted; for any other format the format string
     * itself is returned in place of a distance.
     */
    private static String formatDistance(@NonNull Resources resources, @NonNull String distFormat, double distance) {
        String formattedDistance = distFormat;
        if (distFormat.equalsIgnoreCase("Km")) {
            // Non-negative distances are floored to whole units, so 12.9 gives 12; a negative
            // distance shows as dashes followed by the empty-unit string.
            formattedDistance = distance >= 0 ? resources.getString(R.string.vehicle_status_km, (int) Math.floor(distance)) :
                    String.format("--,--- %s", resources.getString(R.string.vehicle_status_km_empty));

        } else if (distFormat.equalsIgnoreCase("Miles")) {
            formattedDistance = distance >= 0 ? resources.getString(R.string.watch_vehicle_status_miles, (int) Math.floor(distance)) :
                    String.format("--,--- %s", resources.getString(R.string.vehicle_status_miles_empty));
        }
        return formattedDistance;
    }
}
