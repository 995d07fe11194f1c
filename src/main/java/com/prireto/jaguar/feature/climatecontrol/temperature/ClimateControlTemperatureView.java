/*
 * Temperature picker view built around a wearable list, with a degree symbol beside it. The
 * constructor inflates its own layout, binds the views, and starts the list on the Celsius range.
 * When the centred row changes, the listener receives that row's temperature, and the degree
 * symbol fades out on the lo and hi end rows. setTemperature rebuilds the list for the chosen unit
 * and scrolls to the matching row. A click on any row only notifies the dismiss listener; the
 * chosen value has already been reported through centre changes.
 */
package com.prireto.jaguar.feature.climatecontrol.temperature;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jaguar.incontrolremote.ch.R;

public class ClimateControlTemperatureView
        extends LinearLayout
        implements WearableListView.ClickListener, WearableListView.OnCentralPositionChangedListener {

    @Bind(R.id.climate_control_temperature_wearablelistview) WearableListView wearableListView;
    @Bind(R.id.climate_control_temperature_view_degreesymbol) View degreeView;

    /**
     * Starts at -1, which matches neither real state (0 or 1), so the first updateDegreeSymbol
     * call always animates.
     */
    private int degreeVisibleState = -1;

    private final TemperatureRange celsiusRange;
    private final TemperatureRange fahrenheitRange;
    private final ClimateControlTemperatureAdapter adapter;

    private OnDismissViewListener dismissListener;
    private OnTemperatureChangedListener temperatureListener;

    public ClimateControlTemperatureView(Context context) {
        this(context, null, 0);
    }

    public ClimateControlTemperatureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.climate_control_temperature, this);
        ButterKnife.bind(this);

        // 15.5 to 28.5 in 0.5 steps gives (13 / 0.5) + 1 = 27 values, from index 0 = 15.5 to index
        // 26 = 28.5.
        celsiusRange = new TemperatureRange(15.5f, 28.5f, .5f);

        // 58 to 84 in steps of 1 gives 26 + 1 = 27 values, the same row count as the Celsius
        // range.
        fahrenheitRange = new TemperatureRange(58, 84, 1f);

        wearableListView.setGreedyTouchMode(true);
        wearableListView.setClickListener(this);
        adapter = new ClimateControlTemperatureAdapter(buildTemperatures(celsiusRange));
        wearableListView.setAdapter(adapter);
        wearableListView.addOnCentralPositionChangedListener(this);
    }

    private float[] buildTemperatures(TemperatureRange range) {
        final int count = range.getCount();
        final float values[] = new float[count];

        for(int i = 0; i < count; ++i) {
            values[i] = range.valueAt(i);
        }

        return values;
    }

    private void updateDegreeSymbol(int index) {
        // The state is used directly as the target alpha: 0 hides the symbol on the end rows,
        // which show text, and 1 shows it on numeric rows.
        final int state = (index == 0 || index == adapter.getItemCount() - 1) ? 0 : 1;

        // Animates only on a change, so scrolling between numeric rows does not restart the fade.
        if (state != degreeVisibleState) {
            degreeVisibleState = state;

            degreeView.animate()
                    .alpha(degreeVisibleState)
                    .setDuration(150);
        }
    }

    @Override
    public void onTopEmptyRegionClick() {
        // no-op
    }

    @Override
    public void onCentralPositionChanged(int index) {
        if (temperatureListener != null) {
            // The end rows still report their array value; for Celsius, index 0 reports 15.5 even
            // though it is shown as lo.
            temperatureListener.onTemperatureChanged(adapter.getTemperature(index));
        }

        updateDegreeSymbol(index);
    }

    @Override
    public void onClick(WearableListView.ViewHolder holder) {
        // The clicked holder is ignored, so tapping any row dismisses.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public void setTemperature(boolean isFahrenheit, float temperature) {
        final TemperatureRange range = isFahrenheit ? fahrenheitRange : celsiusRange;
        // The adapter is repopulated before scrolling so that the index refers to rows of the new
        // unit.
        adapter.setTemperatures(buildTemperatures(range));

        // The index is taken from the same range as the list, so each unit maps to its own slot.
        final int index = range.indexOf(temperature);

        // Only negative indices are skipped. Truncation toward zero maps a value less than one
        // step below the minimum to 0; for example, Celsius 15.2 gives (int)(-0.6) = 0.
        if (index >= 0) {
            wearableListView.scrollToPosition(index);

            updateDegreeSymbol(index);
        }
    }

    public void setOnDismissViewListener(OnDismissViewListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setOnTemperatureChangedListener(OnTemperatureChangedListener temperatureListener) {
        this.temperatureListener = temperatureListener;
    }

    /**
     * Describes an evenly spaced closed range of temperatures; valueAt, getCount and indexOf share
     * min and step, so index i and value min + i*step convert both ways.
     */
    private class TemperatureRange {

        private final float min;
        private final float max;
        private final float step;

        public TemperatureRange(float min, float max, float step) {
            this.min = min;
            this.max = max;
            this.step = step;
        }

        public float valueAt(int index) {
            return this.min + index * this.step;
        }

        public int getCount() {
            // Celsius: (28.5 - 15.5) / 0.5 = 26, truncated to int, plus one so that both ends are
            // included, giving 27.
            return (int) ((this.max - this.min) / this.step) + 1;
        }

        public int indexOf(float value) {
            // Truncates toward zero, so an off-grid value falls to the row below it; for example,
            // Celsius 21.3 gives (5.8 / 0.5) = 11.6, which becomes 11, the row for 21.0.
            return (int)((value - this.min) / this.step);
        }

    }

    public interface OnDismissViewListener {
        void onDismiss();
    }

    public interface OnTemperatureChangedListener {
        void onTemperatureChanged(float temperature);
    }

}
