/*
 * Shows the user's stored contact record in a text-field view and sends edits back through the
 * API. loadUserData reads the first UserData row from the local database and copies each field
 * into the view. The update methods write single values into that in-memory record. save sends the
 * record only when its required fields pass the check. After a find-user or update operation
 * completes, the record is reloaded from the database and the edit fields are hidden. The update
 * methods and save need userData, so loadUserData must run first; it runs on screen creation.
 */
package com.prireto.jaguar.app.presenters;

import com.storage.db.DatabaseException;
import com.storage.db.DatabaseHelper;
import com.google.inject.Inject;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.api.ApiErrorType;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.UserData;
import com.prireto.jaguar.app.services.JLRAnalytics;
import com.prireto.jaguar.app.views.contracts.TextFieldsView;
import timber.log.Timber;

import roboguice.activity.event.OnCreateEvent;
import roboguice.event.Observes;

public class ContactDetailsPresenter extends RefreshablePresenter<TextFieldsView> {

    @Inject
    JLRAnalytics analytics;
    /**
     * Set by loadUserData and null before it runs, so the update methods and save must only be
     * called after the screen-created handler has loaded it.
     */
    UserData userData;

    public void trackScreenView() {
        analytics.trackPage(JLRAnalytics.PageName.CONTACT_DETAILS);
    }

    @Override
    public void submit(Operation operation) {
        super.submit(operation);
        // A completed find-user-by-login operation refreshes the view from the stored record and
        // returns it to the non-editing state.
        if (operation.is(Operation.Type.FIND_USER_BY_LOGIN_NAME)) {
            loadUserData();
            getModel().hideFields();
        }
    }

    @Override
    public void submitWithCallback(Operation operation, ApiErrorType apiError) {
        // For an update, a network error or timeout shows a connection-specific account-details
        // message instead of the parent's default handling. Every other error, and every other
        // operation type, goes to the parent.
        if (operation.any(Operation.Type.UPDATE_USER_DATA)) {
            if (apiError == ApiErrorType.NETWORK_ERROR || apiError == ApiErrorType.COMMUNICATION_TIMED_OUT) {
                String message = getActivity().getString(R.string.error_op_account_details);
                String title = getActivity().getString(R.string.error_title_connection);

                getModel().showMessage(title, message, true);
            } else {
                super.submitWithCallback(operation, apiError);
            }
        } else {
            super.submitWithCallback(operation, apiError);
        }

        // By De Morgan, the reload is skipped only when the error is UNAUTHORIZED and the
        // operation's token has expired. An UNAUTHORIZED error with a live token, or any other
        // error including none, still reloads for update and find-user operations.
        if (apiError != ApiErrorType.UNAUTHORIZED || !operation.isTokenExpired()) {
            if (operation.any(Operation.Type.UPDATE_USER_DATA, Operation.Type.FIND_USER_BY_LOGIN_NAME)) {
                loadUserData();
                getModel().hideFields();
            }
        }

    }

    public void onScreenCreated(@Observes OnCreateEvent event) {
        loadUserData();
    }

    public void loadUserData() {
        try {
            // first() takes the first stored UserData row. If the database layer throws
            // DatabaseException, the error is logged and the activity finishes, so the view is
            // never left half-filled.
            userData = DatabaseHelper.create(getActivity(), UserData.class).first();
            getModel().setGreeting(userData.getGreeting());
            getModel().setName(userData.getName());
            getModel().setSurname(userData.getSurname());
            getModel().setEmail(userData.getEmail());
            getModel().setAddress1(userData.getAddress1());
            getModel().setAddress2(userData.getAddress2());
            getModel().setCity(userData.getCity());
            getModel().setPostcode(userData.getPostCode());
            getModel().setCounty(userData.getCounty());
            getModel().setCountry(userData.getCountry());
            getModel().setPhone(userData.getHomePhone());
            getModel().setMobile(userData.getMobilePhone());
            getModel().setAlternative(userData.getBusinessPhone());
            getModel().setPhoneHint(userData.getPreferredLanguage());
        } catch (DatabaseException exception) {
            Timber.e(exception, "Impossible condition: could not find any user data. Exiting screen.");
            getActivity().finish();
        }
    }

    /**
     * Every update method follows one pattern. It returns true when the record's setter accepts
     * the value. It returns false when the setter throws IllegalArgumentException, which is logged
     * at debug level so the caller can flag the field as invalid.
     */
    public boolean updateName(String value) {
        try {
            userData.setName(value);
            return true;
        } catch (IllegalArgumentException e) {
            Timber.d(e);
            return false;
        }
    }

    public boolean updateSurname(String value) {
        try {
            userData.setSurname(value);
            return true;
        } catch (IllegalArgumentException e) {
            Timber.d(e);
            return false;
        }
    }

    public boolean updateEmail(String value) {
        try {
            userData.setEmail(value);
            return true;
        } catch (IllegalArgumentException e) {
            Timber.d(e);
            return false;
        }
    }

    public boolean updatePhoneNumber(String value) {
        try {
            userData.setPhoneNumber(value);
            return true;
        } catch (IllegalArgumentException e) {
            Timber.d(e);
            return false;
        }
    }


    public boolean updateHomePhone(String value) {
        try {
            userData.setHomePhone(value);
            return true;
        } catch (IllegalArgumentException e) {
            Timber.d(e);
            return false;
        }
    }

    /**
     * When the required fields pass, the record goes to the API and the fields are shown.
     * Otherwise clearFields is called and nothing is sent.
     */
    public void save() {
        if (userData.checkRequiredFields()) {
            apiService.updateUserData(userData);
            getModel().showFields();
        } else {
            getModel().clearFields();
        }
    }

    public boolean updateGreeting(String value) {
        try {
            userData.setGreeting(value);
            return true;
        } catch (IllegalArgumentException e) {
            Timber.d(e);
            return false;
        }
    }

    public boolean updateAddress1(String value) {
        try {
            userData.setAddress1(value);
            return true;
        } catch (IllegalArgumentException e) {
            Timber.d(e);
            return false;
        }
    }

    public boolean updateAddress2(String value) {
        try {
            userData.setAddress2(value);
            return true;
        } catch (IllegalArgumentException e) {
            Timber.d(e);
            return false;
        }
    }

    public boolean updateCity(String value) {
        try {
            userData.setCity(value);
            return true;
        } catch (IllegalArgumentException e) {
            Timber.d(e);
            return false;
        }
    }

    public boolean updatePostCode(String value) {
        try {
            userData.setPostCode(value);
            return true;
        } catch (IllegalArgumentException e) {
            Timber.d(e);
            return false;
        }
    }

    public boolean updateCounty(String value) {
        try {
            userData.setCounty(value);
            return true;
        } catch (IllegalArgumentException e) {
            Timber.d(e);
            return false;
        }
    }

    public boolean updateCountry(String value) {
        try {
            userData.setCountry(value);
            return true;
        } catch (IllegalArgumentException e) {
            Timber.d(e);
            return false;
        }
    }

    public boolean updateBusinessPhone(String value) {
        try {
            userData.setBusinessPhone(value);
            return true;
        } catch (IllegalArgumentException e) {
            Timber.d(e);
            return false;
        }
    }

}
