/*
 * Shows one subscription's title and description, taken from the creation arguments. It closes the
 * screen when either argument is missing. It also closes it when a completed subscriptions fetch
 * leaves no cached package with that title for the selected vehicle.
 */
package com.prireto.jaguar.app.presenters;

import android.os.Bundle;

import com.prireto.jaguar.app.models.AbstractSubscriptionPackage;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.views.contracts.TwoFieldView;

import java.util.List;

import timber.log.Timber;

import roboguice.activity.event.OnCreateEvent;
import roboguice.event.Observes;

public class SubscriptionDetailsPresenter extends RefreshablePresenter<TwoFieldView> {

    String subscriptionTitle;
    String subscriptionDescription;

    public void onCreateLoadSubscriptionDetails(@Observes OnCreateEvent event) {
        try {
            Bundle savedInstanceState = event.getSavedInstanceState();
            // A missing key throws KeyNotFoundException, which finishes the activity before
            // showContent is reached. The title may already be assigned when only the description
            // is absent.
            subscriptionTitle = getStringArgument("SubscriptionTitle", savedInstanceState);
            subscriptionDescription = getStringArgument("SubscriptionDescription", savedInstanceState);
        } catch (KeyNotFoundException exception) {
            Timber.e(exception, "No subscription id passed. Closing activity");
            getActivity().finish();
            return;
        }

        getModel().showContent(subscriptionTitle, subscriptionDescription);
    }

    public String getSubscriptionTitle() {
        return subscriptionTitle;
    }

    public String getSubscriptionDescription() {
        return subscriptionDescription;
    }

    @Override
    public void submit(Operation operation) {
        super.submit(operation);

        switch (operation.getType()) {
            case GET_VEHICLE_SUBSCRIPTIONS:
            case GET_VEHICLE_SUBSCRIBED_PACKAGES:
                // After either subscriptions fetch completes, the cached packages are checked
                // again, and the screen closes if its subscription is no longer among them.
                if (!hasSubscription()) {
                    getActivity().finish();
                }
                break;
        }
    }

    private boolean hasSubscription() {
        List<AbstractSubscriptionPackage> packages = AbstractSubscriptionPackage.getFetchedSubscriptions(getActivity(), preferences.getSelectedVehicleVin());
        for (AbstractSubscriptionPackage p : packages) {
            // Matching compares each package's readable name exactly with the title, and unnamed
            // packages are skipped. An empty list gives false, which closes the screen.
            if (p.getReadableName() != null && p.getReadableName().equals(subscriptionTitle)) {
                return true;
            }
        }
        return false;
    }
}
