/*
 * Backs a screen with two toggles held on the single UserData row of the local database. The row
 * is loaded on create to set the toggles, or to call refresh2 when it has no marketing-preferences
 * timestamp, and it is re-read on resume without touching the view. Setters change only the
 * in-memory copy until saveUserData sends it with updateUserData. After an UPDATE_USER_DATA
 * submit, the presenter waits for a FIND_USER_BY_LOGIN_NAME submit before reloading the row and
 * hiding the options.
 */
package com.prireto.jaguar.app.presenters;

import com.storage.db.DatabaseException;
import com.storage.db.DatabaseHelper;
import com.google.inject.Inject;
import com.prireto.jaguar.api.ApiErrorType;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.UserData;
import com.prireto.jaguar.app.services.JLRAnalytics;
import com.prireto.jaguar.app.views.contracts.ToggleOptionsView;

import roboguice.activity.event.OnCreateEvent;
import roboguice.activity.event.OnResumeEvent;
import roboguice.event.Observes;
import timber.log.Timber;

public class MarketingPreferencesPresenter extends RefreshablePresenter<ToggleOptionsView> {

    /**
     * Replaced on every load, which discards any unsaved changes made through the setters.
     */
    UserData userData;

    /**
     * Set by an UPDATE_USER_DATA submit. It makes the next FIND_USER_BY_LOGIN_NAME submit reload
     * the row from the database.
     */
    boolean userDataPending = false;

    @Inject
    JLRAnalytics analytics;

    @Override
    public void submitWithCallback(Operation operation, ApiErrorType errorType) {
        super.submitWithCallback(operation, errorType);
        // Only an UNAUTHORIZED error with the token-expired parameter set is skipped. Every other
        // error on these two operations clears the pending flag and reloads the stored row.
        if (errorType != ApiErrorType.UNAUTHORIZED || !(boolean) operation.getParameter(Operation.Parameter.AUTH_TOKEN_EXPIRED)) {

            if (operation.any(Operation.Type.UPDATE_USER_DATA, Operation.Type.FIND_USER_BY_LOGIN_NAME)) {
                userDataPending = false;
                loadUserData();
                getModel().hideOptions();
            }
        }
    }

    @Override
    public void submit(Operation operation) {
        super.submit(operation);
        if (operation.is(Operation.Type.UPDATE_USER_DATA)) {
            userDataPending = true;
        }
        if (operation.is(Operation.Type.FIND_USER_BY_LOGIN_NAME)) {

            // A find submit with no update before it does nothing here.
            if (userDataPending) {
                userDataPending = false;
                loadUserData();
                getModel().hideOptions();
            }
        }
    }

    public void trackPageView() {
        analytics.trackPage(JLRAnalytics.PageName.COMMUNICATION_PREFERENCES);
    }

    public void onCreate(@Observes OnCreateEvent event) {
        loadUserData();

    }

    @Override
    public void onResume(@Observes OnResumeEvent event) {
        super.onResume(event);
        // Refreshes the in-memory row but leaves the toggles as they were drawn in onCreate.
        reloadUserData();
    }

    public void loadUserData() {
        try {
            userData = (UserData) DatabaseHelper.create(getActivity(), UserData.class).first();
            // A row without a timestamp asks the view to refresh instead of showing the two
            // accepted flags.
            if (userData.marketingPrefsUpdatedAt == null) {
                getModel().refresh2();

            } else {
                getModel().setOptionA(userData.getMarketingOffersAccepted());
                getModel().setOptionB(userData.getVHSMessagesAccepted());
            }
        } catch (DatabaseException e) {
            // With no user row the screen cannot work, so it is closed.
            Timber.e(e, "Impossible condition: could not find any user data. Exiting screen.");
            getActivity().finish();
        }

    }

    public UserData getUserData() {
        return userData;
    }

    public String getMarketingPrefsUpdatedAt() {
        return userData.marketingPrefsUpdatedAt;
    }

    private void reloadUserData() {
        try {
            userData = (UserData) DatabaseHelper.create(getActivity(), UserData.class).first();
        } catch (DatabaseException e) {
            Timber.e("Impossible situation, userData not found!");
            getActivity().finish();
        }

    }

    public void saveUserData() {
        // Cleared here and set again when the UPDATE_USER_DATA submit arrives.
        userDataPending = false;
        apiService.updateUserData(userData);
        getModel().showOptions();
    }

    public void setMarketingOfferAccepted(boolean newVal) {
        try {
            // Any IllegalArgumentException from the setter is logged at debug level and swallowed,
            // so callers never see the failure.
            userData.setMarketingOfferAccepted(newVal);

        } catch (IllegalArgumentException e) {
            Timber.d(e);
        }

    }

    public void setVHSMessagesAccepted(boolean newVal) {

        try {
            userData.setVHSMessagesAccepted(newVal);

        } catch (IllegalArgumentException e) {
            Timber.d(e);
        }

    }

    public void setMarketingPrefsUpdatedAt(String dateTime) {

        try {
            userData.setMarketingPrefsUpdatedAt(dateTime);

        } catch (IllegalArgumentException e) {
            Timber.d(e);
        }

    }
}
