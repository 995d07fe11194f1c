package com.prireto.jaguar.app.views.contracts;

import com.cyvovel.tf2.app.view.DataUpdateListener;
import com.cyvovel.tf2.app.notify.NotificationListener;

/**
 * Base contract for a view that handles user credentials input.
 */
public interface CredentialsView extends BaseView, DataUpdateListener, NotificationListener {

    /** Clears the user credentials and resets the view. */
    void clearCredentials();

    /** Sets whether the submit button is enabled for user interaction or not. */
    void setSubmitEnabled(boolean enabled);

    /** Shows login fields. */
    void showLogin();

    /** Shows logout fields. */
    void showLogout();

    /** Shows a username in the user credentials input field. */
    void showUsername(String email);

    /** Shows a panel with two messages. */
    void postErrorPanel(String message, String submessage);

    /** Sets whether the view indicates data is loading or not. */
    void setLoading(boolean isVisible);

    /** Shows a forget password button. */
    void showForgotPassword();

    /** Shows a retry option. */
    void showRetry();

    void close();
}
