/*
 * Holds a vehicle's reported position and a calculated fallback, keyed by VIN. Latitude and
 * longitude come from position when present, else from calculatedPosition, else 0.0, and
 * getLocation packs that same pair into an Android Location.
 */
package com.prireto.jaguar.app.models;

import com.storage.db.Model;
import android.location.Location;


public class VehiclePosition extends Model {

    public String vin;

    public Position position;

    public Position calculatedPosition;

    public double getLatitude() {
        if (position != null) {
            return position.latitude;
        }
        return calculatedPosition != null ? calculatedPosition.latitude : 0.0;
    }

    public double getLongitude() {
        if (position != null) {
            return position.longitude;
        }
        return calculatedPosition != null ? calculatedPosition.longitude : 0.0;
    }

    public Location getLocation() {
        final Location location = new Location("IF9");
        location.setLatitude(getLatitude());
        location.setLongitude(getLongitude());
        return location;
    }
}
