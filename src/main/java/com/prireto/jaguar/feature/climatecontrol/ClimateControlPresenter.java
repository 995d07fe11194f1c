package com.prireto.jaguar.feature.climatecontrol;

import com.google.android.gms.wearable.PutDataMapRequest;
import com.prireto.jaguar.AppLocator;
import com.prireto.jaguar.util.BaseViewContract;
import com.prireto.jaguar.util.TermsLifecycleCallbacks;

import jlr.sharedlib.model.CurrentVehicle;
import jlr.sharedlib.model.VehicleRemoteClimateControlState;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The climate screen's presenter. Start and stop each ask for the PIN first; with the PIN and the
 * phone's token the request goes to the phone, and the phone's answer shows as running, complete or
 * an error. The dial's temperature is sent with a start.
 */
public class ClimateControlPresenter extends TermsLifecycleCallbacks<ClimateControlPresenter.ClimateControlPresenterView> {
    /**
     * At or below the LO bound, or at or above HI, the view shows LO or HI instead of a number.
     * The Fahrenheit pair applies when the vehicle's climate is imperial.
     */
    private static final float CELSIUS_LO = 15.5f;
    private static final float CELSIUS_HI = 28.5f;
    private static final float FAHRENHEIT_LO = 58f;
    private static final float FAHRENHEIT_HI = 84f;

    private CurrentVehicle vehicle;
    private float temperature;
    /** Whether the request waiting for the PIN or for the phone is a start, rather than a stop. */
    private boolean starting;
    /**
     * Set once a stop is confirmed. While it is set, a vehicle with the climate off leaves the
     * complete view in place instead of the start page; a running climate clears it.
     */
    private boolean complete;
    /** Whether a start or stop went to the phone and its answer has not come yet. */
    private boolean waiting;
    /** Whether the phone has started the climate, and the vehicle read after it is to show its remaining minutes. */
    private boolean started;

    public interface ClimateControlPresenterView extends BaseViewContract {
        Observable<Void> getStartClicks();

        Observable<Void> getPauseClicks();

        Observable<Void> getStopClicks();

        Observable<PinResult> getPinResults();

        Observable<Float> getTemperatureChanges();

        Observable<Void> getDismissClicks();

        void showStart();

        void showRunning(int remainingMinutes, boolean shouldAnimate);

        void showPaused(int remainingMinutes, boolean shouldAnimate);

        void showLoading(boolean starting);

        void showComplete(boolean animate);

        void showError();

        void setPagingState(boolean enabled);

        void requestEnginePin(boolean engineOn);

        void showStolenVehicle();

        void showNotSignedIn();

        void setTemperature(float temperature, boolean isFahrenheit);

        void setTemperatureHi();

        void setTemperatureLo();

        void setTemperatureDial(boolean isCelsius, float targetTemperature);
    }

    @Override
    protected void onAttach(final ClimateControlPresenterView view) {
        followVehicle(current -> {
            // Only the first vehicle seeds the temperature and the dial's unit; later vehicles
            // keep what the user set on the dial.
            boolean first = vehicle == null;
            vehicle = current;
            VehicleRemoteClimateControlState climate = current.getClimateControlState();
            if (first) {
                temperature = climate.getTargetTemperature();
                view.setTemperatureDial(!climate.isImperial(), temperature);
                showTemperature(view);
            }
            // The first vehicle after a confirmed start shows its remaining minutes with
            // animation, whatever it reports about the climate, and ends the wait.
            if (started) {
                started = false;
                waiting = false;
                view.showRunning(climate.getRemainingRuntimeInMinutes(), true);
                view.setPagingState(false);
                return;
            }
            // While an answer is pending, vehicle updates must not replace the loading view.
            if (waiting) {
                return;
            }
            if (climate.isRemoteClimateControlOn()) {
                complete = false;
                view.setPagingState(false);
                view.showRunning(climate.getRemainingRuntimeInMinutes(), false);
            } else if (!complete) {
                view.setPagingState(true);
                view.showStart();
            }
        }, view::showNotSignedIn, view::showStolenVehicle);

        // A paused climate starts again from its button.
        untilDetached(Observable.merge(view.getStartClicks(), view.getPauseClicks()).subscribe(click -> {
            // Set before the PIN is asked for, so the PIN result sends a start rather than a stop.
            starting = true;
            view.requestEnginePin(true);
        }));
        untilDetached(view.getStopClicks().subscribe(click -> {
            starting = false;
            view.requestEnginePin(false);
        }));
        untilDetached(view.getTemperatureChanges().subscribe(changed -> {
            temperature = changed;
            showTemperature(view);
        }));
        // The view signals each change it settles into; once it shows complete, the dial may be used again.
        untilDetached(view.getDismissClicks().subscribe(settled -> {
            if (complete) {
                view.setPagingState(true);
            }
        }));
        // A start carries the engine-on token and the dial's temperature; a stop carries only the
        // engine-off token.
        untilDetached(view.getPinResults().subscribe(result -> {
            waiting = true;
            view.showLoading(starting);
            String vin = vehicle.getVehicleState().getVin();
            PutDataMapRequest request = request(starting ? "/PATH_REQUEST_CLIMATE_CONTROL_REMOTE_ENGINE_START"
                    : "/PATH_REQUEST_CLIMATE_CONTROL_REMOTE_ENGINE_STOP");
            request.getDataMap().putString("vin", vin);
            request.getDataMap().putString("pin", result.getPin());
            if (starting) {
                request.getDataMap().putString("KEY_ENGINE_ON_TOKEN", result.getToken());
                request.getDataMap().putFloat("KEY_CLIMATE_TEMPERATURE", temperature);
            } else {
                request.getDataMap().putString("KEY_ENGINE_OFF_TOKEN", result.getToken());
            }
            sendData(request.asPutDataRequest());
        }));
        untilDetached(AppLocator.provideClimateControlStartSuccess().observeOn(AndroidSchedulers.mainThread()).subscribe(done -> {
            // A start keeps waiting set until the next vehicle arrives, so that vehicle can show
            // the running minutes. A stop completes at once.
            if (starting) {
                started = true;
            } else {
                waiting = false;
                complete = true;
                view.showComplete(true);
            }
            // Asks the phone for the vehicle so the screen catches up with the climate's new
            // state.
            requestVehicle();
        }));
        untilDetached(AppLocator.provideClimateControlStartFailure().observeOn(AndroidSchedulers.mainThread())
                .subscribe(failed -> {
                    // Clearing the wait lets later vehicle updates replace the error.
                    waiting = false;
                    view.showError();
                }));
    }

    /** The dial's ends stand for LO and HI. */
    private void showTemperature(ClimateControlPresenterView view) {
        // Before any vehicle arrives, the bounds are taken as Celsius.
        boolean fahrenheit = vehicle != null && vehicle.getClimateControlState().isImperial();
        if (temperature <= (fahrenheit ? FAHRENHEIT_LO : CELSIUS_LO)) {
            view.setTemperatureLo();
        } else if (temperature >= (fahrenheit ? FAHRENHEIT_HI : CELSIUS_HI)) {
            view.setTemperatureHi();
        } else {
            view.setTemperature(temperature, fahrenheit);
        }
    }
}
