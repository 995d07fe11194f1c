/*
 * Draws the vehicle on the full map once both a vehicle and a map exist, and again whenever either
 * changes. On attach it follows the vehicle only to route away when signed out or stolen, then
 * combines the app-wide vehicle stream with the view's map stream, and asks the view to show its
 * map last.
 */
package com.prireto.jaguar.feature.location.map;

import com.google.android.gms.maps.GoogleMap;
import com.prireto.jaguar.AppLocator;
import com.prireto.jaguar.util.BaseViewContract;
import com.prireto.jaguar.util.TermsLifecycleCallbacks;
import com.prireto.jaguar.util.VehicleState;

import jlr.sharedlib.model.CurrentVehicle;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The full map's presenter: it asks for the map, and puts the vehicle on it once both are there.
 */
public class ShowEndAction extends TermsLifecycleCallbacks<ShowEndAction.PinSuccessAction> {

    public interface PinSuccessAction extends BaseViewContract {
        void navigateToNotSignedIn();

        void navigateToStolenVehicle();

        Observable<Void> getResumeSignal();

        Observable<GoogleMap> getMapSubject();

        void showMap();

        void showVehicleOnMap(CurrentVehicle vehicle, GoogleMap googleMap);
    }

    @Override
    protected void onAttach(final PinSuccessAction view) {
        followVehicle(vehicle -> { }, view::navigateToNotSignedIn, view::navigateToStolenVehicle);
        // States without a vehicle are dropped, so showVehicleOnMap never gets a null vehicle.
        Observable<CurrentVehicle> vehicles = AppLocator.provideVehicleStatus()
                .filter(state -> state.getVehicle() != null).map(VehicleState::getVehicle);
        // Each pair becomes a Runnable that runs on the main thread; onBackpressureLatest keeps
        // only the newest waiting draw when pairs come faster than that thread takes them.
        untilDetached(Observable.combineLatest(vehicles, view.getMapSubject(),
                (vehicle, map) -> (Runnable) () -> view.showVehicleOnMap(vehicle, map))
                .onBackpressureLatest().observeOn(AndroidSchedulers.mainThread()).subscribe(Runnable::run));
        view.showMap();
    }
}
