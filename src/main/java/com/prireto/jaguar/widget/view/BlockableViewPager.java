/*
 * ViewPager whose touch handling, and with it swiping between pages, can be turned off and back on
 * with setBlocked.
 */
package com.prireto.jaguar.widget.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BlockableViewPager extends ViewPager {
    private boolean blocked = false;

    public BlockableViewPager(Context context) {
        super(context);
    }

    public BlockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When blocked this returns false before super runs, so the pager neither consumes nor
        // intercepts touches, and its children still receive them.
        return !blocked && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !blocked && super.onInterceptTouchEvent(event);
    }
}
