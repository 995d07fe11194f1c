/*
 * Draws a fuel gauge as a full-size outline image with twenty full-size segment images stacked on
 * top, and every segment starts transparent. setFuelLevel picks a style from the level and
 * restyles the outline and the first two segments. It then turns the fraction into a segment count
 * and starts the stepping animation if none is running. animateToTarget fades one segment per step
 * and re-posts itself every 35 ms until the shown count equals the target, so a later call during
 * a run only moves the target the loop is chasing.
 */
package com.prireto.jaguar.feature.fuel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.DrawableUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fuel gauge
 */
public class FuelGaugeView extends FrameLayout {

    /**
     * One drawable per segment, in fill order; the array length sets how many segment views are
     * built and the scale used by segmentsFor.
     */
    private static final int[] segmentDrawables = {
        R.drawable.gfx_fuel_gauge_1, R.drawable.gfx_fuel_gauge_2, R.drawable.gfx_fuel_gauge_3,
        R.drawable.gfx_fuel_gauge_4, R.drawable.gfx_fuel_gauge_5, R.drawable.gfx_fuel_gauge_6,
        R.drawable.gfx_fuel_gauge_7, R.drawable.gfx_fuel_gauge_8, R.drawable.gfx_fuel_gauge_9,
        R.drawable.gfx_fuel_gauge_10, R.drawable.gfx_fuel_gauge_11, R.drawable.gfx_fuel_gauge_12,
        R.drawable.gfx_fuel_gauge_13, R.drawable.gfx_fuel_gauge_14, R.drawable.gfx_fuel_gauge_15,
        R.drawable.gfx_fuel_gauge_16, R.drawable.gfx_fuel_gauge_17, R.drawable.gfx_fuel_gauge_18,
        R.drawable.gfx_fuel_gauge_19, R.drawable.gfx_fuel_gauge_20
    };

    /**
     * Bottom layer, added before the segments so they draw over it.
     */
    private final ImageView outlineView;
    /**
     * Index i holds the view for drawable i; views below displayedLevel are faded in and the rest
     * are faded out.
     */
    private final List<ImageView> segments = new ArrayList<>();
    private int targetLevel;
    /**
     * Count of segments faded in or fading in; it moves one step at a time toward targetLevel.
     */
    private int displayedLevel;
    /**
     * True while an animateToTarget chain is scheduled; it keeps setFuelLevel from starting a
     * second chain that would step displayedLevel twice per tick.
     */
    private boolean animating;

    public FuelGaugeView(Context context) {
        this(context, null, 0);
    }

    public FuelGaugeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FuelGaugeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ButterKnife.bind(this);

        outlineView = new ImageView(context);
        // MATCH_PARENT makes every layer cover the same area, so the images line up.
        outlineView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.addView(outlineView);
        for (int i=0; i<segmentDrawables.length; i++) {
            ImageView segmentView = new ImageView(context);
            segmentView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            if (i >= 2) { // the first two segments get their styled drawables in setFuelLevel
                segmentView.setImageResource(segmentDrawables[i]);
            }
            // All segments start hidden, which matches displayedLevel starting at 0.
            segmentView.setAlpha(0f);
            this.addView(segmentView);
            segments.add(segmentView);
        }
    }

    /**
     * Filling uses the index before incrementing and emptying decrements first, so the faded view
     * is always the top filled one. Each fade takes 750 ms but the next step comes 35 ms later, so
     * fades overlap as a sweep. For example, going from 0 to 3 starts segments 0, 1 and 2 at 0, 35
     * and 70 ms.
     */
    final void animateToTarget() {
        if (targetLevel > displayedLevel) {
            segments.get(displayedLevel++).animate().alpha(1f).setDuration(750);
            postDelayed(this::animateToTarget, 35);
        } else if (targetLevel < displayedLevel) {
            segments.get(--displayedLevel).animate().alpha(0f).setDuration(750);
            postDelayed(this::animateToTarget, 35);
        } else {
            animating = false;
        }
    }

    /**
     * Scales the fraction by 20 and rounds down: 0.5 gives 10, 0.49 gives 9 (from 9.8), and 1
     * gives all 20.
     */
    int segmentsFor(float percentage) {
        return (int) Math.floor(segmentDrawables.length * percentage);
    }

    public void setFuelLevel(float level) {
        // Levels at or below 0.1 use the error style, so 0.1 is an error and 0.11 is normal; the
        // restyle runs on every call.
        int resId = level <= 0.1f ? R.style.FuelGaugeError : R.style.FuelGaugeNormal;
        DrawableUtils.setStyledDrawable(getResources(), outlineView, R.drawable.gfx_fuel_gauge_outline, resId);
        // Only the outline and the first two segments follow the style; the other segments keep
        // the plain drawables set in the constructor.
        DrawableUtils.setStyledDrawable(getResources(), segments.get(0), R.drawable.gfx_fuel_gauge_1, resId);
        DrawableUtils.setStyledDrawable(getResources(), segments.get(1), R.drawable.gfx_fuel_gauge_2, resId);

        targetLevel = segmentsFor(level);
        // A running chain reads the new targetLevel on its next step, so none is started here.
        if (!animating) {
            animating = true;
            animateToTarget();
        }
        // Announces the low-fuel string at 0.1 or less, otherwise the target segment count as
        // text, for example 0.5 gives "10".
        setContentDescription(level <= 0.1f ? getResources().getString(R.string.test_automation_strings_needs_attention) : "" + targetLevel);
    }
}
