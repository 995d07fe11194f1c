/*
 * Lists the subscription packages cached for the selected vehicle. The list is redrawn on creation
 * and whenever a subscriptions fetch completes. Each time the API connects, it asks for fresh
 * subscriptions and markets, whose results come back through submit.
 */
package com.prireto.jaguar.app.presenters;

import com.prireto.jaguar.app.models.AbstractSubscriptionPackage;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.views.contracts.SubscriptionPackagesView;

import java.util.List;

import timber.log.Timber;

import roboguice.activity.event.OnCreateEvent;
import roboguice.event.Observes;

public class SubscriptionListPresenter extends RefreshablePresenter<SubscriptionPackagesView> {

    /**
     * Read from the creation arguments. Here it is used only in the error log of
     * showSubscriptions.
     */
    private long vehicleId;

    public void onCreateLoadVehicleId(@Observes OnCreateEvent event) {
        try {
            // Without this argument the activity finishes and no packages are shown.
            vehicleId = getLongArgument("SubscriptionSettingsActivity.vehicleId", event.getSavedInstanceState());
        } catch (KeyNotFoundException exception) {
            Timber.e(exception, "No vehicle id passed. Closing subscription activity");
            getActivity().finish();
            return;
        }

        showSubscriptions();
    }

    @Override
    protected void onApiConnected() {
        super.onApiConnected();

        Timber.d("Force update subscriptions & markets list");
        apiService.getSubscriptions();
        apiService.getMarkets();
    }

    @Override
    public void submit(Operation operation) {
        super.submit(operation);

        switch (operation.getType()) {
            case GET_VEHICLE_SUBSCRIPTIONS:
            case GET_VEHICLE_SUBSCRIBED_PACKAGES:
                showSubscriptions();
                break;
        }
    }

    public void showSubscriptions() {
        try {
            List<AbstractSubscriptionPackage> packages = AbstractSubscriptionPackage.getFetchedSubscriptions(getActivity(), preferences.getSelectedVehicleVin());
            // An empty list leaves the view as it was rather than showing zero packages.
            if (packages.size() > 0) {
                getModel().showPackages(packages);
            }
        } catch (Exception exception) {
            Timber.e(exception, "Vehicle id %d is invalid. Closing subscription activity", vehicleId);
            getActivity().finish();
        }
    }

    public long getVehicleId() {
        return vehicleId;
    }
}
