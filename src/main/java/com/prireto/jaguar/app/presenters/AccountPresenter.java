/*
 * Drives the account screen: it loads the stored user record, starts password, PIN and
 * login-change requests through the API service, and reacts when those requests report back. Each
 * change request keeps its returned Operation in its own field, and replies are matched to those
 * fields by object identity, so only the latest request of each kind is recognised. When submit
 * receives the password reply, it also revokes the stored access and refresh tokens. When submit
 * receives the login-change reply, it clears the saved PIN.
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
import com.prireto.jaguar.app.views.contracts.ToggleView;

import org.json.JSONArray;

import roboguice.activity.event.OnResumeEvent;
import roboguice.event.Observes;

public class AccountPresenter extends RefreshablePresenter<ToggleView> {

	@Inject
	JLRAnalytics analytics;

	UserData userData;

	Operation changeOperation;
	Operation pinOperation;
	Operation passwordOperation;
	Operation loginOperation;

	public void showVehicleDialogIfNeeded() {
		analytics.trackPage(JLRAnalytics.PageName.MY_ACCOUNT);
	}

	@Override
	public void submitWithCallback(Operation operation, ApiErrorType message) {
		// A reply matches only the Operation object returned by the most recent changePin call, so
		// replies to earlier calls fall through.
		if (operation == changeOperation || operation == pinOperation) {
			getModel().showDialog();
		}
	}

	@Override
	public void submit(Operation operation) {
		super.submit(operation);

		if (operation.is(Operation.Type.FIND_USER_BY_LOGIN_NAME)) {
			loadUser();
		}
		if (operation == changeOperation) {
			getModel().showChangePasswordDialog(false);
		} else if (operation == pinOperation) {
			getModel().showChangePinDialog();
		} else if (operation == passwordOperation) {
			getModel().animatePanel(R.string.settings_password_changed);

			saveTokens();
		} else if (operation == loginOperation) {
			preferences.setPin(null);

			getModel().animatePanel(R.string.settings_pin_changed);
		}
	}

	private void saveTokens() {
		// The access token goes in first and the refresh token second, and the array is sent
		// together with the current userData.
		final JSONArray array = new JSONArray();
		array.put(preferences.getAccessToken());
		array.put(preferences.getRefreshToken());

		apiService.revokeTokens(userData, array);
	}

	@Override
	public void onResume(@Observes OnResumeEvent event) {
		super.onResume(event);

		loadUser();
	}

	private void loadUser() {
		try {
			// On a database failure the activity is finished and userData keeps whatever it held
			// before, possibly null.
			userData = (UserData) DatabaseHelper.create(getActivity(), UserData.class).first();
		} catch (DatabaseException e) {
			timber.log.Timber.e("Impossible situation, userData not found!");
			getActivity().finish();
		}
	}

	public void changePassword(String oldPassword, String password) {
		userData.setNewPassword(oldPassword, password);

		passwordOperation = apiService.updateUserData(userData);
	}

	public void changeLogin(String digits, String pass) {
		loginOperation = apiService.changePin(digits, pass);
	}

	public void changePin(String digits, boolean isPin) {
		// Both arguments to setNewPassword are the same digits. isPin only decides which field
		// stores the request, and that field later picks the PIN dialog or the change-password
		// dialog.
		userData.setNewPassword(digits, digits);

		if (isPin) {
			pinOperation = apiService.updateUserData(userData);
		} else {
			changeOperation = apiService.updateUserData(userData);

		}
	}
}
