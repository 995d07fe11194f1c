/*
 * A single shared instance holds in-memory flags for the remote operations and vehicle conditions
 * currently in progress, so several screens read one consolidated view. Every stored flag starts
 * false and changes only through its setter. Opposite pairs are kept mutually exclusive: climate
 * starting and stopping, climate start and stop requested, and locking and unlocking. Setting one
 * of a pair true clears its partner, while setting it false leaves the partner as it was. Network
 * availability is not stored but queried at each call.
 */
package com.cyvovel.tf2.app.viewmodel;

import com.prireto.jaguar.util.DeviceInfo;

/**
 * Singleton class for consolidated view of state related to remote commands.
 */
public enum RemoteCommandState {
    /**
     * A single enum constant gives exactly one shared instance, created by the JVM when the enum
     * is first used.
     */
    Instance;

    private boolean vehicleAsleep = false;
    /**
     * The requested flags track commands that have been sent, alongside the in-progress flags
     * below. The combined getters treat either one as the climate changing.
     */
    private boolean remoteClimateStartRequested = false;
    private boolean remoteClimateStopRequested = false;
    private boolean remoteClimateStarting = false;
    private boolean remoteClimateStopping = false;
    private boolean remoteLocking = false;
    private boolean remoteUnlocking = false;

    private boolean seatsRunning = false;

    private boolean engineRunning = false;
    private boolean serviceModeOn = false;
    private boolean alarmActive = false;
    private boolean remoteBlocked = false;
    private boolean chargeProfileRunning = false;

    public boolean isChargeProfileRunning() {
        return chargeProfileRunning;
    }

    public void setChargeProfileRunning(boolean chargeProfileRunning) {
        this.chargeProfileRunning = chargeProfileRunning;
    }

    public boolean isVehicleAsleep() {
        return vehicleAsleep;
    }

    public void setVehicleAsleep(boolean vehicleAsleep) {
        this.vehicleAsleep = vehicleAsleep;
    }

    public boolean isClimateStarting() {
        // Example: with start requested true and starting false, this returns true; it returns
        // false only when both are false.
        return isRemoteClimateStarting() || isRemoteClimateStartRequested();
    }

    public boolean isRemoteClimateStarting() {
        return remoteClimateStarting;
    }

    public void setRemoteClimateStarting(boolean remoteClimateStarting) {
        this.remoteClimateStarting = remoteClimateStarting;
        // Example: with stopping true, calling this with true clears stopping. Calling it with
        // false leaves stopping unchanged.
        if (remoteClimateStarting) remoteClimateStopping = false;
    }

    public void setRemoteClimateStopping(boolean remoteClimateStopping) {
        this.remoteClimateStopping = remoteClimateStopping;
        if (remoteClimateStopping) remoteClimateStarting = false;
    }

    public boolean isClimateStopping() {
        // Mirrors isClimateStarting: true while a stop is either requested or in progress.
        return isRemoteClimateStopping() || isRemoteClimateStopRequested();
    }

    public boolean isRemoteClimateStopping() {
        return remoteClimateStopping;
    }

    public void setRemoteClimateStartRequested(boolean remoteClimateStartRequested) {
        this.remoteClimateStartRequested = remoteClimateStartRequested;
        // A new start request cancels a pending stop request, but withdrawing it leaves any stop
        // request in place.
        if (remoteClimateStartRequested) remoteClimateStopRequested = false;
    }

    public boolean isRemoteClimateStartRequested() {
        return remoteClimateStartRequested;
    }

    public void setRemoteClimateStopRequested(boolean remoteClimateStopRequested) {
        this.remoteClimateStopRequested = remoteClimateStopRequested;
        // The same pairing in reverse: a stop request clears a pending start request.
        if (remoteClimateStopRequested) remoteClimateStartRequested = false;
    }

    public boolean isRemoteClimateStopRequested() {
        return remoteClimateStopRequested;
    }

    public boolean isRemoteLocking() {
        return remoteLocking;
    }

    public void setRemoteLocking(boolean remoteLocking) {
        this.remoteLocking = remoteLocking;
        // Locking and unlocking cannot both be true through these setters; whichever is set true
        // last wins.
        if (remoteLocking) remoteUnlocking = false;
    }

    public void setRemoteUnlocking(boolean remoteUnlocking) {
        this.remoteUnlocking = remoteUnlocking;
        if (remoteUnlocking) remoteLocking = false;
    }

    public boolean isRemoteUnlocking() {
        return remoteUnlocking;
    }

    public void setEngineRunning(boolean engineRunning) {
        this.engineRunning = engineRunning;
    }

    public boolean isEngineRunning() {
        return engineRunning;
    }

    public void setServiceModeOn(boolean serviceModeOn) {
        this.serviceModeOn = serviceModeOn;
    }

    public boolean isServiceModeOn() {
        return serviceModeOn;
    }

    public void setAlarmActive(boolean alarmActive) {
        this.alarmActive = alarmActive;
    }

    public boolean isAlarmActive() {
        return alarmActive;
    }

    public void setRemoteBlocked(boolean remoteBlocked) {
        this.remoteBlocked = remoteBlocked;
    }

    public boolean isRemoteBlocked() {
        return remoteBlocked;
    }

    public void setSeatsRunning(boolean seatsRunning) {
        this.seatsRunning = seatsRunning;
    }

    public boolean isSeatsRunning() {
        return seatsRunning;
    }

    /**
     * Not cached; the result depends on DeviceInfo at the moment of the call, so two calls can
     * differ.
     */
    public boolean isNetworkAvailable() { return DeviceInfo.isNetworkConnected(); }

}
