package com.prireto.jaguar.feature.security;

import com.prireto.jaguar.AppLocator;
import com.prireto.jaguar.feature.climatecontrol.PinResult;
import com.prireto.jaguar.util.BaseViewContract;
import com.prireto.jaguar.util.TermsLifecycleCallbacks;

import jlr.sharedlib.model.CurrentVehicle;
import jlr.sharedlib.model.VehicleSecurityState;
import jlr.sharedlib.wearmessages.UnlockLockMessages;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The security screen's presenter: it shows whether the vehicle is locked, and locks or unlocks it
 * behind the PIN, with the token the phone gave for the PIN.
 */
public class SecurityPresenter extends TermsLifecycleCallbacks<SecurityPresenter.SecurityView> {
    /**
     * Latest vehicle from followVehicle; its VIN is read when a PIN result arrives.
     */
    private CurrentVehicle vehicle;
    /**
     * Which button was pressed last; read when the PIN comes back to choose lock or unlock.
     */
    private boolean unlocking;

    public interface SecurityView extends BaseViewContract {
        void showSecurityState(VehicleSecurityState state);

        Observable<Void> getLockClicks();

        Observable<Void> getUnlockClicks();

        Observable<PinResult> getPinResults();

        void requestPin(boolean unlock);

        void showContactingVehicle(boolean show);

        void showLockFailed();

        void onNotSignedIn();

        void onStolenVehicle();
    }

    @Override
    protected void onAttach(final SecurityView view) {
        // Every vehicle update refreshes the shown lock state.
        followVehicle(current -> {
            vehicle = current;
            view.showSecurityState(current.getSecurityStatus());
        }, view::onNotSignedIn, view::onStolenVehicle);
        untilDetached(view.getLockClicks().subscribe(click -> {
            // Set before asking for the PIN so the result is matched to lock.
            unlocking = false;
            view.requestPin(false);
        }));
        untilDetached(view.getUnlockClicks().subscribe(click -> {
            // Set before asking for the PIN so the result is matched to unlock.
            unlocking = true;
            view.requestPin(true);
        }));
        untilDetached(view.getPinResults().subscribe(result -> {
            view.showContactingVehicle(true);
            // Sends the token the phone issued for the PIN, not the PIN itself.
            sendData(UnlockLockMessages.buildRequest(vehicle.getVehicleState().getVin(), result.getToken(), unlocking));
        }));
        // The phone answers with no value when the locks changed, and with an error when they did not.
        untilDetached(AppLocator.provideLockState().observeOn(AndroidSchedulers.mainThread()).subscribe(outcome -> {
            // The spinner is hidden on success and on failure alike.
            view.showContactingVehicle(false);
            if (outcome == null) {
                // Asks for the vehicle again so the screen shows the new lock state.
                requestVehicle();
            } else {
                view.showLockFailed();
            }
        }));
    }
}
