package com.cyvovel.tf2.events;

/**
 * Posted when a stored service status was removed.
 */
public class ServiceStatusRemovedEvent {
}
