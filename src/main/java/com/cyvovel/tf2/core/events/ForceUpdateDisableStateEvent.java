package com.cyvovel.tf2.core.events;

/**
 * Posted when the controls a required update disables should look at their state again.
 */
public class ForceUpdateDisableStateEvent {
}
