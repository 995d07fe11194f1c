/*
 * Row container that responds to the wearable list's centre-proximity callbacks by animating its
 * temperature text. The centred row grows to full size and full opacity. Other rows shrink to 70%
 * and fade to 80% alpha, taking 150 ms when animate is true and applying at once otherwise. The
 * text view is looked up in onFinishInflate, so the callbacks only work once inflation has
 * finished.
 */
package com.prireto.jaguar.feature.climatecontrol.temperature;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaguar.incontrolremote.ch.R;

public class ClimateControlTemperatureListLayout
        extends LinearLayout
        implements WearableListView.OnCenterProximityListener {

    private TextView titleTextView;

    /**
     * Cubic Bezier easing with control points (.2, .39) and (.41, .64), shared by both the centre
     * and off-centre animations.
     */
    private final Interpolator interpolator = new PathInterpolator(.2f, .39f, .41f, .64f);

    public ClimateControlTemperatureListLayout(Context context) {
        this(context, null, 0);
    }

    public ClimateControlTemperatureListLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClimateControlTemperatureListLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onCenterPosition(boolean animate) {
        titleTextView.animate()
                .scaleX(1).scaleY(1)
                .alpha(1)
                .setDuration(animate ? 150 : 0)
                .setInterpolator(interpolator);
    }

    @Override
    public void onNonCenterPosition(boolean animate) {
        titleTextView.animate()
                .scaleX(.7f).scaleY(.7f)
                .alpha(.8f)
                .setDuration(animate ? 150 : 0)
                .setInterpolator(interpolator);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleTextView = (TextView) findViewById(R.id.climate_control_temperature_item_textview);
        // Rows start at the off-centre scale until the list reports a position; alpha keeps the
        // view's default.
        titleTextView.setScaleX(.7f);
        titleTextView.setScaleY(.7f);
    }

}
