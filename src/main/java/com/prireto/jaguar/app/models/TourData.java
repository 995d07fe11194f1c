/*
 * Supplies canned vehicle, trip, location and user data. Vehicle status, position, attributes,
 * user data and vehicles are parsed through DatabaseHelper from bundled raw resources or an asset.
 * Trips, the user location and one attribute set are built in code instead. Every method is
 * static, and the private constructor keeps the class from being instantiated. Times are computed
 * from the current clock at call time, so the data moves with the day it is requested.
 */
package com.prireto.jaguar.app.models;

import com.storage.db.DatabaseHelper;
import android.content.Context;
import android.location.Location;

import timber.log.Timber;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.util.DateUtils2;
import com.prireto.jaguar.util.ResourceLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class TourData {

    private TourData() {
    }

    /**
     * Security status states are loaded only after parsing. lastUpdatedTime is then overwritten
     * with a time two minutes before now, so it never keeps the resource's own value.
     */
    public static VehicleStatus getVehicleStatus(Context context) {
        String vehicleStatusJson = ResourceLoader.readRawResource(context, R.raw.vehicle_status);
        Timber.i("the data received is " + vehicleStatusJson);
        VehicleStatus vehicleStatus = DatabaseHelper.create(context, VehicleStatus.class).parse(vehicleStatusJson);
        vehicleStatus.loadSecurityStatusStates();
        vehicleStatus.lastUpdatedTime = DateUtils2.isoTimeTwoMinutesAgo();
        return vehicleStatus;
    }

    public static VehicleAttributes getVehicleAttributes() {
        VehicleAttributes vehicleAttributes = new VehicleAttributes();
        vehicleAttributes.vehicleBrand = "JAGUAR";
        vehicleAttributes.vehicleType = "XJ";
        vehicleAttributes.registrationNumber = "LV12 YNT";
        vehicleAttributes.vin = "2341CG093301CF09A";
        vehicleAttributes.numberOfDoors = 5;
        return vehicleAttributes;
    }

    public static List<Trip> getTrips() {
        // Day offsets 0 to -3 times trip indices 0 to 2 give 4 x 3 = 12 trips, matching the
        // initial capacity; each day's trips are listed latest first.
        List<Trip> trips = new ArrayList<>(12);

        for (int daysOffset = 0; daysOffset >= -3; daysOffset--) {
            Date dateDuringTrip = DateUtils2.dateRolledByDays(daysOffset);
            for (int tripIndex = 0; tripIndex <= 2; tripIndex++) {
                Trip trip = buildTrip(dateDuringTrip, tripIndex);
                trips.add(trip);
            }
        }

        return trips;
    }

    /**
     * Fixed coordinates under the provider name Tour, independent of any real location fix.
     */
    public static Location getUserLocation() {
        Location location = new Location("Tour");
        location.setLatitude(51.52482);
        location.setLongitude(-0.07649);
        return location;
    }

    /**
     * Index 0 runs 14:00 to 14:10 with distance 90.1, and index 1 runs 12:04 to 13:45 with 10.2.
     * Any other index falls to the default, 07:00 to 08:23 with 6.0. Every trip gets the same
     * position.
     */
    private static Trip buildTrip(Date tripDate, int tripIndex) {
        Trip trip = new Trip();

        switch (tripIndex) {
            case 0:
                trip.setStartTime(DateUtils2.withHourAndMinute(tripDate, 14, 0));
                trip.setEndTime(DateUtils2.withHourAndMinute(tripDate, 14, 10));
                trip.setDistance(90.1);
                break;
            case 1:
                trip.setStartTime(DateUtils2.withHourAndMinute(tripDate, 12, 4));
                trip.setEndTime(DateUtils2.withHourAndMinute(tripDate, 13, 45));
                trip.setDistance(10.2);
                break;
            default:
                trip.setStartTime(DateUtils2.withHourAndMinute(tripDate, 7, 0));
                trip.setEndTime(DateUtils2.withHourAndMinute(tripDate, 8, 23));
                trip.setDistance(6.0);
                break;
        }

        trip.setPosition(51.524364, -0.073935);

        return trip;
    }

    public static VehiclePosition getVehiclePosition(Context context) {
        String vehiclePositionJson = ResourceLoader.readRawResource(context, R.raw.vehicle_position);
        return DatabaseHelper.create(context, VehiclePosition.class).parse(vehiclePositionJson);
    }

    /**
     * Parses the asset into a Vehicle.List and returns its vehicles collection directly.
     */
    public static Collection<Vehicle> getUserVehicles(Context context) {
        String userVehiclesJson = ResourceLoader.loadAsset(context, "UserVehicles.json");
        Vehicle.List vehicles = DatabaseHelper.create(context, Vehicle.class).parseAs(userVehiclesJson, Vehicle.List.class);
        return vehicles.vehicles;
    }

    /**
     * Picks the resource by a substring test on the VIN and falls back to the default file. It
     * then overwrites the parsed vin, so the result always carries the caller's VIN.
     */
    public static VehicleAttributes getVehicleAttributesForVin(Context context, String vin) {
        String vehicleAttributesJson;
        if (vin.contains("VIN00000000000002")) {
            vehicleAttributesJson = ResourceLoader.readRawResource(context, R.raw.vehicle_attributes2);
        } else if (vin.contains("VIN00000000000003")) {
            vehicleAttributesJson = ResourceLoader.readRawResource(context, R.raw.vehicle_attributes3);
        } else {
            vehicleAttributesJson = ResourceLoader.readRawResource(context, R.raw.vehicle_attributes);
        }

        VehicleAttributes vehicleAttributes = DatabaseHelper.create(context, VehicleAttributes.class).parse(vehicleAttributesJson);
        vehicleAttributes.vin = vin;
        return vehicleAttributes;
    }

    public static UserData getUserData(Context context) {
        String userDataJson = ResourceLoader.readRawResource(context, R.raw.userid);
        return DatabaseHelper.create(context, UserData.class).parse(userDataJson);
    }
}
