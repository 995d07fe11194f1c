/*
 * Holds a position either as an Android Location for WGS84 or as an untyped raw value for CHINA;
 * only the field that matches the system is set.
 */
package com.cyvovel.tf2.events;

import android.location.Location;

public class Position {

    public static enum CoordinateSystem {
        WGS84, CHINA
    }

    private Location location;
    private Object rawValue;
    private CoordinateSystem system;

    public Position(final Location location) {
        this.location = location;
        system = CoordinateSystem.WGS84;
    }

    /**
     * A WGS84 object must be a Location or the cast throws, and a null system throws in the
     * switch.
     */
    public Position(Object object, CoordinateSystem system) {
        this.system = system;
        switch (system) {
            case WGS84:
                location = (Location) object;
                break;
            case CHINA:
                rawValue = object;
                break;
        }
    }

    public Location getLocation() {
        return location;
    }

    public Object getRawValue() {
        return rawValue;
    }
}
