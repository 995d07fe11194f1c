/*
 * Feeds a wearable list with one row per value in a float array, labelling the first and last rows
 * with the "lo" and "hi" strings and every other row with its value to one decimal place. The
 * context used for those strings is captured only in createItemViewHolder, so binding depends on
 * at least one holder having been created first. setTemperatures swaps the whole array and redraws
 * the list. getTemperature reads the same array by position, so callers get the raw number even
 * for rows shown as lo or hi.
 */
package com.prireto.jaguar.feature.climatecontrol.temperature;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jaguar.incontrolremote.ch.R;

public final class ClimateControlTemperatureAdapter
        extends WearableListView.Adapter {

    /**
     * Row positions map one to one onto this array, so its length is the row count.
     */
    private float[] temperatures;
    private Context context;

    public ClimateControlTemperatureAdapter(float[] temperatures) {
        super();

        this.temperatures = temperatures;
    }

    @Override
    public int getItemCount() {
        return this.temperatures.length;
    }

    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(WearableListView.ViewHolder holder, int pos) {
        final String text;
        // With a 27-value array, position 0 shows lo, position 26 shows hi, and positions 1 to 25
        // show numbers.
        if (pos == 0) {
            text = context.getResources().getString(R.string.watch_climate_control_temperature_lo);
        }
        else if (pos == getItemCount()-1) {
            text = context.getResources().getString(R.string.watch_climate_control_temperature_hi);
        }
        else {
            // Uses the default locale, so the decimal separator follows the device; 16.0f renders
            // as "16.0" in an English locale.
            text = String.format("%.1f", this.temperatures[pos]);
        }

        ((ItemViewHolder) holder).setLabel(text);
    }

    public void setTemperatures(float[] temperatures) {
        this.temperatures = temperatures;
        notifyDataSetChanged();
    }

    public float getTemperature(int index) {
        return this.temperatures[index];
    }

    public WearableListView.ViewHolder createItemViewHolder(ViewGroup viewGroup, int i) {

        // Overwritten on every holder creation; all holders come from the same list, so the latest
        // parent's context serves later binds.
        context = viewGroup.getContext();

        return new ItemViewHolder(
                LayoutInflater.from(context).inflate(R.layout.climate_control_temperature_item, viewGroup, false)
        );
    }

    public static final class ItemViewHolder extends WearableListView.ViewHolder {

        @Bind(R.id.climate_control_temperature_item_textview) TextView titleTextView;

        ItemViewHolder(View view) {
            super(view);

            ButterKnife.bind(this, view);
        }

        void setLabel(String label) {
            // The label is also stored as the row's tag, so other code can read the shown text
            // from the item view.
            itemView.setTag(label);
            titleTextView.setText(label);
        }

    }

}
