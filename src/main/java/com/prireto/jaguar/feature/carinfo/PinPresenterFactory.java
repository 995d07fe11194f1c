/*
 * Fills the car information screen from each vehicle the phone sends: its registration plate, its
 * odometer with the vehicle's distance unit, and its alert states together with whether it is
 * battery electric.
 */
package com.prireto.jaguar.feature.carinfo;

import com.prireto.jaguar.util.BaseViewContract;
import com.prireto.jaguar.util.TermsLifecycleCallbacks;

import java.util.List;

import jlr.sharedlib.model.VehicleAlertState;

/**
 * The car information screen's presenter: the vehicle's plate, mileage and alerts, as the phone sent
 * them.
 */
public class PinPresenterFactory extends TermsLifecycleCallbacks<PinPresenterFactory.View> {

    public interface View extends BaseViewContract {
        void setRegistrationPlate(String licencePlateNumber);

        void setMileage(String mileage, String unit);

        void updateVehicleAlerts(List<VehicleAlertState> vehicleStateList, boolean isElectric);

        void showNotSignedIn();

        void showStolenVehicle();
    }

    @Override
    protected void onAttach(final View view) {
        // The first callback runs for every vehicle received; the view switches to its
        // not-signed-in or stolen screen through the other two.
        followVehicle(vehicle -> {
            view.setRegistrationPlate(vehicle.getVehicleState().getRegistrationNumber());
            view.setMileage(vehicle.getVehicleState().getOdometer(), vehicle.getVehicleState().getDistanceUnit());
            view.updateVehicleAlerts(vehicle.getVehicleAlertState(), vehicle.isBEV());
        }, view::showNotSignedIn, view::showStolenVehicle);
    }
}
