/*
 * Compound layout that shows an electric vehicle's charge level, battery range and odometer,
 * inflated into itself from a layout resource. Every constructor calls initViews to find the child
 * views. Those child views must exist before update runs. Callers use the ConsumptionView methods:
 * show and hide switch visibility, and update pushes the values.
 */
package com.prireto.jaguar.widget.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.ev.ElectricVehicle;
import com.prireto.jaguar.widget.view.consumption.ConsumptionView;
import com.cyvovel.tf2.app.view.widget.MetricView;

public class BatteryElectricVehicleConsumption extends LinearLayout implements ConsumptionView {

    private FuelBar chargeLevel;
    private MetricView rangeView;
    private MetricView odometerView;

    public BatteryElectricVehicleConsumption(Context context) {
        this(context, null);
    }

    public BatteryElectricVehicleConsumption(Context context, @Nullable AttributeSet attr) {
        this(context, attr, 0);
    }

    public BatteryElectricVehicleConsumption(Context context, @Nullable AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        initViews(context);
    }

    @TargetApi(21)
    public BatteryElectricVehicleConsumption(Context context, AttributeSet attrs, int defStyleAttr,
                                    int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * Each child is cast to the type shown, so the layout ids must have these types; an id that is
     * missing from the layout leaves a null field and fails in update.
     */
    private void initViews(Context context) {
        inflate(context, R.layout.battery_electric_vehicle_consumption, this);
        chargeLevel = (FuelBar) findViewById(R.id.charge_level);
        rangeView = (MetricView) findViewById(R.id.range_view);
        odometerView = (MetricView) findViewById(R.id.odometer_view);
    }

    /**
     * GONE also frees the layout space, unlike INVISIBLE.
     */
    @Override
    public void hide() {
        setVisibility(View.GONE);
    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);
    }

    /**
     * The odometer value comes from the caller rather than from the vehicle object;
     * electricVehicle must not be null.
     */
    @Override
    public void update(ElectricVehicle electricVehicle, int odometer) {
        chargeLevel.setLevel(electricVehicle.getStateOfCharge());
        rangeView.setValue(electricVehicle.getRangeOnBattery());
        odometerView.setValue(odometer);
    }
}
