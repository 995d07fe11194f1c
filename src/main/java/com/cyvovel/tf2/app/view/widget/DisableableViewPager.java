/*
 * A ViewPager that can stop swipe paging through setPagingEnabled. When paging is off, it claims
 * every touch that reaches it without scrolling. It also never intercepts touches, so child views
 * still get their events.
 */
package com.cyvovel.tf2.app.view.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Extended view pager that has the ability  to disable paging (swiping)
 */
public class DisableableViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public DisableableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true while paging is disabled consumes the event, so it does not pass up to
        // parents and the pager does not move.
        return pagingEnabled ? super.onTouchEvent(event) : true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false while paging is disabled leaves touches with the children instead of
        // starting a swipe.
        return pagingEnabled ? super.onInterceptTouchEvent(event) : false;
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }
}
