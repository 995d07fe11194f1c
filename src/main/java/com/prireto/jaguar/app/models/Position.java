/*
 * Plain holder for a reported position: coordinates, heading, speed, quality details and a
 * timestamp string.
 */
package com.prireto.jaguar.app.models;

public class Position {
	public long heading;
	public double latitude;
	public double longitude;
	public long speed;
	public PositionQuality positionQuality;
	public String timestamp;
}
