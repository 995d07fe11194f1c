package com.prireto.jaguar.feature.stolenvehicle;

import com.prireto.jaguar.util.BaseViewContract;
import com.prireto.jaguar.util.TermsLifecycleCallbacks;

import rx.Observable;

/**
 * The stolen-vehicle screen's presenter: the call button asks the phone to call the stolen-vehicle
 * helpline, and the screen leaves once the phone no longer reports the vehicle stolen.
 */
public class StolenVehiclePresenter extends TermsLifecycleCallbacks<StolenVehiclePresenter.StolenVehicleView> {

    public interface StolenVehicleView extends BaseViewContract {
        Observable<Void> getCallClicks();

        void navigateToHome();

        void navigateToNotSignedIn();
    }

    @Override
    protected void onAttach(StolenVehicleView view) {
        // Each click sends an empty message; the path carries the whole request.
        untilDetached(view.getCallClicks().subscribe(click -> sendMessage("/call_stolen_vehicle_helpline", new byte[0])));
        // Any vehicle that is not stolen leaves for home. The stolen callback does nothing because
        // this is already that screen.
        followVehicle(vehicle -> view.navigateToHome(), view::navigateToNotSignedIn, () -> { });
    }
}
