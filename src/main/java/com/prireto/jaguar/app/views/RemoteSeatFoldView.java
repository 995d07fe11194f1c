package com.prireto.jaguar.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Row of seat fold views; the seats are drawn mirrored for right hand drive vehicles.
 */
public class RemoteSeatFoldView extends LinearLayout {

    public RemoteSeatFoldView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLhd(boolean lhd) {
        // Right to left reverses the order of the children in a horizontal row, so the first seat
        // ends up on the right.
        setLayoutDirection(lhd ? LAYOUT_DIRECTION_LTR : LAYOUT_DIRECTION_RTL);
    }
}
