/*
 * Latitude and longitude bounds of a rectangular area, kept as plain fields.
 */
package com.prireto.jaguar.app.models;

public class BoundingBox {
    public double maxLatitude;
    public double minLatitude;
    public double maxLongitude;
    public double minLongitude;
}
