package com.cyvovel.tf2.seats;

/**
 * Seat commands a view can issue; each either starts a remote seat operation or forwards to the
 * animation controller.
 */
public interface SeatControl {
    void foldSeats();

    void dropSkiHatch();

    void bindApi();

    void moveSeatBackward();

    void raiseHeadrest();

    void lowerHeadrest();

    void unfoldSeats();

    void moveArmrest();

}
