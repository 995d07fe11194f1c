package com.cyvovel.tf2.core.events;

/**
 * Posted when the selected vehicle's attributes were read again.
 */
public class VehicleAttributesEvent {
}
