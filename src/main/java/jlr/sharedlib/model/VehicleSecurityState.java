/*
 * Lists three lock states, each tied to a status string resource and to separate icon resources
 * for the home screen and the security screen.
 */
package jlr.sharedlib.model;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import jlr.sharedlib.R2;

public enum VehicleSecurityState {
    /**
     * Alarmed and plain locked share the home-screen icon and differ only on the security screen;
     * UNLOCKED uses one icon for both.
     */
    LOCKED_AND_ALARMED(R2.String.watch_home_security_locked_and_alarmed, R2.Drawable2.icon_locked, R2.Drawable2.icon_locked_alarmed),
    LOCKED(R2.String.watch_home_security_locked, R2.Drawable2.icon_locked, R2.Drawable2.icon_locked),
    UNLOCKED(R2.String.watch_home_security_unlocked, R2.Drawable2.icon_unlocked, R2.Drawable2.icon_unlocked);

    private final int statusStringId;
    private final int homeScreenDrawableId;
    private final int securityScreenDrawableId;

    private VehicleSecurityState(@StringRes int statusStringId, @DrawableRes int homeScreenDrawableId, @DrawableRes int securityScreenDrawableId) {
        this.statusStringId = statusStringId;
        this.homeScreenDrawableId = homeScreenDrawableId;
        this.securityScreenDrawableId = securityScreenDrawableId;
    }

    @StringRes
    public int getStatusStringId() {
        return statusStringId;
    }

    /**
     * True only for UNLOCKED; LOCKED_AND_ALARMED counts as not unlocked.
     */
    public boolean isUnlocked() {
        return this == VehicleSecurityState.UNLOCKED;
    }



    @DrawableRes
    public int getHomeScreenDrawableId() {
        return homeScreenDrawableId;
    }

    @DrawableRes
    public int getSecurityScreenDrawableId() {
        return securityScreenDrawableId;
    }
}
