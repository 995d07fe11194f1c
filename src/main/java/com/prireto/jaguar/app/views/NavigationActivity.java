/*
 * Gives the app's screens shared behaviour on top of a RoboGuice fragment activity. It binds the
 * header and panel buttons to one click listener, and turns the BaseView callbacks into
 * error-panel messages, alert dialogs and sliding theft and reset-alarm panels. It also keeps two
 * EventBus subscribers registered while the activity is resumed. The click listener, showStatus
 * and animatePanel share state through boolean fields such as theftPanelShown, resetPanelShown,
 * lockForClimate and the alert-shown flags. Call order matters: onStart binds listeners once the
 * layout exists, and onResume and onPause register and unregister the subscribers. onUserLeaveHint
 * records whether this package stays on top, and the next onStop reads that to decide whether to
 * clear the stored PIN.
 */
package com.prireto.jaguar.app.views;

import de.greenrobot.event.EventBus;
import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.api.ApiErrorType;
import com.prireto.jaguar.app.models.LogoutEvent;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.app.presenters.MainPresenter;
import com.prireto.jaguar.app.views.contracts.BaseView;
import com.prireto.jaguar.util.CountryUtils;
import com.prireto.jaguar.widget.dialog.DialogFactory;
import com.prireto.jaguar.widget.dialog.PinCodeDialog;
import com.prireto.jaguar.widget.view.ErrorPanelContainer;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.cyvovel.tf2.app.session.InvalidUserHandler;
import com.cyvovel.tf2.app.session.SessionTimeout;
import com.cyvovel.tf2.app.view.widget.PreferencesPanel;

import java.lang.ref.WeakReference;
import java.util.List;

import javax.annotation.Nullable;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

/*
 * Abstract base activity that handles the header buttons and shows the
 * common panels and alerts (error, theft, reset alarm and lock panels,
 * subscription and invalid vehicle alerts).
 */
public abstract class NavigationActivity extends RoboFragmentActivity implements BaseView
{
    /**
     * State codes for animatePanel: the values 1 to 4 each pick one switch case, and any other
     * value reaches the default case and changes nothing.
     */
    static final int STATE_THEFT_PANEL_SHOW = 1;
    static final int STATE_THEFT_PANEL_HIDE = 2;
    static final int STATE_RESET_PANEL_SHOW = 3;
    static final int STATE_RESET_PANEL_HIDE = 4;
    static final long TIMEOUT_MILLIS = 5000;
    /**
     * Request codes for the lock button's SecurityActivity launch: 35 is used when lockForClimate
     * is true and 36 for the seat fold flow.
     */
    static final int REQUEST_CODE_LOCK_CLIMATE = 35;
    static final int REQUEST_CODE_LOCK_SEAT_FOLD = 36;
    private static final String TAG = NavigationActivity.class.getSimpleName();

    /**
     * Injected from the layout by RoboGuice; postErrorPanel and showErrorPanelWithIntent check it
     * for null, so layouts without an error panel still work.
     */
    @InjectView(R.id.error_panel)
    ErrorPanelContainer errorPanel;
    /**
     * Injected preferences that supply the selected vehicle VIN, PIN storage, logout and the
     * renew-shown timestamp used across this class.
     */
    @Inject
    IPreferences preferences;
    /**
     * May be absent from a layout, so every read of lockPanel is null-checked before its
     * visibility is changed.
     */
    @InjectView(R.id.lock_panel)
    @Nullable
    View lockPanel;
    /**
     * Only used by setChecked2, which does nothing when the current layout has no preferences
     * panel.
     */
    @InjectView(R.id.preferences_panel)
    @Nullable
    PreferencesPanel preferencesPanel;
    /**
     * EventBus subscriber created in onResume when missing or no longer registered, then
     * unregistered and cancelled in onPause; protected so subclasses can reach it.
     */
    protected SessionTimeout fetchRvsListener;

