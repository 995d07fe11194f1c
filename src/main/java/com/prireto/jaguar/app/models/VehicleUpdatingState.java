/*
 * Tracks whether a vehicle is sleeping, whether VHS has started, and when it was last updated. The
 * two flags sit in AtomicBoolean fields so each get and set is atomic; only the timestamp setter
 * is synchronized.
 */
package com.prireto.jaguar.app.models;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public class VehicleUpdatingState {

    private AtomicBoolean sleeping = new AtomicBoolean(false);
    private AtomicBoolean vhsStarted = new AtomicBoolean(false);
    private Date lastUpdated;

    public boolean isSleeping() {
        return sleeping.get();
    }

    public void setSleeping(boolean sleeping) {
        this.sleeping.set(sleeping);
    }

    public boolean isVHSStarted() {
        return vhsStarted.get();
    }

    public void setVHSStarted(boolean vhsStarted) {
        this.vhsStarted.set(vhsStarted);
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public synchronized void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }
}
