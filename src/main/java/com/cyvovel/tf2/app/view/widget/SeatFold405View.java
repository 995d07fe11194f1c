/*
 * Picks the image and border pair for one seat from its reported status, and decides whether the
 * seat accepts input and whether it pulses; the base class supplies the resource fields and calls
 * these three hooks. An unknown status maps to the occupied pair, a status at the folded limit to
 * the reclined pair, and anything else to the default pair.
 */
package com.cyvovel.tf2.app.view.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import com.cyvovel.tf2.app.remote.OccupiedSeatInfo;
import com.cyvovel.tf2.app.remote.RightSeatStatus;

public class SeatFold405View extends BaseSeatFold405View {
    public SeatFold405View(Context context) {
        super(context);
    }

    public SeatFold405View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeatFold405View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    @NonNull
    protected SeatFoldConfig resolveSeatImages(RightSeatStatus rightSeatStatus) {
        SeatImagesBuilder seatImagesBuilder = new SeatImagesBuilder();
        if (rightSeatStatus.isSeatUnknown()) {
            seatImagesBuilder.withImageRes(occupiedImageRes);
            seatImagesBuilder.withBorderRes(occupiedBorderRes);
        } else if (rightSeatStatus.isSeatAtFoldedLimit()) {
            seatImagesBuilder.withImageRes(reclinedImageRes);
            seatImagesBuilder.withBorderRes(reclinedBorderRes);
        } else {
            seatImagesBuilder.withImageRes(defaultImageRes);
            seatImagesBuilder.withBorderRes(defaultBorderRes);
        }

        return seatImagesBuilder.build();
    }

    @Override
    protected boolean isSeatEnabled(@NonNull RightSeatStatus rightSeatStatus) {
        // Occupied-seat statuses add two more checks, so a blocked or back-stuck seat is disabled
        // even when it is neither inhibited nor unknown.
        if (rightSeatStatus instanceof OccupiedSeatInfo) {
            OccupiedSeatInfo occupiedSeatInfo = (OccupiedSeatInfo) rightSeatStatus;
            return !rightSeatStatus.isSeatInhibited()
                    && !rightSeatStatus.isSeatUnknown()
                    && !occupiedSeatInfo.isBlocked()
                    && !occupiedSeatInfo.isBackStuck();
        } else {
            return !rightSeatStatus.isSeatInhibited()
                    && !rightSeatStatus.isSeatUnknown();
        }
    }

    @Override
    protected boolean shouldPulse(@NonNull RightSeatStatus rightSeatStatus) {
        // Pulses while the seat is moving and also once it has moved.
        return rightSeatStatus.isMoving() || rightSeatStatus.isMoved();
    }
}