    /**
     * Forwarded to LoginActivity as the LOGIN_WAS_FINISHED extra when showLogin runs.
     */
    public boolean loginWasFinished = false;
    /**
     * Set by onStop to true only when another package's activity is on top and this activity is
     * not finishing; a finishing activity sets it to false.
     */
    public boolean backgrounded = false;
    Handler handler = new Handler();
    /**
     * EventBus subscriber for invalid-user handling, registered in onResume and unregistered in
     * onPause.
     */
    private InvalidUserHandler eventListener;
    /**
     * Shared guard for the expiring and expired subscription alerts, so that neither opens while
     * one of them is marked as shown.
     */
    private boolean subscriptionAlertShown = false;
    /**
     * Panel flags written by animatePanel; showStatus also sets resetPanelShown to true without
     * animating, to mark the reset panel as pending behind a visible theft panel.
     */
    private boolean theftPanelShown = false;
    private boolean resetPanelShown = false;
    /**
     * Chosen by showLockPanel; the lock button reads it to pick the flow extra and the request
     * code.
     */
    private boolean lockForClimate = false;
    /**
     * Written by onUserLeaveHint and consumed once by onStop, which clears the PIN when it is true
     * and then resets it.
     */
    private boolean stillInApp = false;
    // Click listener for panels
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View view)
        {
            switch(view.getId())
            {
                // Header back, icon and title clicks call showProgress, which is empty in this
                // class, so a subclass that overrides showProgress decides what these clicks do.
                case R.id.header_back:
                case R.id.header_icon:
                case R.id.header_title:
                {
                    showProgress();
                    break;
                }
                // Header save routes to hideProgress in the same way, which has an empty body
                // unless a subclass overrides it.
                case R.id.header_save:
                {
                    hideProgress();
                    break;
                }
                case R.id.lock_button_lock_alarm:
                {
                    // Hide the panel
                    if(lockPanel != null)
                    {
                        lockPanel.setVisibility(View.INVISIBLE);
                    }

                    // SecurityActivity receives exactly one of the two flow flags plus
                    // LOCK_UNLOCK; its result comes back under the request code chosen below.
                    Intent intent = new Intent(NavigationActivity.this, SecurityActivity.class);
                    // Show the security panel
                    intent.putExtra(lockForClimate ? "REMOTE_CLIMATE_FLOW" : "REMOTE_SEAT_FOLD_FLOW", true);
                    intent.putExtra("LOCK_UNLOCK", true);
                    // Also in case of the seat fold flow, we need to be told when the user has requested the lock
                    if(!lockForClimate)
                    {
                        // Empty hook in this class, called before SecurityActivity starts and only
                        // for the seat fold flow.
                        onLockRequested();
                    }

                    // Goes through this class's startActivityForResult override, which catches
                    // ActivityNotFoundException instead of letting it propagate.
                    NavigationActivity.this.startActivityForResult(intent, lockForClimate ? REQUEST_CODE_LOCK_CLIMATE : REQUEST_CODE_LOCK_SEAT_FOLD);
                    break;
                }
                case R.id.lock_button_dismiss:
                {
                    // Hide the panel
                    if(lockPanel != null)
                    {
                        lockPanel.setVisibility(View.INVISIBLE);
                    }
                    break;
                }

                case R.id.reset_button_reset_alarm:
                {
                    // The reset button's tag holds the VIN written by showStatus, so the entered
                    // PIN and that VIN select the vehicle before the reset alarm flow opens.
                    final PinCodeDialog dialog = new PinCodeDialog(NavigationActivity.this, preferences)
                    {
                        @Override
                        public boolean onSubmit(String pin)
                        {
                            // Select the correct vehicle
                            getPresenter().selectVehicle(pin, (String) view.getTag());
                            // Show reset alarm form
                            Intent intent = new Intent(NavigationActivity.this, SecurityActivity.class);
                            intent.putExtra("RESET_ALARM_FLOW", true);
                            NavigationActivity.this.startActivity(intent);
                            // Hide the reset panel
                            NavigationActivity.this.showStatus(false, true, (String) view.getTag());
                            return true;
                        }

                        // Overridden with an empty body, so dismissing the PIN dialog triggers
                        // nothing from this class.
                        @Override
                        public void dismiss(DialogInterface dialog)
                        {
                        }
                    };
                    dialog.show();
                    break;
                }
                case R.id.reset_button_dismiss:
                {
                    // Ignore the alarm
                    NavigationActivity.this.getPresenter().ignoreLatestAlarm();
                    // Hide the reset panel
                    NavigationActivity.this.showStatus(false, true, preferences.getSelectedVehicleVin());
                    break;
                }
                case R.id.theft_call_button:
                {
                    getPresenter().callStolenCentre();
                    break;
                }
                case R.id.theft_sign_out:
                {
                    NavigationActivity.this.getPresenter().resetSession();
                    break;
                }
                default:
                    break;
            }
        }
    };

    private boolean invalidVehicleAlertShown = false;
    private boolean networkAlertShown = false;

    public void setLoginWasFinished(boolean loginWasFinished)
    {
        this.loginWasFinished = loginWasFinished;
    }

    @Override
    protected void onResume()
    {
        timber.log.Timber.w("LC: onResume fetchRVSListener:" + fetchRvsListener);

        super.onResume();

        // A fresh InvalidUserHandler is made whenever the old one was unregistered by onPause, so
        // one instance is registered per resume; the isRegistered check avoids registering the
        // same subscriber twice, which EventBus rejects.
        if(eventListener == null || !EventBus.getDefault().isRegistered(eventListener))
        {
            eventListener = new InvalidUserHandler(this, this);
            EventBus.getDefault().register(eventListener);
        }

        // Same pattern for the SessionTimeout subscriber, which is built with only this activity.
        if(fetchRvsListener == null || !EventBus.getDefault().isRegistered(fetchRvsListener))
        {
            fetchRvsListener = new SessionTimeout(this);
            EventBus.getDefault().register(fetchRvsListener);
        }

    }

    @Override
    protected void onPause()
    {
        timber.log.Timber.w("LC: onPause fetchRVSListener:" + fetchRvsListener);

        super.onPause();
        // Mirrors onResume so neither subscriber receives events while the activity is paused.
        if(eventListener != null)
        {
            EventBus.getDefault().unregister(eventListener);
        }
        if(fetchRvsListener != null)
        {
            EventBus.getDefault().unregister(fetchRvsListener);
            // The cancelled instance is never reused, because onResume replaces any subscriber
            // that is no longer registered.
            fetchRvsListener.cancel();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // The first running task is treated as the foreground one; if its top activity belongs to
        // another package, the user has left the app.
        final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        final List<ActivityManager.RunningTaskInfo> appProcesses = activityManager.getRunningTasks(Integer.MAX_VALUE);
        if(appProcesses != null && appProcesses.size() > 0)
        {
            ActivityManager.RunningTaskInfo info = appProcesses.get(0);
            ComponentName topActivity = info.topActivity;
            if(!topActivity.getPackageName().equalsIgnoreCase(getPackageName()))
            {
                // The PIN is cleared when this activity is finishing or when onUserLeaveHint had
                // set stillInApp; resetting the flag first makes that clearing happen once per
                // leave hint.
                if(isFinishing() || stillInApp)
                {
                    stillInApp = false;
                    // Remove the PIN
                    preferences.setPin(null);
                }
                backgrounded = !isFinishing();
            }
        }
    }

    @Override
    protected void onUserLeaveHint()
    {
        super.onUserLeaveHint();
        final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        final List<ActivityManager.RunningTaskInfo> appProcesses = activityManager.getRunningTasks(Integer.MAX_VALUE);
        // check if we really stay in the app
        stillInApp = appProcesses.get(0).topActivity.getPackageName().equalsIgnoreCase(getPackageName());
    }

    /**
     * Extension point with an empty body; subclasses override it to learn that the seat fold lock
     * was requested.
     */
    protected void onLockRequested()
    {

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The four header buttons are bound only when the layout has a header container, and are
        // then assumed to exist.
        if(findViewById(R.id.header) != null)
        {
            findViewById(R.id.header_back).setOnClickListener(clickListener);
            findViewById(R.id.header_icon).setOnClickListener(clickListener);
            findViewById(R.id.header_save).setOnClickListener(clickListener);
            findViewById(R.id.header_title).setOnClickListener(clickListener);
        }

        // bindClickListener skips ids missing from the current layout, so screens without these
        // panels need no special handling.
        bindClickListener(R.id.theft_sign_out, clickListener);
        bindClickListener(R.id.theft_call_button, clickListener);
        bindClickListener(R.id.error_button_dismiss, clickListener);
        bindClickListener(R.id.error_button_settings, clickListener);
        bindClickListener(R.id.reset_button_reset_alarm, clickListener);
        bindClickListener(R.id.reset_button_dismiss, clickListener);
        // Any exception from these three bindings is swallowed, so onStart continues even if
        // binding them fails.
        try
        {
            bindClickListener(R.id.lock_button_lock_alarm, clickListener);
            bindClickListener(R.id.lock_button_dismiss, clickListener);
            bindClickListener(R.id.preferences_panel_go_to_account_button, clickListener);
        }
        catch(Exception e1)
        {
            // Ignore the exception
        }
    }

    private void bindClickListener(int resId, View.OnClickListener clickListener)
    {
        // findViewById returns null for ids absent from the layout, which is why the listener is
        // set only on a found view.
        View v = findViewById(resId);
        if(v != null)
        {
            v.setOnClickListener(clickListener);
        }
    }

    @Override
    public void showTitle(final String title)
    {
        // No null check here: the layout must contain header_title as a TextView, or the cast or
        // setText call fails.
        final TextView headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText(title);
    }

    @Override
    public void setTitle(final int title)
    {
        // Resolves the string resource and shows it in the custom header through showTitle; the
        // Activity implementation is not called.
        showTitle(getString(title));
    }

    public void setSaveVisible(boolean visible)
    {
        // INVISIBLE rather than GONE keeps the button's space, so the header layout does not shift
        // when Save toggles.
        findViewById(R.id.header_save).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void showCount(final int resId)
    {
        // Replaces the header icon image with the given drawable resource; header_icon must exist
        // and be an ImageView.
        final ImageView headerIcon = (ImageView) findViewById(R.id.header_icon);
        headerIcon.setImageResource(resId);
    }

    @Override
    public void showLogin(final boolean showLockedAccount)
    {
        // Opens the login screen with animation disabled and the two flags attached, then finishes
        // this activity so Back does not return to it.
        final Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("com.prireto.jaguar.EXTRA_ANIMATE", false);
        intent.putExtra("LOGIN_WAS_FINISHED", loginWasFinished);
        intent.putExtra("SHOW_LOCKED_ACCOUNT", showLockedAccount);
        startActivity(intent);
        finish();
    }

    @Override
    public void showOperationResult(Operation operation, ApiErrorType apiError)
    {
        timber.log.Timber.d("showOperationError " + apiError);
        // NETWORK_ERROR gives the missing-connection texts, and the three timeout or unknown-host
        // errors give the poor-connection texts. Any other error shows nothing, and operation is
        // only dereferenced when apiError matches neither group.
        if(apiError == ApiErrorType.NETWORK_ERROR)
        {
            final String title = getString(R.string.error_title_connection_missing);
            final String message = getString(R.string.error_description_network_missing);
            postErrorPanel(title, message);
        }
        else if(apiError == ApiErrorType.COMMUNICATION_TIMED_OUT || apiError == ApiErrorType.CONNECTION_TIMEOUT_EXCEPTION || apiError == ApiErrorType.UNKNOWN_HOST_EXCEPTION)
        {
            final String title = getString(R.string.error_title_connection_poor);
            final String message = getString(R.string.error_description_network_poor);
            postErrorPanel(title, message);
        }
        else if(operation.isService())
        {
        }
    }

    @Override
    public void setChecked2(final boolean busy)
    {
        // busy picks the "saving" description instead of the "set" description, and is also passed
        // to the panel alongside it.
        final int message = busy ? R.string.preference_panel_saving_communication_preferences_description : R.string.preference_panel_set_communication_preferences_description;

        if(this.preferencesPanel != null)
        {
            this.preferencesPanel.showWithOptions(message, busy, new View.OnClickListener()
            {
                @Override
                public void onClick(final View view)
                {
                    // CLEAR_TOP brings an existing CommunicationPreferencesActivity in the back
                    // stack forward and closes the activities above it.
                    final Intent intent = new Intent(NavigationActivity.this, CommunicationPreferencesActivity.class);
                    intent.putExtra("LOGIN_COMM_PREFERENCES_FLOW", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void showOperationStatus(final Operation.Type type, final String message)
    {
        getString(R.string.error_title_connection);
    }

    @Override
    public void showDialog()
    {
        // Posts the password-change error texts to the error panel through the UI-thread path of
        // postErrorPanel.
        final String title = getString(R.string.settings_password_change_error_title);
        final String message = getString(R.string.settings_password_change_error_message);
        postErrorPanel(title, message);
    }

    @Override
    public void hideDialog()
    {
        // Shows the location error description with a null title; the attached intent opens the
        // airplane-mode system settings.
        String description = getString(R.string.error_description_location);
        Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
        showErrorPanelWithIntent(description, intent);
    }

    @Override
    public void showOperation(final Operation operation)
    {
       final String title = getString(R.string.error_pin_title);
       // The operation's readable type, resolved with the application context, is formatted into
       // the PIN error message.
       final String message = getString(R.string.error_pin, operation.getReadableType(getApplication()));
       postErrorPanel(title, message);
    }

    @Override
    public void showMessage(final String title, final String message, final boolean alert)
    {
        postErrorPanel(title, message);
    }

    @Override
    public void showCommand(final MainPresenter command)
    {
        // Makes the lock panel visible without touching lockForClimate or its texts, so it shows
        // whatever showLockPanel last configured.
        if(lockPanel != null)
        {
            lockPanel.setVisibility(View.VISIBLE);
        }
    }

    public void showLockPanel(final boolean lockForClimate, final View.OnClickListener listener)
    {
        // Stored before the null check, so the lock button flow follows this choice even if the
        // panel is missing.
        this.lockForClimate = lockForClimate;
        if(lockPanel != null)
        {
            // Show the panel
            lockPanel.setVisibility(View.VISIBLE);
            final TextView button = (TextView) this.lockPanel.findViewById(R.id.lock_button_lock_alarm);
            final TextView description = (TextView) this.lockPanel.findViewById(R.id.lock_description);
            final TextView dismiss = (TextView) this.lockPanel.findViewById(R.id.lock_button_dismiss);
            // A given listener replaces the shared click listener on the dismiss button: it runs
            // first, then the panel hides. When listener is null, any wrapper set earlier stays on
            // the button.
            if(listener != null)
            {
                dismiss.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        listener.onClick(v);
                        // Hide the panel
                        if(lockPanel != null)
                        {
                            lockPanel.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
            // Button and description texts switch between the climate wording and the seat fold
            // wording.
            if(lockForClimate)
            {
                button.setText(getString(R.string.lock_vehicle_panel_lock_button));
                description.setText(getString(R.string.lock_vehicle_panel_description));
            }
            else
            {
                button.setText(getString(R.string.lock_vehicle_panel_seatfold_lock_button));
                description.setText(getString(R.string.lock_vehicle_panel_seatfold_description));
            }
        }
    }

    public void postErrorPanel(final String title, final String message)
    {
        // Only skipped when both are empty; for example, an empty title with a non-empty message
        // still shows the panel.
        if(TextUtils.isEmpty(title) && TextUtils.isEmpty(message))
        {
            timber.log.Timber.e("Cannot show empty error message!");
        }
        else
        {
            // Posting through runOnUiThread lets presenters call this from background threads; the
            // null check runs on the UI thread with the view access.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if(errorPanel != null)
                    {
                        errorPanel.show(title, message, true);
                    }
                }
            });
        }
    }

    public void showErrorPanelWithIntent(String description, Intent intent)
    {
        if(errorPanel != null)
        {
            // Unlike postErrorPanel, this touches the view directly, so it has to be called on the
            // main thread.
            errorPanel.show(null, description, 0, true, true, intent);
        }
    }

    @Override
    public void showStatus(boolean resetAlarm, boolean theft, String vin)
    {
        findViewById(R.id.theft_panel);
        findViewById(R.id.reset_alarm_panel);
        if(resetAlarm)
        {
            timber.log.Timber.d("RESET ALARM PRE_CLIM VEHICLE " + vin);
            // The VIN goes into the reset button's tag, where the PIN dialog in the click listener
            // reads it back.
            findViewById(R.id.reset_button_reset_alarm).setTag(vin);
            // Chooses between the current-vehicle and other-vehicle wording; vin must be non-null
            // whenever a selected VIN is stored.
            if(preferences.getSelectedVehicleVin() != null && vin.equals(preferences.getSelectedVehicleVin()))
            {
                ((TextView) findViewById(R.id.reset_description)).setText(R.string.vehicle_status_alarm_active_description);
                ((TextView) findViewById(R.id.reset_button_reset_alarm)).setText(R.string.vehicle_status_alarm_active_button_reset);
            }
            else
            {
                ((TextView) findViewById(R.id.reset_description)).setText(R.string.vehicle_status_alarm_active_description_another_vehicle);
                ((TextView) findViewById(R.id.reset_button_reset_alarm)).setText(R.string.vehicle_status_alarm_active_button_reset_another_vehicle);
            }
        }
        // With resetAlarm true: if theft is true and the theft panel is hidden, it slides in and
        // hides a visible reset panel, which clears resetPanelShown. If theft is up and reset is
        // not, reset is only marked pending. If neither is up, the reset panel slides in.
        if(resetAlarm)
        {
            if(theft && !theftPanelShown)
            {
                // Show the theft panel with a translate animation
                animatePanel(STATE_THEFT_PANEL_SHOW);
                // If the reset alarm panel is shown we have to hide it
                if(resetPanelShown)
                {
                    animatePanel(STATE_RESET_PANEL_HIDE);
                }
            }
            // If the theft panel is active
            else if(!resetPanelShown && theftPanelShown)
            {
                // Set the reset alarm panel as to be shown once the theft is resolved
                resetPanelShown = true;
            }
            else if(!resetPanelShown)
            {
                animatePanel(STATE_RESET_PANEL_SHOW);
            }
        }
        else
        {
            // Hide path: when theft was up, it slides out and a pending reset panel slides in; for
            // example, a reset marked pending during theft appears here. Otherwise the reset panel
            // slides out.
            if(theftPanelShown)
            {
                // Hide the theft panel with a translate animation
                animatePanel(STATE_THEFT_PANEL_HIDE);
                // If reset alarm is marked as triggered
                if(resetPanelShown)
                {
                    // Show the reset alarm panel with a translate animation
                    animatePanel(STATE_RESET_PANEL_SHOW);
                }
            }
            // Otherwise hide the reset alarm panel
            else
            {
                animatePanel(STATE_RESET_PANEL_HIDE);
            }
        }
    }

    /**
     * Each show places the panel so its bottom meets the header bottom, then slides it down by its
     * own height. With a 56 px header and a 120 px panel, it starts at -64 and ends at 56. Hide
     * slides it up by the same height. Visibility and the flag change as soon as the animation
     * starts. Only the reset cases null-check their layout.
     */
    private void animatePanel(int state)
    {
        View theftAlarmLayout = findViewById(R.id.theft_panel);
        View resetAlarmLayout = findViewById(R.id.reset_alarm_panel);
        float headerHeight = getResources().getDimension(R.dimen.header_height);
        switch(state)
        {
            case STATE_THEFT_PANEL_SHOW:
                // An unmeasured view reports height 0, so a panel not yet laid out appears at
                // header height without sliding.
                theftAlarmLayout.setY(headerHeight - theftAlarmLayout.getHeight());
                theftAlarmLayout.animate().yBy(theftAlarmLayout.getHeight()).setDuration(350).setInterpolator(new DecelerateInterpolator()).start();
                theftAlarmLayout.setVisibility(View.VISIBLE);
                theftPanelShown = true;
                break;
            case STATE_THEFT_PANEL_HIDE:
                theftAlarmLayout.animate().yBy(-theftAlarmLayout.getHeight()).setDuration(350).setInterpolator(new DecelerateInterpolator()).start();
                theftAlarmLayout.setVisibility(View.INVISIBLE);
                theftPanelShown = false;
                break;
            case STATE_RESET_PANEL_SHOW:
                if(resetAlarmLayout != null)
                {
                    resetAlarmLayout.setY(headerHeight - resetAlarmLayout.getHeight());
                    resetAlarmLayout.animate().yBy(resetAlarmLayout.getHeight()).setDuration(350).setInterpolator(new DecelerateInterpolator()).start();
                    resetAlarmLayout.setVisibility(View.VISIBLE);
                    resetPanelShown = true;
                }
                break;
            case STATE_RESET_PANEL_HIDE:
                if(resetAlarmLayout != null)
                {
                    resetAlarmLayout.animate().yBy(-resetAlarmLayout.getHeight()).setDuration(350).setInterpolator(new DecelerateInterpolator()).start();
                    resetAlarmLayout.setVisibility(View.INVISIBLE);
                    resetPanelShown = false;
                }
                break;
            default:
                // NO-OP - prevent invalid input
                break;
        }
    }

    @Override
    public void showImage(final Uri uri)
    {
        // Dexter handles one permission request at a time, so a call made while a request is
        // ongoing is dropped.
        if(!Dexter.isRequestOngoing())
        {
            Dexter.checkPermission(new PermissionListener()
            {
                @Override
                public void onPermissionGranted(final PermissionGrantedResponse response)
                {
                    // ACTION_CALL places the call directly, which is why CALL_PHONE is requested
                    // first.
                    final Intent intent = new Intent(Intent.ACTION_CALL, uri);
                    NavigationActivity.this.startActivity(intent);
                }

                @Override
                public void onPermissionDenied(final PermissionDeniedResponse response)
                {
                    // Ignore
                }

                @Override
                public void onPermissionRationaleShouldBeShown(final PermissionRequest request, final PermissionToken token)
                {
                    // Continues the request without showing a rationale, so the system prompt
                    // appears straight away.
                    token.continuePermissionRequest();
                }
            }, Manifest.permission.CALL_PHONE);
        }
    }

    @Override
    public void showImageError(final Uri uri)
    {
        // The scheme-specific part is the URI without its scheme; for example, "tel:0123" shows
        // "0123" in the message.
        final String notPossibleMsg = getString(R.string.call_not_possible, uri.getEncodedSchemeSpecificPart());
        final AlertDialog.Builder alert = DialogFactory.createBuilder(this);
        alert.setMessage(notPossibleMsg);
        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            public void onClick(final DialogInterface dialog, final int whichButton)
            {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    @Override
    public void showEmpty()
    {
        // Delegates to hideEmpty, so both callbacks show the same invalid-vehicle alert.
        hideEmpty();
    }

    /**
     * synchronized together with the flag, so overlapping calls open a single alert until OK
     * clears it.
     */
    @Override
    public synchronized void hideEmpty()
    {
        // Ensure that alert is not shown multiple times
        if(invalidVehicleAlertShown)
        {
            timber.log.Timber.w("Alert already shown, ignore!");
        }
        else
        {
            AlertDialog.Builder invalidVehicleAlertBox = DialogFactory.createBuilder(this);
            invalidVehicleAlertBox.setTitle(R.string.error_vehicle_invalid_title);
            invalidVehicleAlertBox.setMessage(getString(R.string.error_vehicle_invalid_message));
            invalidVehicleAlertBox.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
            {
                public void onClick(final DialogInterface dialog, final int whichButton)
                {
                    NavigationActivity.this.invalidVehicleAlertShown = false;
                    // On OK, the flag is cleared, then the presenter logout, preferences logout
                    // and a LogoutEvent post run in that order.
                    NavigationActivity.this.getPresenter().performLogout();
                    // Log out
                    preferences.logout();
                    // Post a logout event
                    EventBus.getDefault().post(new LogoutEvent());
                    dialog.dismiss();
                }
            });
            // A non-cancelable dialog means the OK handler is the only way out, so the logout
            // always runs once it is shown.
            invalidVehicleAlertBox.setCancelable(false);
            invalidVehicleAlertBox.show();
            invalidVehicleAlertShown = true;
        }
    }

    @Override
    public void refresh()
    {
        // Ensure that alert is not shown multiple times
        if(!networkAlertShown)
        {
            AlertDialog.Builder networkAlertBox = DialogFactory.createBuilder(this);
            networkAlertBox.setTitle(R.string.error_title_network_missing);
            networkAlertBox.setMessage(R.string.error_network_ssl_message);
            networkAlertBox.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
            {
                public void onClick(final DialogInterface dialog, final int whichButton)
                {
                    NavigationActivity.this.networkAlertShown = true;
                    dialog.dismiss();
                    // Open main activity with EXIT extra
                    final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    // setFlags replaces any existing flags; with CLEAR_TOP and EXIT, MainActivity
                    // is brought to the top with the activities above it closed.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("EXIT", true);
                    startActivity(intent);
                }
            });
            networkAlertBox.setCancelable(false);
            networkAlertBox.show();
        }
    }

    @Override
    public void showSpinner()
    {
        // Do not show renew subscription in settings activity
        if(!(this instanceof SettingsActivity))
        {
            // Ensure that alert is not shown multiple times
            if(subscriptionAlertShown)
            {
                timber.log.Timber.w("Subscriptions Expiring Alert already shown, ignore!");
            }
            else
            {
                final AlertDialog.Builder subscriptionExpiringAlertBox = new AlertDialog.Builder(this);
                subscriptionExpiringAlertBox.setTitle(R.string.subscription_expiry_title);
                subscriptionExpiringAlertBox.setMessage(R.string.subscription_expiring_message);
                subscriptionExpiringAlertBox.setCancelable(false);
                subscriptionExpiringAlertBox.setPositiveButton(R.string.subscription_expired_cta, new DialogInterface.OnClickListener()
                {
                    public void onClick(final DialogInterface dialog, final int whichButton)
                    {
                        // The weak reference lets the renewal helper use the context without
                        // keeping this activity alive; the flag resets so the alert can appear
                        // again.
                        CountryUtils.openSubscriptionRenewal(new WeakReference<Context>(NavigationActivity.this), preferences, preferences.getSelectedVehicleVin());
                        NavigationActivity.this.subscriptionAlertShown = false;
                    }
                });
                subscriptionExpiringAlertBox.setNegativeButton(R.string.subscription_expiring_continue_cta, new DialogInterface.OnClickListener()
                {
                    public void onClick(final DialogInterface dialog, final int whichButton)
                    {
                        NavigationActivity.this.subscriptionAlertShown = false;
                    }
                });
                // Showing a dialog on a finishing activity can fail with an invalid window token,
                // so the renew timestamp is saved and the alert shown only while the activity is
                // still alive.
                if(!isFinishing())
                {
                    // Save the subscription was shown
                    preferences.saveRenewWasShownNow();
                    // Show the subscription
                    subscriptionExpiringAlertBox.show();
                    subscriptionAlertShown = true;
                }
                else
                {
                    timber.log.Timber.e("Unable to showSubscriptionsExpiringAlertBox activity is finishing");
                }
            }
        }
    }

    @Override
    public void hideSpinner()
    {
        // Do not show renew subscription in settings activity
        if(!(this instanceof SettingsActivity))
        {
            // Ensure that alert is not shown multiple times
            if(subscriptionAlertShown)
            {
                timber.log.Timber.w("Subscriptions Expiring Alert already shown, ignore!");
            }
            else
            {
                final AlertDialog.Builder subscriptionExpiredAlertBox = new AlertDialog.Builder(this);
                subscriptionExpiredAlertBox.setTitle(R.string.subscription_expiry_title);
                subscriptionExpiredAlertBox.setMessage(R.string.subscription_expired_message);
                subscriptionExpiredAlertBox.setCancelable(false);
                // The only button logs the user out through preferences, after clearing the shared
                // flag.
                subscriptionExpiredAlertBox.setPositiveButton(R.string.subscription_expiring_continue_cta, new DialogInterface.OnClickListener()
                {
                    public void onClick(final DialogInterface dialog, final int whichButton)
                    {
                        NavigationActivity.this.subscriptionAlertShown = false;
                        // Log out
                        NavigationActivity.this.preferences.logout();
                    }
                });
                if(!isFinishing())
                {
                    // Show the alert
                    subscriptionExpiredAlertBox.show();
                }else
                {
                    timber.log.Timber.e("Unable to showSubscriptionsExpiredAlertBox activity is finishing");
                }
            }
        }
    }

    @Override
    public void showProgress()
    {
        // no-op
    }

    @Override
    public void hideProgress()
    {
        // no-op
    }

    @Override
    public void showContent()
    {
        // Posts the same missing-network texts that showOperationResult uses for NETWORK_ERROR.
        timber.log.Timber.d("showPoorCoverageError");
        final String title = getString(R.string.error_title_connection_missing);
        final String message = getString(R.string.error_description_network_missing);
        postErrorPanel(title, message);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // no-op
    }

    @Override
    public void startActivityForResult(final Intent data, final int requestCode)
    {
        // A null intent is replaced with an empty Intent before the framework call.
        final Intent intent = data != null ? data : new Intent();
        try
        {
            // ActivityNotFoundException is printed and swallowed, so callers such as the lock
            // button keep running when nothing handles the intent.
            super.startActivityForResult(intent, requestCode);
        }
        catch(final ActivityNotFoundException e)
        {
            e.printStackTrace();
            // Ignore action
        }
    }
}
