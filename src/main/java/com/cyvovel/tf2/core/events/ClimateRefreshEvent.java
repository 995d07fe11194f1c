package com.cyvovel.tf2.core.events;

/**
 * Posted when the climate screens should read the climate state again.
 */
public class ClimateRefreshEvent {
}
