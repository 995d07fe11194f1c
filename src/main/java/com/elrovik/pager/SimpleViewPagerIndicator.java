/*
 * Shows one dot per page of a ViewPager, with the current page's dot lit, and a tap on a dot
 * switches to that page. setViewPager makes this view the pager's page-change listener, and each
 * event is forwarded to an optional listener set through setOnPageChangeListener. refreshBulbs
 * rebuilds the dots from the adapter, so it must be called once the pager has an adapter and again
 * whenever the page count changes; page selection only restyles existing dots.
 */
package com.elrovik.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaguar.incontrolremote.ch.R;

import java.util.ArrayList;
import java.util.List;

public class SimpleViewPagerIndicator extends LinearLayout implements ViewPager.OnPageChangeListener
{
    private static final String LOG_TAG = SimpleViewPagerIndicator.class.getSimpleName();

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private LinearLayout container;
    private Context context;
    private List<ImageView> bulbs;

    public SimpleViewPagerIndicator(Context context)
    {
        super(context);
        this.context = context;
        inflateView();
    }

    public SimpleViewPagerIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        inflateView();
    }

    public SimpleViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflateView();
    }

    private void inflateView()
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater nothing is inflated, and container and bulbs are left unset.
        if (inflater != null)
        {
            inflater.inflate(R.layout.view_pager_indicator, this);
            container = (LinearLayout) findViewById(R.id.pager_indicator_container);
            bulbs = new ArrayList<ImageView>();
        }
    }

    public void refreshBulbs()
    {
        if (viewPager != null && viewPager.getAdapter() != null)
        {
            // Clears old dots from both the layout and the list so list indices match page
            // positions again.
            container.removeAllViews();
            bulbs.removeAll(bulbs);
            // Add dots:
            for (int loop = 0; loop < viewPager.getAdapter().getCount(); loop++)
            {
                // Add 1 dot
                ImageView bulb = new ImageView(context);
                if (loop == viewPager.getCurrentItem())
                {
                    bulb.setImageResource(R.drawable.bulb_lit);
                }
                else
                {
                    bulb.setImageResource(R.drawable.bulb_unlit);
                }
                // The tag holds the page index, which the click listener unboxes to select that
                // page.
                bulb.setTag(loop);
                bulb.setOnClickListener(bulbClickListener);
                bulbs.add(bulb);
                container.addView(bulb);
            }
        }
    }

    public ViewPager getViewPager()
    {
        return viewPager;
    }

    public void setViewPager(ViewPager viewPager)
    {
        this.viewPager = viewPager;
        // ViewPager keeps a single listener through this setter, so this replaces any listener
        // already set on the pager; other code should register through this view instead.
        this.viewPager.setOnPageChangeListener(this);
    }

    public ViewPager.OnPageChangeListener getOnPageChangeListener()
    {
        return pageChangeListener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
    {
        this.pageChangeListener = listener;
    }

    private void setCurrentItem(int current)
    {
        if (viewPager != null && viewPager.getAdapter() != null)
        {
            int count = viewPager.getAdapter().getCount();
            for (int loop = 0; loop < count; loop++)
            {
                // Indexes dots by the adapter's current count, so the dot list must have been
                // rebuilt since the count last changed.
                ImageView bulb = bulbs.get(loop);
                if (bulb != null)
                {
                    if (loop == current)
                    {
                        bulb.setImageResource(R.drawable.bulb_lit);
                    }
                    else
                    {
                        bulb.setImageResource(R.drawable.bulb_unlit);
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        if (pageChangeListener != null)
        {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        if (pageChangeListener != null)
        {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position)
    {
        // Dots are restyled before forwarding, so the outside listener sees the indicator already
        // updated.
        setCurrentItem(position);
        if (pageChangeListener != null)
        {
            pageChangeListener.onPageSelected(position);
        }
    }

    private View.OnClickListener bulbClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Changing the pager's item fires onPageSelected, which then lights the tapped dot.
            int pos = (Integer) v.getTag();
            viewPager.setCurrentItem(pos);
        }
    };

}
