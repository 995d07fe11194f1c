package com.prireto.jaguar.feature.fuel;

import com.prireto.jaguar.util.BaseViewContract;
import com.prireto.jaguar.util.TermsLifecycleCallbacks;

import jlr.sharedlib.model.CurrentVehicle;

/**
 * The fuel screen's presenter: the range, and the fuel or charge level, of the vehicle the phone
 * sent.
 */
public class FuelContract extends TermsLifecycleCallbacks<FuelContract.FuelView> {

    public interface FuelView extends BaseViewContract {
        void onVehicleUpdated(CurrentVehicle currentVehicle);

        void onNotSignedIn();

        void onStolenVehicle();
    }

    @Override
    protected void onAttach(FuelView view) {
        // Every vehicle the phone sends goes straight to the view; nothing is filtered or derived
        // here.
        followVehicle(view::onVehicleUpdated, view::onNotSignedIn, view::onStolenVehicle);
    }
}
