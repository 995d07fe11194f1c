package com.prireto.jaguar.app.models;

import com.storage.db.EntityList;
import com.storage.db.Model;
import android.content.Context;
import android.location.Location;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prireto.jaguar.util.DataCache;
import com.prireto.jaguar.util.DateUtils2;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

/**
 * One journey of a vehicle, as the server reports it: when and where it started and ended, and
 * what it took. Distances arrive in metres, speeds in km/h, fuel in litres per 100 km and energy in
 * kWh; the getters give the units the screens show.
 */
public class Trip extends Model {

    public long id;
    public String vin;
    /**
     * Starts non-null so the setters and getters work on a trip built in code. A reply without
     * details keeps this empty one.
     */
    public TripDetails tripDetails = new TripDetails();
    public RouteDetails routeDetails;

    /** Chosen on the journeys screen; never sent or stored. */
    @JsonIgnore
    public boolean selected;

    public static class TripDetails {
        public String startTime;
        public String endTime;
        public TripPosition startPosition = new TripPosition();
        public TripPosition endPosition = new TripPosition();
        /**
         * Metres as a whole number. setDistance rounds, and getDistanceInKm divides by 1000.
         */
        public int distance;
        public float averageSpeed;
        public float averageFuelConsumption;
        public float electricalConsumption;
        public float electricalRegeneration;
        public int startOdometer;
        public int endOdometer;
        /** Hybrid vehicles only: metres driven on electric power, and the electric efficiency. */
        public Float evDistance;
        public Double phevEfficiency;
    }

    public static class TripPosition {
        public String address;
        public String city;
        public String country;
        public String postalCode;
        public String region;
        public double latitude;
        public double longitude;
    }

    /**
     * The trips of a reply, newest first once sorted.
     */
    public static class List extends EntityList<Trip> {
        public Trip[] trips = new Trip[0];

        /**
         * The reply's trips carry no vin, so every trip is stamped with the vehicle's. The vehicle
         * must not be null.
         */
        public void setVehicle(final Vehicle vehicle) {
            for (Trip trip : trips) {
                trip.vin = vehicle.vin;
            }
        }

        /**
         * Demo trips keep their times of day but move to the last days, one day further back for
         * each trip, so the demo always shows recent journeys.
         */
        public void setDemoModeTimes() {
            // The index is the number of days back: trip 0 moves to today, trip 2 to two days ago.
            // A trip that ran 08:15 to 08:45 at index 2 becomes 08:15 to 08:45 two days before
            // today. Only hour and minute are taken from the old start; the length is kept in
            // milliseconds.
            for (int i = 0; i < trips.length; i++) {
                final Trip trip = trips[i];
                final Date start = trip.getStartTime();
                final Date end = trip.getEndTime();
                // A skipped trip keeps its old times but still uses up its index, so the next trip
                // is still i days back.
                if (start == null || end == null) continue;
                final long length = end.getTime() - start.getTime();
                final Calendar time = Calendar.getInstance();
                time.setTime(start);
                final Calendar day = Calendar.getInstance();
                day.add(Calendar.DAY_OF_MONTH, -i);
                trip.setStartTime(DateUtils2.withHourAndMinute(day.getTime(), time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE)));
                trip.setEndTime(new Date(trip.getStartTime().getTime() + length));
            }
        }

        public void sort() {
            // Sorts the array in place.
            Arrays.sort(trips, NEWEST_FIRST);
        }
    }

    static final Comparator<Trip> NEWEST_FIRST = new Comparator<Trip>() {
        @Override
        public int compare(Trip lhs, Trip rhs) {
            // The arguments are swapped so that later starts come first. A trip without a start
            // time counts as time 0 and sorts last.
            return Long.compare(time(rhs.getStartTime()), time(lhs.getStartTime()));
        }

        private long time(Date date) {
            return date == null ? 0 : date.getTime();
        }
    };

    /**
     * The trip with the given id among the trips held for the selected vehicle, or null.
     */
    public static Trip get(final Context context, final long id) {
        // Searches only the trips held in DataCache, one by one. Trips that are stored but not
        // loaded are not found.
        final java.util.List<Trip> trips = DataCache.getTrips();
        if (trips != null) {
            for (Trip trip : trips) {
                if (trip.id == id) return trip;
            }
        }
        return null;
    }

    @JsonIgnore
    public Date getStartTime() {
        return parse(tripDetails.startTime);
    }

    @JsonIgnore
    public Date getEndTime() {
        return parse(tripDetails.endTime);
    }

    public void setStartTime(final Date startTime) {
        tripDetails.startTime = DateUtils2.formatIsoDate(startTime);
    }

    public void setEndTime(final Date endTime) {
        tripDetails.endTime = DateUtils2.formatIsoDate(endTime);
    }

    public void setDistance(final double distanceInKm) {
        // Kilometres to metres, rounded: 12.3456 km is stored as 12346.
        tripDetails.distance = (int) Math.round(distanceInKm * 1000);
    }

    /** A trip that starts and ends at the same place. */
    public void setPosition(final double latitude, final double longitude) {
        // Start and end get the same point.
        tripDetails.startPosition.latitude = tripDetails.endPosition.latitude = latitude;
        tripDetails.startPosition.longitude = tripDetails.endPosition.longitude = longitude;
    }

    @JsonIgnore
    public Location getStartLocation() {
        return location(tripDetails.startPosition, getStartTime());
    }

    @JsonIgnore
    public Location getEndLocation() {
        return location(tripDetails.endPosition, getEndTime());
    }

    @JsonIgnore
    public double getDistanceInKm() {
        // 12346 m gives 12.346 km.
        return tripDetails.distance / 1000.0;
    }

    @JsonIgnore
    public double getAverageSpeedInKm() {
        // Returned as stored in km/h; no conversion.
        return tripDetails.averageSpeed;
    }

    @JsonIgnore
    public double getEfficiencyInKm() {
        // Returned as stored in litres per 100 km; no conversion.
        return tripDetails.averageFuelConsumption;
    }

    @JsonIgnore
    public double getEnergyRegeneratedInKWh() {
        return tripDetails.electricalRegeneration;
    }

    /** Kilometres driven per kWh used, or 0 when no energy was used. */
    @JsonIgnore
    public double getAverageEnergeyConsumptionInKmPerKWh() {
        // 12 km on 3 kWh gives 4 km/kWh. The check keeps zero or negative consumption from
        // dividing.
        return tripDetails.electricalConsumption > 0 ? getDistanceInKm() / tripDetails.electricalConsumption : 0;
    }

    @JsonIgnore
    public Double getPHEVEfficiency() {
        return tripDetails.phevEfficiency;
    }

    @JsonIgnore
    public Float getEvDistanceInKm() {
        // Null stays null for vehicles without the value; 2500 m gives 2.5 km.
        return tripDetails.evDistance == null ? null : tripDetails.evDistance / 1000f;
    }

    /** The position as a fix taken at the given time; the journey maps take a fix without a time as no position. */
    private static Location location(final TripPosition position, final Date time) {
        final Location location = new Location("Trip");
        location.setLatitude(position.latitude);
        location.setLongitude(position.longitude);
        // A missing time becomes 0.
        location.setTime(time == null ? 0 : time.getTime());
        return location;
    }

    private static Date parse(final String isoDate) {
        // A missing time gives null, which the callers here treat as "no time".
        return isoDate == null ? null : new Date(DateUtils2.parseTimestamp(isoDate));
    }
}
