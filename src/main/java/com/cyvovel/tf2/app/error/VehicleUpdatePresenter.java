/*
 * Reads the application's VehicleUpdatingState and passes one boolean flag plus the last-updated
 * value to a DataUpdateListener, on explicit refresh calls or on each EventMarker event. The flag
 * is true while a VHS update runs on an awake vehicle outside demo mode, or whenever no
 * last-updated value exists. It also reports the assistance page to analytics.
 */
package com.cyvovel.tf2.app.error;

import android.support.annotation.NonNull;

import com.google.inject.Inject;
import com.prireto.jaguar.app.JLRApplication;
import com.prireto.jaguar.app.models.VehicleUpdatingState;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.app.presenters.MainPresenter;
import com.prireto.jaguar.app.services.JLRAnalytics;
import com.cyvovel.tf2.app.vehicle.EventMarker;
import com.cyvovel.tf2.app.view.DataUpdateListener;

public class VehicleUpdatePresenter {

    private static final String TAG = VehicleUpdatePresenter.class.getSimpleName();

    @Inject
    MainPresenter stateStore;

    /**
     * Taken from the application singleton at construction; each refresh re-reads its updating
     * state.
     */
    private final JLRApplication app = JLRApplication.getInstance();

    private final DataUpdateListener view;
    private final IPreferences preferences;

    private JLRAnalytics analytics;


    public VehicleUpdatePresenter(@NonNull DataUpdateListener view, @NonNull IPreferences preferences) {
        super();
        this.view = view;
        this.preferences = preferences;
        this.analytics = new JLRAnalytics(app);
    }

    public void trackAssistance() {
        analytics.trackPage(JLRAnalytics.PageName.ASSISTANCE);
    }

    public void refresh() {
        updateView(app.getVehicleUpdatingState());
    }

    /**
     * With force set, clears the VHS-started flag on the state returned by the application before
     * updating the view.
     */
    public void refresh(boolean force) {
        VehicleUpdatingState vehicleUpdatingState = app.getVehicleUpdatingState();

        if (force) {
            vehicleUpdatingState.setVHSStarted(false);
        }

        updateView(vehicleUpdatingState);
    }

    public void onEventMainThread(EventMarker event) {
        //refresh update marker
        refresh();

    }
    private void updateView(VehicleUpdatingState vehicleUpdatingState) {

        final boolean isVHSStarted = vehicleUpdatingState.isVHSStarted();

        // && binds tighter than ||, so the flag is (VHS started and not sleeping and not demo) or
        // lastUpdated is null. For example, started, awake and demo off gives true, while sleeping
        // with a lastUpdated value gives false.
        getView().onDataUpdated(isVHSStarted && !vehicleUpdatingState.isSleeping() && !preferences.isDemoModeActive() || vehicleUpdatingState.getLastUpdated() == null, vehicleUpdatingState.getLastUpdated());
    }

    private DataUpdateListener getView() {
        return view;
    }
}
