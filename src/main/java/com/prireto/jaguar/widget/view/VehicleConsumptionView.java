/*
 * Inflates its children from a layout and keeps a fuel bar and two metric views, which the setters
 * fill. The int overloads hand a number to the metric view's setValue, while the String overloads
 * put ready-made text in place. Show and hide change only visibility, and reset clears the values
 * without hiding the view.
 */
package com.prireto.jaguar.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvovel.tf2.app.view.widget.MetricView;
import com.jaguar.incontrolremote.ch.R;

/**
 * The fuel level of a combustion vehicle, with its range and odometer, given as distances or as
 * ready-made texts.
 */
public class VehicleConsumptionView extends LinearLayout {

    private final FuelBar fuelLevel;
    private final MetricView rangeView;
    private final MetricView odometerView;

    public VehicleConsumptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // inflate attaches the layout's children to this view, so it must run before the lookups
        // below can find them.
        inflate(context, R.layout.vehicle_consumption, this);
        setOrientation(VERTICAL);
        fuelLevel = (FuelBar) findViewById(R.id.fuel_level);
        rangeView = (MetricView) findViewById(R.id.range_view);
        odometerView = (MetricView) findViewById(R.id.odometer_view);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void reset() {
        // Level 0 and null texts empty the view, which stays visible.
        fuelLevel.setLevel(0);
        rangeView.setText(null);
        odometerView.setText(null);
    }

    public void setFuelLevel(float level) {
        fuelLevel.setLevel(level);
    }

    public void setVehicleRange(int range) {
        rangeView.setValue(range);
    }

    public void setVehicleRange(String range) {
        rangeView.setText(range);
    }

    public void setOdometer(int odometer) {
        odometerView.setValue(odometer);
    }

    public void setOdometer(String odometer) {
        odometerView.setText(odometer);
    }
}
