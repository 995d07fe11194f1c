/*
 * Gives typed access to three child views of its own layout, looked up by id on each call instead
 * of kept in fields. Each getter casts to BaseSeatFold405View, so a missing id gives null and a
 * view of another type throws ClassCastException.
 */
package com.prireto.jaguar.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.cyvovel.tf2.app.view.widget.BaseSeatFold405View;
import com.prireto.jaguar.R;

/**
 * Second seat row of the 405 layout: left seat, armrest and right seat.
 */
public class RemoteSeatFold405View extends LinearLayout {

    public RemoteSeatFold405View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseSeatFold405View getSecondRowLeftSeat() {
        return (BaseSeatFold405View) findViewById(R.id.r2_left_seat);
    }

    public BaseSeatFold405View getSecondRowArmrest() {
        return (BaseSeatFold405View) findViewById(R.id.r2_armrest);
    }

    public BaseSeatFold405View getSecondRowRightSeat() {
        return (BaseSeatFold405View) findViewById(R.id.r2_right_seat);
    }
}
