package com.prireto.jaguar.app.models;

import com.storage.db.Model;

/**
 * The last trips reply of a vehicle as it came, kept so the journeys show after a restart
 * without asking the server.
 */
public class TripsRaw extends Model {
    /**
     * TripGroup.loadAll reads the first row with this vin.
     */
    public String vin;
    /**
     * Parsed as a Trip.List when read back.
     */
    public String json;

    public TripsRaw() {
    }

    public TripsRaw(final String vin, final String json) {
        this.vin = vin;
        this.json = json;
    }
}
