/*
 * Binds the temperature picker's list and degree symbol from its layout and nulls both on unbind.
 * Each lookup fails with the quoted field name if its id is missing.
 */
package com.prireto.jaguar.feature.climatecontrol.temperature;

import android.support.wearable.view.WearableListView;
import android.view.View;

import butterknife.ButterKnife;

import com.jaguar.incontrolremote.ch.R;

public class ClimateControlTemperatureView$$ViewBinder<T extends ClimateControlTemperatureView> implements ButterKnife.ViewBinder<T> {
    public ClimateControlTemperatureView$$ViewBinder() {
    }

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.wearableListView = (WearableListView)finder.castView((View)finder.findRequiredView(source, R.id.climate_control_temperature_wearablelistview, "field \'wearableListView\'"), R.id.climate_control_temperature_wearablelistview, "field \'wearableListView\'");
        // The degree symbol field is a plain View, so no castView check is needed.
        target.degreeView = (View)finder.findRequiredView(source, R.id.climate_control_temperature_view_degreesymbol, "field \'degreeView\'");
    }

    @Override
    public void unbind(T target) {
        target.wearableListView = null;
        target.degreeView = null;
    }
}
