/*
 * Models one recorded point of a trip with its position, timestamp, odometer and consumption
 * figures and the owning trip's id. The nested List stamps that id onto each point, and
 * getLocation turns a point into an Android Location.
 */
package com.prireto.jaguar.app.models;

import com.storage.db.EntityList;
import com.storage.db.Model;
import android.location.Location;

import com.prireto.jaguar.util.DateUtils2;

import java.util.Collection;

/**
 * Maps to the waypoint JSON model.
 */
@SuppressWarnings("unused")
public class Waypoint extends Model {

    /**
     * Collection / List of Waypoint items.
     */
    public static class List extends EntityList<Waypoint> {
        public Collection<Waypoint> waypoints;

        public void setTrip(final Trip trip) {
            // Does nothing when waypoints is null; otherwise trip must not be null, since trip.id
            // is read for each element.
            if (waypoints != null) {
                for (Waypoint waypoint : waypoints) {
                    waypoint.tripId = trip.id;
                }
            }
        }
    }

    public Location getLocation(){
        final Location location = new Location("Waypoint");
        // With no position, the returned Location keeps its default coordinates and has no time
        // set.
        if(position!=null) {
            location.setLatitude(position.latitude);
            location.setLongitude(position.longitude);
            location.setTime(DateUtils2.parseTimestamp(timestamp));
        }
        return location;
    }

    public WaypointPosition position;

    public String timestamp;

    public int odometer;

    public int fuelConsumption;

    public float electricalConsumption;

    public float electricalRegeneration;

    public boolean lastWaypointInLeg;

    public long tripId;

}
