/*
 * Binds the fuel screen's gauge, range text, range subtitle and the container that is margined in
 * onCreate, and nulls all four on unbind. findRequiredView fails with the quoted field name when
 * an id is missing. castView checks the gauge and text view types.
 */
package com.prireto.jaguar.feature.fuel;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.feature.fuel.widget.FuelGaugeView;

public class FuelActivity$$ViewBinder<T extends FuelActivity> implements ButterKnife.ViewBinder<T> {
    public FuelActivity$$ViewBinder() {
    }

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.fuelGaugeView = (FuelGaugeView)finder.castView((View)finder.findRequiredView(source, R.id.fuelgaugeview, "field \'fuelGaugeView\'"), R.id.fuelgaugeview, "field \'fuelGaugeView\'");
        target.rangeTextView = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.fuel_range_textview, "field \'rangeTextView\'"), R.id.fuel_range_textview, "field \'rangeTextView\'");
        target.rangeSubtitleTextView = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.fuel_range_subtitle_textview, "field \'rangeSubtitleTextView\'"), R.id.fuel_range_subtitle_textview, "field \'rangeSubtitleTextView\'");
        // The container is looked up by the climate_control_start_container id, and as a plain
        // View it needs no cast check.
        target.viewContainer = (View)finder.findRequiredView(source, R.id.climate_control_start_container, "field \'viewContainer\'");
    }

    @Override
    public void unbind(T target) {
        target.fuelGaugeView = null;
        target.rangeTextView = null;
        target.rangeSubtitleTextView = null;
        target.viewContainer = null;
    }
}
