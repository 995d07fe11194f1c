/*
 * Commands a caller can send to the seats: folding, unfolding, seat selection, ski hatch and
 * armrest.
 */
package com.cyvovel.tf2.seats;

public interface SeatControl {
    void foldSeats();

    void dropSkiHatch();

    void selectLeftSeat();

    void deselectLeftSeat();

    void selectRightSeat();

    void deselectRightSeat();

    void unfoldSeats();

    void moveArmrest();

}
