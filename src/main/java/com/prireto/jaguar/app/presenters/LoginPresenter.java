/*
 * Drives the sign-in screen: it validates input, may show a privacy-policy dialog first, logs in,
 * and then follows a chain of API results to pick a vehicle with an active subscription before
 * opening the main screen. Successful operations arrive in submit, which fires the next request:
 * FIND_USER_BY_LOGIN_NAME requests vehicles, GET_USER_VEHICLES requests markets, and
 * GET_MARKETS_LIST requests attributes and selects a vehicle. Subscription results then decide
 * between launching and an alert. Failures arrive in submitWithCallback, which maps the error and
 * operation type to one dialog. haveStarted and privacyPolicyPending are shared state, and the
 * synchronized methods guard vehicle selection and the single launch.
 */
package com.prireto.jaguar.app.presenters;

import com.storage.db.DatabaseHelper;
import de.greenrobot.event.EventBus;
import android.util.Patterns;

import com.google.inject.Inject;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.api.ApiErrorType;
import com.prireto.jaguar.app.ServerEnvironment;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.Vehicle;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.app.services.JLRAnalytics;
import com.prireto.jaguar.app.views.contracts.DialogHostView;
import com.prireto.jaguar.util.CountryUtils;
import com.prireto.jaguar.util.DataCache;
import com.prireto.jaguar.util.DeviceInfo;
import com.cyvovel.tf2.app.vehicle.VehiclePair;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import roboguice.activity.event.OnResumeEvent;
import roboguice.activity.event.OnStartEvent;
import roboguice.activity.event.OnStopEvent;
import roboguice.event.Observes;

public class LoginPresenter extends ApiPresenter<DialogHostView> {

    @Inject
    IPreferences preferences;

    @Inject
    JLRAnalytics analytics;

    /**
     * Set once by launchMainActivity; after that, subscription results are dropped and no second
     * launch happens.
     */
    boolean haveStarted = false;

    /**
     * Paired by index with localeCodes; initLoginScreen fills localeByMarket from both arrays.
     */
    private String[] marketCodes = {"GBR", "USA", "FRA", "DEU", "ITA", "ESP", "RUS", "BEL", "NLD", "LUX", "PRT", "AUT", "CAN", "CHE", "CZE", "ZAF"};
    private String[] localeCodes = {"en_GB", "en_US", "fr_FR", "de_DE", "it_IT", "es_ES", "ru_RU", "nl_BE", "nl_NL", "fr_LU", "pt_PT", "de_AT", "en_CA", "fr_CH", "cz_CZ", "en_ZA"};

    private HashMap<String, String> localeByMarket = new HashMap<String, String>();

    /**
     * Set by a privacy check reporting an update; together with the other conditions in
     * shouldShowPrivacyPolicy it makes login and password reset show the policy dialog instead of
     * calling the API.
     */
    private boolean privacyPolicyPending;

    public LoginPresenter()
    {
        super();
        privacyPolicyPending = false;
    }


    /**
     * Fills the market-to-locale map, then sets up the buttons: a logged-in user gets both
     * enabled; otherwise the page is tracked, preferences are logged out, and intent extras decide
     * the animation and the locked-account dialog.
     */
    public void initLoginScreen() {

        // Each index reads marketCodes and localeCodes at the same position; the bound comes from
        // the resource array length.
        for (int i=0; i < getActivity().getResources().getStringArray(R.array.market_selection_format_values).length; i++) {
            localeByMarket.put(marketCodes[i], localeCodes[i]);
        }

        if (preferences.isLoggedIn())
        {
            getModel().setButtonsEnabled(true, true);
        }
        else if (!preferences.isLoggedIn())
        {

            analytics.trackPage(JLRAnalytics.PageName.LOGIN);

            preferences.logout();

            // When the extras are absent, animation defaults to true and the locked-account dialog
            // to false.
            boolean animate = getActivity().getIntent().getBooleanExtra("com.prireto.jaguar.EXTRA_ANIMATE", true);
            boolean lockAccount = getActivity().getIntent().getBooleanExtra("SHOW_LOCKED_ACCOUNT", false);

            getModel().setButtonsEnabled(animate, false);

            if (lockAccount)
            {
                getModel().showMessageDialog(getActivity().getString(R.string.error_pin_signout_title), getActivity().getString(R.string.error_pin_signout));
            }
        }
    }

