/*
 * Binds the views of CarInfoActivity's layout into that activity's annotated fields and releases
 * them again, one entry per @Bind field there. bind looks up each ID in the given source through
 * ButterKnife's Finder. It casts each view to the field's type, except the top-row container,
 * which stays a plain View. unbind clears the same thirteen fields. Any field added to or removed
 * from the activity needs a matching lookup here and a matching null assignment in unbind.
 */
package com.prireto.jaguar.feature.carinfo;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jaguar.incontrolremote.ch.R;

public class CarInfoActivity$$ViewBinder<T extends CarInfoActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with an error when the ID is not in the layout; the quoted field
        // text serves only that error message.
        view = finder.findRequiredView(source, R.id.car_info_icons_top_row_container, "field 'topRowContainer'");
        // No cast is needed because this field is declared as View.
        target.topRowContainer = view;
        view = finder.findRequiredView(source, R.id.car_info_brake_fluid, "field 'brakeFluid'");
        // castView converts the view to the field's declared type: ImageView for the icons,
        // TextView for the plate and mileage fields. Its error names the field if the view has
        // another type.
        target.brakeFluid = finder.castView(view, R.id.car_info_brake_fluid, "field 'brakeFluid'");
        view = finder.findRequiredView(source, R.id.car_info_brake_pad, "field 'brakePad'");
        target.brakePad = finder.castView(view, R.id.car_info_brake_pad, "field 'brakePad'");
        view = finder.findRequiredView(source, R.id.car_info_coolant, "field 'coolant'");
        target.coolant = finder.castView(view, R.id.car_info_coolant, "field 'coolant'");
        view = finder.findRequiredView(source, R.id.car_info_service, "field 'service'");
        target.service = finder.castView(view, R.id.car_info_service, "field 'service'");
        view = finder.findRequiredView(source, R.id.car_info_oil_level, "field 'oilLevel'");
        target.oilLevel = finder.castView(view, R.id.car_info_oil_level, "field 'oilLevel'");
        view = finder.findRequiredView(source, R.id.car_info_tyre_pressure, "field 'tyrePressure'");
        target.tyrePressure = finder.castView(view, R.id.car_info_tyre_pressure, "field 'tyrePressure'");
        view = finder.findRequiredView(source, R.id.car_info_tyre_pressure_monitoring, "field 'tyrePressureMonitoring'");
        target.tyrePressureMonitoring = finder.castView(view, R.id.car_info_tyre_pressure_monitoring, "field 'tyrePressureMonitoring'");
        view = finder.findRequiredView(source, R.id.car_info_washer, "field 'washer'");
        target.washer = finder.castView(view, R.id.car_info_washer, "field 'washer'");
        view = finder.findRequiredView(source, R.id.car_info_registration_plate, "field 'registrationPlate'");
        target.registrationPlate = finder.castView(view, R.id.car_info_registration_plate, "field 'registrationPlate'");
        view = finder.findRequiredView(source, R.id.car_info_registration_plate_subtitle, "field 'registrationPlateSubtitle'");
        target.registrationPlateSubtitle = finder.castView(view, R.id.car_info_registration_plate_subtitle, "field 'registrationPlateSubtitle'");
        view = finder.findRequiredView(source, R.id.car_info_vehicle_mileage, "field 'mileage'");
        target.mileage = finder.castView(view, R.id.car_info_vehicle_mileage, "field 'mileage'");
        view = finder.findRequiredView(source, R.id.car_info_vehicle_mileage_subtitle, "field 'mileageSubtitle'");
        target.mileageSubtitle = finder.castView(view, R.id.car_info_vehicle_mileage_subtitle, "field 'mileageSubtitle'");
    }

    @Override public void unbind(T target) {
        // Nulling every bound field drops the activity's references to its views.
        target.topRowContainer = null;
        target.brakeFluid = null;
        target.brakePad = null;
        target.coolant = null;
        target.service = null;
        target.oilLevel = null;
        target.tyrePressure = null;
        target.tyrePressureMonitoring = null;
        target.washer = null;
        target.registrationPlate = null;
        target.registrationPlateSubtitle = null;
        target.mileage = null;
        target.mileageSubtitle = null;
    }
}
