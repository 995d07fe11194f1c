package com.prireto.jaguar.app.wear.events;

/**
 * Posted when the user's data or preferences changed, so the watch gets them too.
 */
public class UserDataChangedEvent {
}
