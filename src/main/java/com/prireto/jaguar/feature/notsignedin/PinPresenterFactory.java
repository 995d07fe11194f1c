package com.prireto.jaguar.feature.notsignedin;

import com.prireto.jaguar.AppLocator;
import com.prireto.jaguar.util.BaseViewContract;
import com.prireto.jaguar.util.TermsLifecycleCallbacks;

import rx.android.schedulers.AndroidSchedulers;

/**
 * The not-signed-in screen's presenter: "open on phone" asks the phone to show its sign-in, a
 * spinner shows while the phone signs in, and the screen goes home once the phone sends a vehicle.
 */
public class PinPresenterFactory extends TermsLifecycleCallbacks<PinPresenterFactory.ShowEndAction> {

    public interface ShowEndAction extends BaseViewContract {
        void navigateToHome();

        void navigateToStolenVehicle();

        void showLoading();

        void hideLoading();

        rx.Observable<Void> getOpenOnPhoneClicks();
    }

    @Override
    protected void onAttach(final ShowEndAction view) {
        // The spinner starts hidden until the login stream says a sign-in is running.
        view.hideLoading();
        // Each click sends an empty message; the path carries the whole request.
        untilDetached(view.getOpenOnPhoneClicks().subscribe(click -> sendMessage("/PATH_REQUEST_LOGIN", new byte[0])));
        // Switched to the main thread because the spinner is a view.
        untilDetached(AppLocator.provideLoginInProgress().observeOn(AndroidSchedulers.mainThread()).subscribe(inProgress -> {
            if (inProgress) {
                view.showLoading();
            } else {
                view.hideLoading();
            }
        }));
        // The only way out is a vehicle arriving. Not-signed-in is ignored because this is already
        // that screen.
        followVehicle(vehicle -> view.navigateToHome(), () -> { }, view::navigateToStolenVehicle);
    }
}
