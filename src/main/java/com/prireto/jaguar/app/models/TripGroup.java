/*
 * Builds the headings of the journeys list from a trip list ordered newest first, and caches the
 * result in two static lists, one for the vehicle's trips and one for the tour's sample trips.
 * loadAll decides where the trips come from, refreshing DataCache from the stored TripsRaw reply
 * when needed, then hands them to generateGroups. generateGroups walks the list once, appending
 * each trip to the current group or opening a new one. Every cache access goes through static
 * synchronized methods, so callers share one lock on the class.
 */
package com.prireto.jaguar.app.models;

import com.storage.db.DatabaseHelper;
import android.content.Context;

import com.prireto.jaguar.util.DataCache;
import com.prireto.jaguar.util.DateUtils2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A heading of the journeys list. Each of the last seven days is a group of its own that lists
 * its trips; older trips are grouped by month, and such a group lists its days.
 */
public class TripGroup {
    private static final int DAYS_IN_WEEK = 7;

    /**
     * Not tied to a vin: loadAll resets it when it loads a stored reply, cleanGroupsCache resets
     * it otherwise, and while it is set loadAll returns the same list object.
     */
    private static ArrayList<TripGroup> groupsCache;
    private static ArrayList<TripGroup> tourGroupsCache;

    private final Date startDate;
    private final boolean inLastWeek;
    private final List<Trip> trips = new ArrayList<>();
    private final List<TripDay> days = new ArrayList<>();

    private TripGroup(final Date startDate, final boolean inLastWeek) {
        this.startDate = startDate;
        this.inLastWeek = inLastWeek;
    }

    /**
     * The groups of the vehicle's trips. The trips held in memory are used when they are the
     * vehicle's; otherwise the last stored reply is read. In demo mode only the trips in memory
     * count.
     */
    public static synchronized ArrayList<TripGroup> loadAll(final Context context, final Vehicle vehicle, final boolean demoMode) {
        if (vehicle == null) {
            return new ArrayList<>();
        }
        // The store is read when memory has no trips or holds another vehicle's. If nothing is
        // stored but DataCache already names this vin, the code falls through and groups whatever
        // DataCache holds, which for a null list is an empty one.
        if (!demoMode && (DataCache.getTrips() == null || !vehicle.vin.equals(DataCache.getVin()))) {
            final DatabaseHelper<TripsRaw> db = DatabaseHelper.create(context, TripsRaw.class);
            final TripsRaw raw = DataCache.findFirst(db, "vin = ?", new String[]{vehicle.vin});
            if (raw != null) {
                final Trip.List list = DatabaseHelper.create(context, Trip.class).parseAs(raw.json, Trip.List.class);
                list.setVehicle(vehicle);
                // Sorting here keeps the newest-first order that generateGroups relies on.
                list.sort();
                DataCache.setTripsArray(list.trips, vehicle.vin);
                groupsCache = null;
            } else if (!vehicle.vin.equals(DataCache.getVin())) {
                return new ArrayList<>();
            }
        }
        if (groupsCache == null) {
            groupsCache = generateGroups(DataCache.getTrips());
        }
        return groupsCache;
    }

    public static ArrayList<TripGroup> generateGroups(final List<Trip> trips) {
        final ArrayList<TripGroup> groups = new ArrayList<>();
        if (trips == null) {
            return groups;
        }
        final Calendar weekStart = Calendar.getInstance();
        // Adding 1 - 7 = -6 days: run on the 10th, lastWeek is the start of the 4th, so today and
        // the six days before it give the day groups.
        weekStart.add(Calendar.DAY_OF_MONTH, 1 - DAYS_IN_WEEK);
        final Date lastWeek = DateUtils2.startOfDay(weekStart);

        TripGroup group = null;
        for (Trip trip : trips) {
            final Date start = trip.getStartTime();
            if (start == null) continue;
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(start);
            if (!start.before(lastWeek)) {
                final Date day = DateUtils2.startOfDay(calendar);
                // Only the previous group is compared, so same-day trips share a heading only when
                // they are adjacent; an unsorted list gives repeated headings.
                if (group == null || !group.inLastWeek || !group.startDate.equals(day)) {
                    group = new TripGroup(day, true);
                    groups.add(group);
                }
            } else {
                final Date day = DateUtils2.startOfDay(calendar);
                final Date month = DateUtils2.startOfMonth(calendar);
                // Example: trips on 20 and 18 March, both older than a week, open one month group
                // holding two TripDays; a following trip from February opens another.
                if (group == null || group.inLastWeek || !group.startDate.equals(month)) {
                    group = new TripGroup(month, false);
                    groups.add(group);
                }
                if (group.days.isEmpty() || !group.days.get(group.days.size() - 1).getDate().equals(day)) {
                    group.days.add(new TripDay(day));
                }
                group.days.get(group.days.size() - 1).getTrips().add(trip);
            }
            // Every trip lands in trips for both kinds of group; only month groups also fill days.
            group.trips.add(trip);
        }
        return groups;
    }

    /** The groups of the tour's sample trips, made once. */
    public static synchronized ArrayList<TripGroup> generateGroupsTourMode(final List<Trip> trips) {
        // The trips argument only counts on the first call after cleanTourGroupsCache; later calls
        // return the cached groups whatever they pass.
        if (tourGroupsCache == null) {
            tourGroupsCache = generateGroups(trips);
        }
        return tourGroupsCache;
    }

    public static synchronized void cleanGroupsCache() {
        groupsCache = null;
    }

    public static synchronized void cleanTourGroupsCache() {
        tourGroupsCache = null;
    }

    public List<Trip> getTrips() {
        return trips;
    }

    public List<TripDay> getDays() {
        return days;
    }

    public Date getStartDate() {
        return startDate;
    }

    public boolean isInLastWeek() {
        return inLastWeek;
    }

    public boolean isToday() {
        // Month groups never count as today or yesterday, even when their start date matches.
        return inLastWeek && DateUtils2.isWithinSameDay(new Date(), startDate);
    }

    public boolean isYesterday() {
        final Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        return inLastWeek && DateUtils2.isWithinSameDay(yesterday.getTime(), startDate);
    }
}
