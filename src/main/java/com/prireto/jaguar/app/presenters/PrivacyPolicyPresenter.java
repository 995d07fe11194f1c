/*
 * Loads the privacy policy through the API and hands its stored text to the hosting
 * PrivacyPolicyActivity; it also records the user's acceptance or logs the user out. The load
 * starts on API connection or on refresh. When GET_PRIVACY_POLICY succeeds, submit reads the
 * content from preferences. Logout resets acceptance, asks the API to log out, clears the local
 * caches and database, and then broadcasts a LogoutEvent.
 */
package com.prireto.jaguar.app.presenters;

import com.google.inject.Inject;
import com.prireto.jaguar.api.ApiErrorType;
import com.prireto.jaguar.app.JLRApplication;
import com.prireto.jaguar.app.models.LogoutEvent;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.TripGroup;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.app.services.ServiceStorage;
import com.prireto.jaguar.app.views.PrivacyPolicyActivity;
import com.prireto.jaguar.app.views.contracts.ActionListener;
import com.prireto.jaguar.util.DataCache;

import de.greenrobot.event.EventBus;
import timber.log.Timber;

public class PrivacyPolicyPresenter extends ApiPresenter<ActionListener> {
    @Inject
    IPreferences preferences;

    @Override
    void onApiConnected() {
        refresh();
    }

    public void refresh() {
        // Does nothing until the API service is bound; onApiConnected calls this again once it is.
        if (isApiBound()) {
            apiService.getPrivacyPolicy();
        }
    }

    @Override
    public void submitWithPayload(Operation operation, String errorMessage) {
    }

    @Override
    public void retry(Operation operation) {
    }

    @Override
    public void complete(Operation operation) {
    }

    public boolean isDemoMode() {
        return preferences.isDemoModeActive();
    }

    public boolean shouldShowTour() {
        return preferences.shouldShowTourMode();
    }

    public void acceptPrivacyPolicy() {
        preferences.setWasPrivacyPolicyAccepted(true);
    }

    public void logout() {
        // The acceptance flag is cleared first, so it is reset even when no API is bound.
        preferences.setWasPrivacyPolicyAccepted(false);

        if (isApiBound()) {
            apiService.logout();
        }

        // Local data is wiped whether or not the API logout ran, and the LogoutEvent is posted
        // only after everything is cleared.
        DataCache.clear();
        TripGroup.cleanGroupsCache();
        ServiceStorage.clearStoredStatuses();
        com.cyvovel.service.VehicleDataCache.getInstance().clearSubscriptionPackages();
        com.cyvovel.service.VehicleDataCache.getInstance().clearServiceStatuses();
        com.cyvovel.service.VehicleDataCache.getInstance().clearAll();
        DataCache.emptyDatabase(JLRApplication.getInstance2());

        EventBus.getDefault().post(new LogoutEvent());
    }

    @Override
    public void submitWithCallback(Operation operation, ApiErrorType errorType) {
        super.submitWithCallback(operation, errorType);
        Timber.e("Failed to load privacy policy: %s, %s", operation.getType(), errorType.name());
    }

    @Override
    public void submit(Operation operation) {
        if (operation.getType() == Operation.Type.GET_PRIVACY_POLICY) {
            // The cast assumes this presenter is hosted by PrivacyPolicyActivity; any other host
            // throws ClassCastException. The content is read from preferences under the key
            // Privacy Policy, not from the operation.
            PrivacyPolicyActivity activity = (PrivacyPolicyActivity) getActivity();
            activity.onActionWithValue(preferences.getPrivacyPolicyContent("Privacy Policy") );
        }
    }
}
