/*
 * Holds a route string, its waypoint count and its bounding box.
 */
package com.prireto.jaguar.app.models;

public class RouteDetails {
	public BoundingBox boundingBox;
	public String route;
	public int totalWaypoints;
}
