/*
 * Row layout that reacts to WearableListView centre-proximity callbacks. After inflation it looks
 * up the title and icon container and shrinks the container to 0.81. The flag passed to each
 * callback only chooses whether the change animates (65 ms when centring, 100 ms when leaving) or
 * happens at once. Only onCenterPosition touches the container's alpha.
 */
package com.prireto.jaguar.feature.home.menu;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaguar.incontrolremote.ch.R;

/**
 * List item that enlarges its icon and brightens its title when centred, using a custom interpolator.
 */
public class MenuItemListLayout extends LinearLayout implements WearableListView.OnCenterProximityListener {
    
    /**
     * A single interpolator is shared by all four animations of this row.
     */
    private final Interpolator interpolator;
    
    private TextView     title;
    private ViewGroup iconContainer;
    
    public MenuItemListLayout(Context context) {
        this(context, null, 0);
    }
    
    public MenuItemListLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public MenuItemListLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Cubic Bezier curve with control points (0.2, 0.39) and (0.41, 0.64).
        interpolator = new PathInterpolator(.2f, .39f, .41f, .64f);
    }
    
    @Override
    public void onCenterPosition(boolean center) {
        // title and iconContainer are assigned in onFinishInflate, so this callback must not
        // arrive before inflation has finished.
        title.animate()
             .alpha(1)
             .setDuration(center ? 65 : 0)
             .setInterpolator(interpolator);
        
        iconContainer.animate()
                .scaleX(1)
                .scaleY(1)
                .alpha(1)
                .setDuration(center ? 65 : 0)
                .setInterpolator(interpolator);
    }
    
    @Override
    public void onNonCenterPosition(boolean center) {
        // Scale 0.81 matches the starting scale set in onFinishInflate, so a row that has never
        // been centred and one that has left the centre look the same.
        iconContainer.animate()
                .scaleX(0.81f)
                .scaleY(0.81f)
                .setDuration(center ? 100 : 0)
                .setInterpolator(interpolator);
        
        title.animate()
             .alpha(0.8f)
             .setDuration(center ? 100 : 0)
             .setInterpolator(interpolator);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain both ids; otherwise these fields stay null and the proximity
        // callbacks fail.
        title = (TextView) findViewById(R.id.menu_item_title);
        iconContainer = (ViewGroup) findViewById(R.id.menu_item_icon_viewgroup);
        // Rows start at the off-centre size, so they look right before any proximity callback
        // arrives.
        iconContainer.setScaleX(0.81f);
        iconContainer.setScaleY(0.81f);
    }
}
