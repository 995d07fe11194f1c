package com.prireto.jaguar.feature.error;

import com.prireto.jaguar.util.BaseViewContract;
import com.prireto.jaguar.util.TermsLifecycleCallbacks;

/**
 * The error screen's presenter: while the error shows, it leaves for the not-signed-in or stolen
 * vehicle screen when the phone reports either.
 */
public class ErrorContract extends TermsLifecycleCallbacks<ErrorContract.ErrorView> {

    public interface ErrorView extends BaseViewContract {
        void onNotSignedIn();

        void onStolenVehicle();
    }

    @Override
    protected void onAttach(ErrorView view) {
        // The vehicle itself is ignored; only a signed-out or stolen vehicle matters here, and
        // each moves to its own screen.
        followVehicle(vehicle -> { }, view::onNotSignedIn, view::onStolenVehicle);
    }
}
