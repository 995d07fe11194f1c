/*
 * Drives the renewal screen for one subscription. The creation arguments give its title,
 * description, expiry date and three expiry flags, which are all passed to the view except the
 * description, together with whether the market allows renewal. The market is valid only when the
 * cached markets list contains the selected country code. When either subscriptions fetch
 * completes and no cached package for the selected vehicle has the same title, the screen closes
 * itself.
 */
package com.prireto.jaguar.app.presenters;

import android.os.Bundle;

import com.prireto.jaguar.app.models.AbstractSubscriptionPackage;
import com.prireto.jaguar.app.models.MarketsList;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.views.contracts.ProfileSaveView;

import java.util.List;

import timber.log.Timber;

import roboguice.activity.event.OnCreateEvent;
import roboguice.event.Observes;

public class SubscriptionRenewPresenter extends RefreshablePresenter<ProfileSaveView> {

    private String title;
    private String description;
    private String expirationDate;
    private boolean expired;
    private boolean expiring;
    private boolean expiredLessThan6Months;

    public void onCreateLoadRenewalDetails(@Observes OnCreateEvent event) {
        try {
            Bundle savedInstanceState = event.getSavedInstanceState();
            // All six keys are required. The first missing one throws and finishes the activity
            // without showing the profile, and every field after it keeps its default value.
            expired = getBooleanArgument("SubscriptionIsExpired", savedInstanceState);
            expiring = getBooleanArgument("SubscriptionIsExpiring", savedInstanceState);
            expiredLessThan6Months = getBooleanArgument("SubscriptionIsExpiredLessThen6Month", savedInstanceState);
            expirationDate = getStringArgument("SubscriptionExpirationDate", savedInstanceState);
            title = getStringArgument("SubscriptionTitle", savedInstanceState);
            description = getStringArgument("SubscriptionDescription", savedInstanceState);
        } catch (KeyNotFoundException exception) {
            Timber.e(exception, "No subscription id passed. Closing activity");
            getActivity().finish();
            return;
        }

        MarketsList marketsList = MarketsList.fetchList(getActivity());
        // A null list, null markets, or a country code absent from the markets all give false. For
        // example, markets that hold only other codes yield false, which the view receives as its
        // last argument.
        boolean marketValid = (marketsList != null && marketsList.getMarkets() != null && marketsList.getMarkets().contains(preferences.getSelectedCountryCode()));

        if (!marketValid) {
            Timber.d("Market is invalid, do not show renew button.");
        }
        // The description is kept only for getDescription and is not passed to the view.
        getModel().showProfile(title, expirationDate, expired, expiring, expiredLessThan6Months, marketValid);
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public void submit(Operation operation) {
        super.submit(operation);

        switch (operation.getType()) {
            case GET_VEHICLE_SUBSCRIPTIONS:
            case GET_VEHICLE_SUBSCRIBED_PACKAGES:
                // Either subscriptions fetch re-checks the cache, and the activity finishes when
                // this title is no longer found there.
                if (!hasSubscription()) {
                    getActivity().finish();
                }
                break;
        }
    }

    private boolean hasSubscription() {
        List<AbstractSubscriptionPackage> packages = AbstractSubscriptionPackage.getFetchedSubscriptions(getActivity(), preferences.getSelectedVehicleVin());
        for (AbstractSubscriptionPackage p : packages) {
            // The readable name must equal the title exactly, and packages without a name never
            // match.
            if (p.getReadableName() != null && p.getReadableName().equals(title)) {
                return true;
            }
        }
        return false;
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean isExpiring() {
        return expiring;
    }

    public boolean isExpiredLessThan6Months() {
        return expiredLessThan6Months;
    }
}
