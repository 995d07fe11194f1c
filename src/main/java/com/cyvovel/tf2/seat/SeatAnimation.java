/*
 * Adds a fold animation code to SeatMovement: 0 none, 1 folding, 2 unfolding, as toString names
 * them. The start methods set the code and stopAnimation clears it. Layout updates in the
 * subclasses also clear it when the sensor data changes.
 */
package com.cyvovel.tf2.seat;

public abstract class SeatAnimation extends SeatMovement implements AnimationSource {
    int animation = 0;

    @Override
    public int getAnimation() {
        return this.animation;
    }

    public void startFolding() {
        this.animation = 1;
    }

    public void stopAnimation() {
        this.animation = 0;
    }

    public void startUnfolding() {
        this.animation = 2;
    }

    /**
     * Any code other than 1 or 2 gives false.
     */
    public boolean isAnimating() {
        boolean result = false;
        switch (this.animation) {
            case 1:
            case 2:
                result = true;
        }
        return result;
    }

    @Override
    public String toString() {
        String result = "Animation: ";
        // A code outside 0 to 2 leaves just the "Animation: " prefix.
        switch (this.animation) {
            case 0:
                result = result + "SEAT_ANIMATION_NONE";
                break;
            case 1:
                result = result + "SEAT_ANIMATION_FOLDING";
                break;
            case 2:
                result = result + "SEAT_ANIMATION_UNFOLDING";
                break;
        }
        return result;

    }
}
