/*
 * Tracks whether work is in progress and tells the callback only when it goes from idle to busy or
 * from busy to idle. It also keeps the latest pair of string resource ids for display. Repeated
 * begin calls replace the ids without a second onStart, and end while idle does nothing.
 */
package com.prireto.jaguar.app.views.custom;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

public class BusyIndicator {

    @StringRes
    private int primaryResId;

    @StringRes
    private int secondaryResId;

    private boolean idle;
    private final BusyCallback listener;

    public BusyIndicator(@NonNull BusyCallback listener) {
        this.listener = listener;
        this.idle = true;
    }

    public void begin(@StringRes int primaryResId, @StringRes int secondaryResId) {
        this.primaryResId = primaryResId;
        // The ids are stored before the idle check, so a begin while already busy still updates
        // the text.
        this.secondaryResId = secondaryResId;

        if (idle) {
            idle = false;
            listener.onStart();
        }
    }

    public void end() {
        if (!idle) {
            idle = true;
            listener.onFinish();
        }
    }

    public boolean isIdle() {
        return idle;
    }

    public int getPrimaryResId() {
        return primaryResId;
    }

    public int getSecondaryResId() {
        return secondaryResId;
    }

    public interface BusyCallback {
        void onStart();
        void onFinish();
    }
}
