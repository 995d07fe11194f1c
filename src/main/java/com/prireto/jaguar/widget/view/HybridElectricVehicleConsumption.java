/*
 * Shows a hybrid vehicle's fuel and battery readings. Each constructor inflates one layout into
 * this LinearLayout and caches five child views. `update` then copies values from an
 * `ElectricVehicle`, plus a separate odometer reading, into those views. `hide` and `show` only
 * switch the visibility between GONE and VISIBLE.
 */
package com.prireto.jaguar.widget.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.ev.ElectricVehicle;
import com.prireto.jaguar.widget.view.consumption.ConsumptionView;
import com.cyvovel.tf2.app.view.widget.MetricView;

public class HybridElectricVehicleConsumption extends LinearLayout implements ConsumptionView {

    private FuelBar fuelLevelBar;
    private MetricView fuelDistanceView;
    private FuelBar chargeLevelBar;
    private MetricView chargeDistanceView;
    private MetricView odometerView;

    public HybridElectricVehicleConsumption( Context context) {
        this(context, null);
    }

    public HybridElectricVehicleConsumption( Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HybridElectricVehicleConsumption( Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The two shorter constructors chain into this one, so the child fields are set before
        // `update` can be called.
        bindViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HybridElectricVehicleConsumption( Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // This constructor calls the four-argument super directly instead of chaining, so it must
        // bind the views itself.
        bindViews(context);
    }

    private void bindViews(Context context) {
        // Passing `this` as root attaches the layout's views as children, so the lookups below
        // search this view's subtree. A cast throws `ClassCastException` if an id belongs to a
        // different view type.
        inflate(context, R.layout.hybrid_electric_vehicle_consumption, this);
        fuelLevelBar = (FuelBar) findViewById(R.id.fuel_level);
        fuelDistanceView = (MetricView) findViewById(R.id.fuel_distance);
        chargeLevelBar = (FuelBar) findViewById(R.id.charge_level);
        chargeDistanceView = (MetricView) findViewById(R.id.charge_distance);
        odometerView = (MetricView) findViewById(R.id.odometer_view);
    }

    @Override
    public void hide() {
        // GONE, unlike INVISIBLE, also removes the view from layout, so its siblings take up the
        // freed space.
        setVisibility(View.GONE);
    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void update(ElectricVehicle electricVehicle, int odometerReading) {
        fuelLevelBar.setLevel(electricVehicle.getFuelLevel());
        fuelDistanceView.setValue(electricVehicle.getDistanceToEmptyFuel());

        chargeLevelBar.setLevel(electricVehicle.getStateOfCharge());
        chargeDistanceView.setValue(electricVehicle.getRangeOnBattery());

        odometerView.setValue(odometerReading);
    }
}
