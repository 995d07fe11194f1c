/*
 * Callbacks a door lock screen implements to show doors locked or unlocked.
 */
package com.cyvovel.tf2.presenter.doorlock.view;

public interface DoorLockView {

    public void lockDoors();

    public void unlockDoors();
}
