/*
 * Registers itself as its pager's page-change listener: setPager shows the current title, each
 * page selection refreshes the text before forwarding the event, and scroll events go straight to
 * the single forwarded listener, which may be set before or after the pager.
 */
package com.prireto.jaguar.widget.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shows the title of the pager's current page, and passes the pager's page changes on to one
 * listener.
 */
public class CustomPagerTitleStrip extends TextView implements ViewPager.OnPageChangeListener {

    private ViewPager pager;
    private ViewPager.OnPageChangeListener listener;

    public CustomPagerTitleStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(this);
        refresh();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /** Shows the current page's title again, as after the titles changed. */
    public void refresh() {
        final PagerAdapter adapter = pager != null ? pager.getAdapter() : null;
        // Shows no text when there is no pager or adapter, or when the current index is past the
        // adapter's count; item 3 of a 3-page adapter shows nothing.
        setText(adapter != null && pager.getCurrentItem() < adapter.getCount() ? adapter.getPageTitle(pager.getCurrentItem()) : null);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // Refreshes first, so the forwarded listener runs with the new title already shown.
        refresh();
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) listener.onPageScrollStateChanged(state);
    }
}
