/*
 * Empty marker event posted on the EventBus after a wake-up time is set or cancelled.
 */
package com.cyvovel.tf2.app.wakeup.event;

public class WakeupSavedEvent {
}
