package com.prireto.jaguar.widget;

import android.content.Context;
import android.support.wearable.view.GridViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A watch pager whose swipes can be switched off, so a screen can hold the user on one page.
 */
public class DisableSwipeViewPager extends GridViewPager {
    private boolean pagingEnabled = true;

    public DisableSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With paging off the pager never intercepts, so touches still reach the page's own views.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch unhandled, so the pager does not move.
        return pagingEnabled && super.onTouchEvent(event);
    }
}