    /**
     * Market-list failures are forwarded to submit as if they had succeeded, so vehicle attributes
     * are still requested. Some cases return silently; otherwise the first matching branch sets
     * the title and message, and only a non-null title hides progress and shows the dialog.
     */
    @Override
    public void submitWithCallback(Operation op, ApiErrorType error) {

        super.submitWithCallback(op, error);

        String msg = null;
        String title = null;
        boolean animate = true;

        if (Operation.Type.GET_MARKETS_LIST.equals(op.getType())) {
            timber.log.Timber.w("Unable to load markets list! Ignore.");
            submit(op);
            return;
        }

        // A failed policy check leaves no policy pending, so login proceeds without the dialog.
        if (Operation.Type.CHECK_PRIVACY_POLICY.equals(op.getType())) {
            privacyPolicyPending = false;
        }

        // Timeouts on SET_NOTIFICATION_TARGETS are only logged, and UNAUTHORIZED is reported only
        // for the listed sign-in operations; other operations return silently.
        if (error == ApiErrorType.COMMUNICATION_TIMED_OUT &&
                op.any(Operation.Type.SET_NOTIFICATION_TARGETS)) {
            timber.log.Timber.e("Don't show error message. But unable to unregister PUSH op:"+op+" error:"+error);
            return;
        }
        else if (error == ApiErrorType.UNAUTHORIZED &&
                !op.any(Operation.Type.LOGIN, Operation.Type.FIND_USER_BY_LOGIN_NAME, Operation.Type.REGISTER_MOBILE))
        {
            return;
        }

        // Branch order matters: NETWORK_ERROR while offline gets the connection-missing text,
        // while NETWORK_ERROR with a connection reaches the later generic network branch. For
        // example, LOGIN failing with NETWORK_ERROR offline shows connection-missing, not wrong
        // credentials.
        if (error == ApiErrorType.NETWORK_ERROR  && !DeviceInfo.isNetworkConnected())
        {
            msg = getActivity().getString(R.string.error_description_network_missing);
            title = getActivity().getString(R.string.error_title_connection_missing);
            animate = false;
        }
        else if (error == ApiErrorType.COMMUNICATION_TIMED_OUT)
        {
            msg = getActivity().getString(R.string.login_error_network);
            title = getActivity().getString(R.string.error_title_network_poor);
            animate = false;
        }
        else if (error == ApiErrorType.SSL_ERROR &&
                preferences.isUseCertificatePin(true))
        {
            msg = getActivity().getString(R.string.error_network_ssl_message);
            title = getActivity().getString(R.string.error_title_network_missing);
        }
        else if (error == ApiErrorType.NETWORK_ERROR)
        {
            msg = getActivity().getString(R.string.login_error_network);
            title = getActivity().getString(R.string.error_title_network_missing);
            animate = false;
        }
        else if (op.is(Operation.Type.LOST_PASSWORD))
        {
            msg = getActivity().getString(R.string.login_error_wrong_user);
            title = "";
            animate = false;
        }
        else if (op.is(Operation.Type.GET_USER_VEHICLES) || op.is(Operation.Type.GET_VEHICLE_SUBSCRIPTIONS))
        {
            msg = getActivity().getString(R.string.error_op_get_vehicles);
            title = getActivity().getString(R.string.error_title_get_vehicles);
            animate = false;
        }
        else if (error == ApiErrorType.LOCKED)
        {
            msg = getActivity().getString(R.string.login_error_lockedOut_message);
            title = getActivity().getString(R.string.login_error_lockedOut_title);
            animate = false;
        }
        else if (op.is(Operation.Type.LOGIN) || error == ApiErrorType.FORBIDDEN)
        {
            msg = getActivity().getString(R.string.login_error_wrong_user_pass);
            title = getActivity().getString(R.string.error_title_signin);
            animate = false;
        }

        if (title != null)
        {
            getModel().hideProgress();
            getModel().showConfirmDialog(title, msg, animate);
        }
    }

    @Override
    public void onStart(@Observes OnStartEvent onStartEvent) {

        super.onStart(onStartEvent);
    }

    /** The screen's first resume comes before the API is bound, so its check runs once the API is. */
    @Override
    protected void onApiConnected() {
        super.onApiConnected();
        onViewResumed();
    }

