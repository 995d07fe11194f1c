package com.prireto.jaguar.app.wear.events;

import com.prireto.jaguar.app.wear.WearMessages;

/**
 * Posted when the user's data or preferences changed, so the watch gets them too: the watch
 * bridge syncs the vehicle, with the user's units, on it.
 */
public class UserDataChangedEvent extends WearMessages.VehicleSyncEvent {
}
