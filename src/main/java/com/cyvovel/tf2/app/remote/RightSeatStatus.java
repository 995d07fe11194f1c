package com.cyvovel.tf2.app.remote;

/**
 * Reported and animated state of a second-row seat, as the seat fold views read it.
 */
public interface RightSeatStatus {
    boolean isMoved();

    boolean isFolding();

    boolean isUnfolding();

    boolean isMoving();

    /**
     * Limit and travel flags give the reported position; isFolding and isUnfolding give the
     * animation.
     */
    boolean isSeatAtFoldedLimit();

    boolean isSeatMidTravel();

    boolean isSeatAtUnfoldedLimit();

    boolean isSeatUnknown();

    boolean isSeatInhibited();

    boolean isBlocked();
}
