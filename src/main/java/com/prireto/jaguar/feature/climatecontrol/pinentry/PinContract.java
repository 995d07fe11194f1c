/*
 * Checks an entered PIN through the phone. Each complete PIN from the view goes out with the
 * current vehicle's VIN and the service type's name; the phone's answer arrives separately on a
 * shared stream and shows as success with its token or as an incorrect PIN. The screen is
 * dismissed when the user is signed out or the vehicle is stolen.
 */
package com.prireto.jaguar.feature.climatecontrol.pinentry;

import com.prireto.jaguar.AppLocator;
import com.prireto.jaguar.network.model.ServiceType;
import com.prireto.jaguar.util.BaseViewContract;
import com.prireto.jaguar.util.TermsLifecycleCallbacks;
import com.prireto.jaguar.util.VehicleState;

import com.google.android.gms.wearable.PutDataMapRequest;

import rx.android.schedulers.AndroidSchedulers;

/**
 * The PIN entry's presenter: a complete PIN goes to the phone to be checked for the service it is
 * asked for, and the phone's answer, a token or none, shows as success or as a wrong PIN.
 */
public class PinContract extends TermsLifecycleCallbacks<PinContract.PinContractView> {
    /**
     * Must be set before the first PIN arrives, because its name is sent with every request.
     */
    private ServiceType serviceType;

    public interface PinContractView extends BaseViewContract {
        void onCancelled();

        void onDismissed();

        void showSuccess(String authcallback);

        void showIncorrectPin();

        rx.Observable<String> getPinSubject();

        void shakeProgressDots();

        void resetShake();
    }

    public void setServiceType(ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    @Override
    protected void onAttach(final PinContractView view) {
        // The vehicle itself is not used here; following it only dismisses the screen on the
        // signed-out or stolen states.
        followVehicle(vehicle -> { }, view::onDismissed, view::onDismissed);
        untilDetached(view.getPinSubject().subscribe(pin -> {
            // Without a vehicle there is no VIN to send, so the entry is cancelled and nothing
            // goes to the phone.
            VehicleState state = AppLocator.provideVehicleStatus().getValue();
            if (state == null || state.getVehicle() == null) {
                view.onCancelled();
                return;
            }
            // The dots stay shaking while the phone checks the PIN; resetShake stops them when the
            // answer comes.
            view.shakeProgressDots();
            PutDataMapRequest request = request("/request_verify_pin");
            request.getDataMap().putString("vin", state.getVehicle().getVehicleState().getVin());
            request.getDataMap().putString("pin", pin);
            request.getDataMap().putString("KEY_SERVICE_TYPE", serviceType.name());
            sendData(request.asPutDataRequest());
        }));
        untilDetached(AppLocator.providePinResponse().observeOn(AndroidSchedulers.mainThread()).subscribe(token -> {
            view.resetShake();
            // A null token means the phone rejected the PIN.
            if (token != null) {
                view.showSuccess(token);
            } else {
                view.showIncorrectPin();
            }
        }));
    }
}
