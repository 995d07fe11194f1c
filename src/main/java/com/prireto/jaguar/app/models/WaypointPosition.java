package com.prireto.jaguar.app.models;

/**
 * Maps to the position of a waypoint in the waypoint JSON model.
 */
@SuppressWarnings("unused")
public class WaypointPosition {
   /**
    * Position, heading and speed of the vehicle at one waypoint.
    */
   public double latitude;

   public double longitude;

   public int heading;

   public int speed;
}
