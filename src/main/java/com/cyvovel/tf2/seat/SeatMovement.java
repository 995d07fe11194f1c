/*
 * Holds a move flag, 1 moved and 0 stopped, shared by seats and backrest parts; each subclass
 * decides through isBlocked when a move may start.
 */
package com.cyvovel.tf2.seat;

public abstract class SeatMovement {
    protected int movement;

    public int getMovement() {
        return this.movement;
    }

    protected void setMovement(int movement) {
        this.movement = movement;
    }

    public boolean isMoved() {
        return this.movement == 1;
    }

    /**
     * When blocked, the flag is left unchanged and false is returned; otherwise it is set to 1 and
     * true is returned, even when already moved.
     */
    public boolean tryMove() {
        boolean success = true;
        if (isBlocked()) {
            success = false;
        } else {
            this.movement = 1;
        }
        return success;
    }

    public void stopMove() {
        this.movement = 0;
    }

    public boolean isStopped() {
        return this.movement == 0;
    }

    public abstract boolean isBlocked();
}
