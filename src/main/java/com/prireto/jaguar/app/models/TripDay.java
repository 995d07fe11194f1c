/*
 * Keeps a day's start date and a mutable list of its trips; TripGroup.generateGroups creates each
 * one and appends to the list getTrips returns.
 */
package com.prireto.jaguar.app.models;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The trips of one day, newest first.
 */
public class TripDay {
    private final Date date;
    private final List<Trip> trips = new ArrayList<>();

    public TripDay(final Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    public List<Trip> getTrips() {
        return trips;
    }
}
