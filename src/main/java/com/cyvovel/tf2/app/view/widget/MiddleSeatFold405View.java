/*
 * Decides how a middle seat is shown: which image and border to use, whether it is enabled, and
 * whether it pulses. Each hook reads flags from a RightSeatStatus, and the OccupiedSeatInfo
 * subtype adds more flags. These answers drive what BaseSeatFold405View.bindSeat applies.
 */
package com.cyvovel.tf2.app.view.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import com.cyvovel.tf2.app.remote.OccupiedSeatInfo;
import com.cyvovel.tf2.app.remote.RightSeatStatus;

public class MiddleSeatFold405View extends BaseSeatFold405View {

    public MiddleSeatFold405View(Context context) {
        super(context);
    }

    public MiddleSeatFold405View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiddleSeatFold405View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    @NonNull
    protected SeatFoldConfig resolveSeatImages(RightSeatStatus seat) {
        // The checks run in order, so an unknown seat gets the occupied images even when it is
        // also at the folded limit or is an OccupiedSeatInfo.
        final SeatImagesBuilder builder = new SeatImagesBuilder();
        if (seat.isSeatUnknown()) {
            builder.withImageRes(occupiedImageRes);
            builder.withBorderRes(occupiedBorderRes);
        } else if(seat.isSeatAtFoldedLimit()) {
            builder.withImageRes(reclinedImageRes);
            builder.withBorderRes(reclinedBorderRes);
        } else if(seat instanceof OccupiedSeatInfo) {
            final OccupiedSeatInfo occupiedSeat = (OccupiedSeatInfo)seat;
            // Among OccupiedSeatInfo seats, mid-travel comes before settings-dropped; either way
            // the border stays the default one.
            if (occupiedSeat.isSeatMidTravel()) {
                builder.withImageRes(specialImageRes);
            } else if (occupiedSeat.isSettingsDropped()) {
                builder.withImageRes(emptyImageRes);
            } else {
                builder.withImageRes(defaultImageRes);
            }
            builder.withBorderRes(defaultBorderRes);
        } else{
            builder.withImageRes(defaultImageRes);
            builder.withBorderRes(defaultBorderRes);
        }
        return builder.build();
    }


    @Override
    protected boolean isSeatEnabled(@NonNull RightSeatStatus seat) {
        // The seat is enabled unless one of the checked flags is set; for example, a seat that is
        // blocked but not moving is disabled.
        boolean result = true;

        // An OccupiedSeatInfo seat is judged on blocked and restricted as well as its moving and
        // unavailable flags.
        if (seat instanceof OccupiedSeatInfo) {
            final OccupiedSeatInfo occupiedSeat = (OccupiedSeatInfo) seat;
            if (occupiedSeat.isBlocked() || occupiedSeat.isSettingsInhibited()
                    || occupiedSeat.isMoving() || occupiedSeat.isSeatUnknown()) {
                result = false;
            }
        } else if (seat.isMoving() || seat.isSeatUnknown()) {
            result = false;
        }

        return result;
    }

    @Override
    protected boolean shouldPulse(@NonNull RightSeatStatus seat) {
        // The border pulses exactly while the seat reports that it is moving; bindSeat stops the
        // pulse as soon as this returns false.
        return seat.isMoving();
    }
}
