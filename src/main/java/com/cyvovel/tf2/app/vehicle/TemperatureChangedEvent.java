package com.cyvovel.tf2.app.vehicle;

/**
 * Posted when the chosen climate temperature changed.
 */
public class TemperatureChangedEvent {
}
