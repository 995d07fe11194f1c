/*
 * Groups the left seat, right seat, ski hatch and armrest objects into the layout type that
 * SeatStateListener receives. The fields are final, but each part stays changeable through its
 * setters and copyFrom, so a change to a part shows through every layout holding it.
 */
package com.cyvovel.tf2.seat.state;

import android.support.annotation.NonNull;

public class SeatLayout {
    final LeftSeat leftSeat;
    final RightSeat rightSeat;
    final SkiHatch skiHatch;
    final Armrest armrest;

    public SeatLayout(@NonNull LeftSeat leftSeat, @NonNull RightSeat rightSeat, @NonNull SkiHatch skiHatch, @NonNull Armrest armrest) {
        this.leftSeat = leftSeat;
        this.rightSeat = rightSeat;
        this.skiHatch = skiHatch;
        this.armrest = armrest;
    }

    public LeftSeat getLeftSeat() {
        return leftSeat;
    }

    public RightSeat getRightSeat() {
        return rightSeat;
    }

    public SkiHatch getSkiHatch() {
        return skiHatch;
    }

    public Armrest getArmrest() {
        return armrest;
    }
}
