/*
 * A swipe-to-refresh layout that lets a separately registered scrolling view take over the pull
 * gesture while it can still scroll up. Pulling is blocked during a refresh without losing the
 * caller's enabled setting. IllegalArgumentException thrown by the base touch handling is caught
 * and logged, and the event is reported as not handled.
 */
package com.prireto.jaguar.app.views.custom;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SwipeRefreshLayoutLtChild extends SwipeRefreshLayout {

    private View _mChildScrollView;
    private boolean _mEnabledState = true;

    public SwipeRefreshLayoutLtChild(Context context)
    {
        super(context);
    }
    public SwipeRefreshLayoutLtChild(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp()
    {
        // A direction of -1 asks whether the view can still scroll up. If it can, the gesture
        // belongs to that view and no refresh starts.
        if (_mChildScrollView != null && _mChildScrollView.canScrollVertically(-1))
        {
            return true;
        }

        return super.canChildScrollUp();
    }

    public void setChildScrollView(View view)
    {
        _mChildScrollView = view;
    }

    /**
     * Only ever stops a refresh. Passing true does nothing, and false when not refreshing avoids a
     * redundant call.
     */
    public void setRefreshByUpdating(boolean refreshing)
    {
        if (!refreshing && isRefreshing())
        {
            setRefreshing(false);
        }
    }

    @Override
    public void setRefreshing(boolean refreshing)
    {
        super.setRefreshing(refreshing);
        if (refreshing)
        {
            // disable pulling while refreshing but remember the requested enabled state
            boolean currentEnabledState = _mEnabledState;
            setEnabled(false);
            // setEnabled(false) overwrote the remembered value, so it is restored here. For
            // example: enabled true, refresh starts, view disabled but flag still true, refresh
            // ends, view enabled again.
            _mEnabledState = currentEnabledState;
        }
        else
        {
            setEnabled(_mEnabledState);
        }
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        // Records every request so that setRefreshing(false) can restore it.
        _mEnabledState = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        boolean result = false;
        try{
            result = super.onTouchEvent(event);
        }catch(IllegalArgumentException e){
            e.printStackTrace();
        }
        // Stays false when the base class threw.
        return result;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event){
        boolean result = false;
        try{
            result = super.onInterceptTouchEvent(event);
        }catch(IllegalArgumentException e){
            e.printStackTrace();
        }
        return result;
    }

}
