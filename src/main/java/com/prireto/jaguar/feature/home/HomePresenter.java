package com.prireto.jaguar.feature.home;

import com.prireto.jaguar.AppLocator;
import com.prireto.jaguar.feature.location.LocationPresenter;
import com.prireto.jaguar.util.BaseViewContract;
import com.prireto.jaguar.util.TermsLifecycleCallbacks;
import com.prireto.jaguar.util.VehicleState;

import java.util.Date;

import jlr.sharedlib.model.CurrentVehicle;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The home screen's presenter: each time the screen shows it asks the phone for the vehicle, and
 * once the menu is built it shows the vehicle, when it last reported, and how many minutes' walk
 * away it is.
 */
public class HomePresenter extends TermsLifecycleCallbacks<HomePresenter.HomePresenterCallbacks> {
    public interface HomePresenterCallbacks extends BaseViewContract {
        void showLoading();

        void hideLoading();

        void showVehicle(CurrentVehicle vehicle);

        void showLastContacted(Date lastContact);

        Observable<Void> getCreateSignal();

        Observable<Void> getResumeSignal();

        void showNotSignedIn();

        void showStolenVehicle();

        void setSelectedIndex(int i);
    }

    @Override
    protected void onAttach(final HomePresenterCallbacks view) {
        // Each resume asks the phone again, so the vehicle and its last-reported time refresh
        // whenever the screen shows.
        untilDetached(view.getResumeSignal().subscribe(resumed -> requestVehicle()));
        // Only the first create signal counts, so the vehicle and the walking distance are
        // followed once per attach.
        untilDetached(view.getCreateSignal().first().subscribe(created -> {
            view.showLoading();
            followVehicle(vehicle -> {
                view.hideLoading();
                view.showVehicle(vehicle);
                view.showLastContacted(vehicle.getVehicleState().getLastUpdated());
            }, view::showNotSignedIn, view::showStolenVehicle);
            // An unknown distance is skipped, and the selection keeps its last value. The walking
            // minutes go to setSelectedIndex; for example, 400 m gives 5.
            untilDetached(AppLocator.provideWalkingDistance().filter(metres -> metres != null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(metres -> view.setSelectedIndex(LocationPresenter.walkingMinutes(metres))));
        }));
    }
}
