/*
 * A step run later; SeatController returns one from each command it accepts.
 */
package com.cyvovel.tf2.seat;

public interface SeatAction {
    void run();
}
