/*
 * Common setter contract that SeatFoldCommands.applyStatus uses to map a status string onto any
 * seat part.
 */
package com.cyvovel.tf2.seat.state;

import android.support.annotation.NonNull;

public interface FoldablePart {
    void setFolded();

    void setUnfolded();

    void setMidTravel();

    void setUnknown();

    @NonNull
    String getSeatName();

    void inhibit();
}
