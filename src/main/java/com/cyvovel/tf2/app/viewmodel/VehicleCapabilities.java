/*
 * A mutable holder of per-vehicle feature flags, each false until its setter is called, read
 * through has and is getters. Two getters derive their result instead of returning a field. Wakeup
 * availability is the OR of four remote command flags. The L405 check is further gated by the
 * app-wide feature mode and a flag supplied by the caller.
 */
package com.cyvovel.tf2.app.viewmodel;

import com.feature.FeatureMode;
import com.prireto.jaguar.AppConfig;

import timber.log.Timber;

public class VehicleCapabilities {

	/**
	 * Every capability defaults to false, so a feature stays off until something sets it.
	 */
	private boolean serviceMode = false;
	private boolean transportMode = false;
	private boolean journeyLog = false;
	private boolean remoteEngine = false;
	private boolean remoteSeatFold = false;

	private boolean beepAndFlash = false;
	private boolean remoteLock = false;
	private boolean remoteUnlock = false;
	private boolean remoteLarm = false;
	private boolean resetAlarm = false;
	private boolean theftNotification = false;

	private boolean roofOpenable = false;
	private boolean vehicleTypeL405 = false;
	private boolean chargeProfile = false;

	public boolean hasServiceMode() {
		return serviceMode;
	}

	public void setServiceMode(boolean serviceMode) {
		this.serviceMode = serviceMode;
	}

	public boolean hasTransportMode() {
		return transportMode;
	}

	public void setTransportMode(boolean transportMode) {
		this.transportMode = transportMode;
	}

	public boolean hasJourneyLog() {
		return journeyLog;
	}
	public boolean hasRemoteSeatFold() {return remoteSeatFold;}

	public void setRemoteSeatFold(boolean remoteSeatFold) {this.remoteSeatFold = remoteSeatFold;}

	public void setJourneyLog(boolean journeyLog) {
		this.journeyLog = journeyLog;
	}

	public boolean hasRemoteEngine() {
		return remoteEngine;
	}

	public void setRemoteEngine(boolean remoteEngine) {
		this.remoteEngine = remoteEngine;
	}

	public boolean hasBeepAndFlash() {
		return beepAndFlash;
	}

	public void setBeepAndFlash(boolean beepAndFlash) {
		this.beepAndFlash = beepAndFlash;
	}

	public boolean hasRemoteLock() {
		return remoteLock;
	}

	public void setRemoteLock(boolean remoteLock) {
		this.remoteLock = remoteLock;
	}

	public boolean hasRemoteLarm() {
		return remoteLarm;
	}

	public void setRemoteLarm(boolean remoteLarm) {
		this.remoteLarm = remoteLarm;
	}

	public boolean hasTheftNotification() {
		return theftNotification;
	}

	public boolean isRoofOpenable() {
		return roofOpenable;
	}

	public void setRoofOpenable(boolean roofOpenable) {
		this.roofOpenable = roofOpenable;
	}

	/**
	 * Example: with only beepAndFlash true this returns true; resetAlarm, theftNotification and
	 * the other flags have no effect on it.
	 */
	public boolean getIsWakeupAvailable() {
		return remoteEngine || beepAndFlash || remoteLock || remoteUnlock;
	}

	public void setTheftNotification(boolean theftNotification) {
		this.theftNotification = theftNotification;
	}

	public boolean hasRemoteUnlock() {
		return remoteUnlock;
	}

	public void setRemoteUnlock(boolean remoteUnlock) {
		this.remoteUnlock = remoteUnlock;
	}

	public boolean hasResetAlarm() {
		return resetAlarm;
	}

	public void setResetAlarm(boolean resetAlarm) {
		this.resetAlarm = resetAlarm;
	}

	// Always false while the feature mode is off or when the caller excludes the vehicle
	public boolean isVehicleTypeL405(boolean isSVO) {
		// Example: if the stored flag is true but FEATURE_MODE is OFF, a debug line is logged and
		// false is returned. If the feature mode is on and isSVO is false, the stored flag is
		// returned as is.
		if (AppConfig.FEATURE_MODE == FeatureMode.OFF || isSVO) {
			// The debug line is logged only when a true flag is being suppressed, not every time
			// false is returned.
			if (vehicleTypeL405)
				Timber.d("Don't show L405 seats!");
			return false;
		}
		return vehicleTypeL405;
	}

	public void setVehicleTypeL405(boolean vehicleTypeL405) {
		this.vehicleTypeL405 = vehicleTypeL405;
	}

	public void setChargeProfile(boolean chargeProfile) {
		this.chargeProfile = chargeProfile;
	}

	public boolean hasChargeProfile() {
		return chargeProfile;
	}

}
