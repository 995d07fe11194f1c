package com.cyvovel.tf2.app.vehicle;

/**
 * Posted when the vehicle's information changed.
 */
public class VehicleInfoEvent {
}
