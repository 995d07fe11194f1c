/*
 * Binds the item holder's titleTextView to the row layout's temperature text view and clears it on
 * unbind. findRequiredView fails with the quoted field name when that id is missing from the row,
 * and castView checks that the view found is a TextView.
 */
package com.prireto.jaguar.feature.climatecontrol.temperature;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jaguar.incontrolremote.ch.R;

public class ClimateControlTemperatureAdapter$ItemViewHolder$$ViewBinder<T extends ClimateControlTemperatureAdapter.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
    public ClimateControlTemperatureAdapter$ItemViewHolder$$ViewBinder() {
    }

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.titleTextView = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.climate_control_temperature_item_textview, "field \'titleTextView\'"), R.id.climate_control_temperature_item_textview, "field \'titleTextView\'");
    }

    @Override
    public void unbind(T target) {
        target.titleTextView = null;
    }
}