    /**
     * Requests the policy check only when not logged in and with the API bound; the outcome comes
     * back under CHECK_PRIVACY_POLICY in submit or submitWithCallback.
     */
    public void onViewResumed() {

        if (isChina() && !preferences.isLoggedIn() && isApiBound())
        {
            apiService.checkPrivacyPolicy();
        }
    }

    @Override
    public void onStop(@Observes OnStopEvent onStopEvent) {

        super.onStop(onStopEvent);
    }

    /**
     * Advances the sign-in chain for each successful operation; types not listed get only the base
     * handling.
     */
    @Override
    public void submit(Operation operation) {

        super.submit(operation);

        switch (operation.getType()) {
            case GET_MARKETS_LIST:
                requestVehicleAttributes();
                break;

            case GET_USER_VEHICLES:

                apiService.getMarkets();
                break;

            // Both subscription result types run the same selection logic.
            case GET_VEHICLE_SUBSCRIBED_PACKAGES:
            case GET_VEHICLE_SUBSCRIPTIONS:

                onVehicleSubscriptionsReceived(operation);
                break;

            case FIND_USER_BY_LOGIN_NAME:
                apiService.getUserVehicles();
                break;

            case LOST_PASSWORD:
                showPasswordEmailSent((String) operation
                        .getParameter(Operation.Parameter.EMAIL));
                break;

            case CHECK_PRIVACY_POLICY:
                // An updated policy outside demo mode resets acceptance and marks the policy
                // pending; any other result clears the pending flag.
                if ("China".equalsIgnoreCase("China") && preferences.wasPrivacyPolicyUpdated() && !preferences.isDemoModeActive()) {
                    preferences.setWasPrivacyPolicyAccepted(false);
                    setPrivacyPending();
                } else {
                    clearPrivacyPending();
                }

                break;
        }
    }

    public void clearPrivacyPending() {
        privacyPolicyPending = false;
    }

    public void setPrivacyPending() {
        privacyPolicyPending = true;
    }

