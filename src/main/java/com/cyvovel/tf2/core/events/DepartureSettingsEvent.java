package com.cyvovel.tf2.core.events;

/**
 * Posted when the vehicle's departure timers changed.
 */
public class DepartureSettingsEvent {
}