    /**
     * Requests attributes for each stored vehicle while the API is bound. The finally block makes
     * sure vehicle selection still runs if a request throws, and the exception is only printed.
     */
    private void requestVehicleAttributes() {
        List<Vehicle> vehicles = loadUserVehicles();

        try {
            for (Vehicle vehicle : vehicles) {
                if (isApiBound())
                {
                    apiService.getVehicleAttributes(vehicle);
                    timber.log.Timber.w("Attributes for " + vehicle + " were requested");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            onUserVehiclesReceived();
        }
    }

    /**
     * Keeps the stored selection, or else picks the first stored vehicle. With a vehicle, it saves
     * it, posts a VehiclePair on the default EventBus, schedules a status refresh, and requests
     * attributes and subscriptions. With none, it logs out and shows the invalid-vehicle dialog.
     */
    private synchronized void onUserVehiclesReceived() {

        Vehicle currentVehicle = preferences.getSelectedVehicle();
        timber.log.Timber.w("onUserVehiclesReceived selectedVehicle:"+currentVehicle);

        if (currentVehicle == null) {

            List<Vehicle> vehicles = loadUserVehicles();

            if (vehicles != null && !vehicles.isEmpty()) {
                currentVehicle = vehicles.get(0);

                timber.log.Timber.w("Set first vehicle as selected " + currentVehicle);
            }
        }

        if (currentVehicle != null) {
            preferences.setSelectedVehicle(currentVehicle);
            EventBus.getDefault().post(new VehiclePair(currentVehicle, null));

            apiService.scheduleStatusRefresh();
            apiService.getVehicleAttributes(currentVehicle);
            apiService.getSubscriptions();
        } else {
            showNoVehiclesAlert();
        }
    }

    @android.support.annotation.Nullable
    private List<Vehicle> loadUserVehicles() {
        String userId = preferences.getUserId();

        return DataCache.findAll(DatabaseHelper.create(getActivity(), Vehicle.class), "userId = ?", new String[]{userId});
    }

    private void showNoVehiclesAlert() {
        timber.log.Timber.w("showNoVehiclesAlert");

        preferences.logout();
        getModel().hideProgress();
        getModel().showMessageDialog(getActivity().getString(R.string.error_vehicle_invalid_title),
            getActivity().getString(R.string.error_vehicle_invalid_message));
    }

    /**
     * Runs for each subscription result and decides whether to launch the main screen, switch to
     * another subscribed vehicle, or, on the last vehicle's result, show an alert.
     */
    private synchronized void onVehicleSubscriptionsReceived(Operation operation)
    {
        List<Vehicle> vehicles = loadUserVehicles();
        Vehicle currentVehicle = preferences.getSelectedVehicle();
        Vehicle vehicle = null;
        // A missing or mistyped VEHICLE parameter is only logged and leaves vehicle null, which
        // skips the subscription checks below.
        try {
            vehicle = (Vehicle) operation.getParameter(Operation.Parameter.VEHICLE);
        } catch (Exception e) {
            timber.log.Timber.e(e, "Failed to extract next vehicle from operation");
        }

        timber.log.Timber.w("onVehicleSubscriptionsReceived haveStarted=" + haveStarted + " vehicle="+vehicle);

        // Once the main screen has been launched, or when no vehicle is selected, later results
        // are dropped.
        if (haveStarted)
        {
            timber.log.Timber.w("Already started with active vehicle, ignore other!");
            return;
        } else if (currentVehicle == null) {
            timber.log.Timber.w("selectedVehicle = null");
            return;
        }
        // Demo mode skips subscription checks and launches directly.
        if (preferences.isDemoModeActive())
        {
            timber.log.Timber.w("Do not check Subscriptions it is Demo-mode");
            launchMainActivity();
            return;
        }

        if (vehicles != null && vehicle != null)
        {
            String countryCode = preferences.getSelectedCountryCode();

            if (CountryUtils.hasActiveSubscription(currentVehicle.vin))
            {
                timber.log.Timber.w("Selected vehicle have active subscriptions open main screen");
                launchMainActivity();
            }
            else
            {
                timber.log.Timber.w("Selected vehicle dont have active subscriptions selectedVehicle.vin=" + currentVehicle.vin);

                // The first stored vehicle with an active subscription becomes selected, its
                // attributes and subscriptions are requested again, and the method returns without
                // launching.
                for (Vehicle v : vehicles)
                {
                    if (CountryUtils.hasActiveSubscription(v.vin))
                    {
                        preferences.setSelectedVehicle(v);
                        EventBus.getDefault().post(new VehiclePair(v, null));
                        apiService.scheduleStatusRefresh();
                        apiService.getVehicleAttributes(v);
                        apiService.getSubscriptions();
                        timber.log.Timber.w("select " + v.vin);
                        return;
                    }
                }

                // Alerts are decided only for the result of the last stored vehicle, compared by
                // VIN. For example, with stored VINs A, B and C and no active subscription, the
                // results for A and B do nothing and the result for C picks the alert.
                String nextRequestVin = vehicles.get(vehicles.size() - 1).vin;
                if (nextRequestVin.equals(vehicle.vin)) {

                    timber.log.Timber.w("This is last vehicle in the list show alert or login");

                    if (CountryUtils.hasActiveSubscription(currentVehicle.vin)) {
                        launchMainActivity();
                    }
                    else
                    {
                        // The country checks run in order: login allowed without a subscription
                        // first, then a required alert, and otherwise a logout with the
                        // invalid-vehicle dialog.
                        if (CountryUtils.canLoginWithoutSubscription(currentVehicle.vin, countryCode)) {
                            showNoSubscriptionsAlertAndLogin(currentVehicle.vin);
                        }
                        else if (CountryUtils.isSubscriptionAlertRequired(currentVehicle.vin, countryCode))
                        {
                            showNoSubscriptionsAlert(currentVehicle.vin);
                        }
                        else
                        {
                            showNoVehiclesAlert();
                        }
                    }
                }
            }
        }
    }

    /**
     * Both alert helpers log out and hand the VIN to the view's showProgress; true comes from the
     * can-log-in-without-subscription case and false from the alert-required case.
     */
    private void showNoSubscriptionsAlertAndLogin(String vin)
    {
        timber.log.Timber.w("No active subscriptions for any user's vehicle");
        getModel().hideProgress();
        preferences.logout();
        getModel().showProgress(true, vin);
    }
    private void showNoSubscriptionsAlert(String vin)
    {
        timber.log.Timber.w("No active subscriptions for any user's vehicle");
        getModel().hideProgress();
        preferences.logout();
        getModel().showProgress(false, vin);
    }

    /**
     * Guarded by haveStarted, so repeated or concurrent results open the main screen and finish
     * this activity at most once; the tour flag is read at that moment.
     */
    public synchronized void launchMainActivity() {
        timber.log.Timber.w("launchMainApplicationActivity haveStarted:" + haveStarted);

        if (!haveStarted) {
            haveStarted = true;
            boolean isTutorialTour = preferences.shouldShowTourMode();

            getModel().openMainScreen(isTutorialTour);

            getActivity().finish();
        }
    }

    /**
     * An invalid address gets the invalid-email dialog; a valid one either shows the privacy
     * dialog tagged for password reset or requests the reset directly.
     */
    public void onLostPasswordSubmitted(String email) {

        if (isValidEmail(email)) {
            if (shouldShowPrivacyPolicy()) {
                getModel().showDialog("EXTRA_PRIVACY_POLICY_LOSTPASSWORD");
            } else {
                requestPasswordReset(email);
            }
        } else {

            getModel().showMessageDialog(getActivity().getString(R.string.error_login_invalid_email_title),
                    getActivity().getString(R.string.error_login_invalid_email_desc));
        }
    }

    /**
     * Does nothing when the API is not bound; success returns through submit as LOST_PASSWORD and
     * shows the sent-email toast.
     */
    public void requestPasswordReset(String email) {
        if (isApiBound())
        {
            apiService.requestLostPassword(email);
        }
    }

    private void showPasswordEmailSent(String email) {
        // Showing the email sent toast
        String toastMsg = getActivity().getString(
                R.string.login_email_sent) + " " + email + "\n\n" + getActivity().getString(R.string.login_email_sent_2);
        getModel().showToast(toastMsg);
    }

    private boolean isValidEmail(String target) {

        // Null or empty input returns false before matching against Android's email pattern.
        return target != null && target.length() != 0 ? Patterns.EMAIL_ADDRESS.matcher(target).matches() : false;
    }

    public void onLogin(String username, String password) {

        // The literal username demo bypasses email validation.
        if (!isValidEmail(username) && !username.equals("demo")) {
            getModel().showMessageDialog(getActivity().getString(R.string.error_login_invalid_email_title), getActivity().getString(R.string.error_login_invalid_email_desc));
        } else {
            if (shouldShowPrivacyPolicy()) {
                getModel().showDialog("EXTRA_PRIVACY_POLICY_LOGIN");
            } else {
                performLogin(username, password);
            }
        }
    }

    /**
     * All three conditions must hold: the market check, a pending policy, and demo mode being off.
     */
    private boolean shouldShowPrivacyPolicy() {
        return isChina() && privacyPolicyPending && !preferences.isDemoModeActive();
    }

    private boolean isChina() {
        return "China".equals("China");
    }

    /**
     * The dialog is made cancelable only in demo mode; with no API service, nothing is sent and
     * the dialog is not dismissed.
     */
    public void performLogin(String username, String password) {
        ((DialogHostView) getActivity()).setCancelable(preferences.isDemoModeActive());
        if (apiService != null) {
            getModel().dismissDialog();

            apiService.login(username, password);
        }
    }

    /**
     * Demo mode is set before onLogin, so shouldShowPrivacyPolicy is false and the demo user goes
     * straight to performLogin.
     */
    public void loginAsDemo() {
        preferences.setDemoModeActive(true);
        String demoLogin = "demo";
        onLogin(demoLogin, demoLogin);
    }

    @Override
    public void retry(Operation operation) {

    }

    @Override
    public void complete(Operation operation) {
    }

    @Override
    public void submitWithPayload(Operation operation, String payload) {

    }

    public void onForgotPasswordClicked() {

        analytics.trackPage(JLRAnalytics.PageName.FORGOT_PASSWORD);
    }

    public void onRemindMeLaterClicked() {
        analytics.trackEvent(JLRAnalytics.EventName.REMIND_ME_LATER);
    }

    public void switchTargetServer(ServerEnvironment currentTarget, ServerEnvironment switchTarget) {
        preferences.setCurrentTargetServer(switchTarget);
    }

    /**
     * Returns false and shows no dialog when no target server type is stored; otherwise offers
     * every ServerEnvironment, with the current one preselected.
     */
    public boolean showTargetSwitch() {
        ServerEnvironment v = preferences.getTargetServerType();

        if (v == null) {
            timber.log.Timber.w("Unsupported Build Type for Target Switch: %s", "PRODUnsigned");
            return false;
        }

        ((DialogHostView) getModel()).showSelectionDialog(getActivity().getString(R.string.target_switch_select_title),
                Arrays.asList(ServerEnvironment.values()), v);

        return true;
    }
}
