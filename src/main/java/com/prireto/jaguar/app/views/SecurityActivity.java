/*
 * Runs the vehicle security screen: it shows the door-lock and alarm state and sends lock, unlock
 * and alarm-reset requests through the injected SecurityStatusPresenter. onCreate copies the
 * launch-intent flags into that presenter, wires the buttons, and creates four presenters that are
 * registered sticky on EventBus. Those presenters call back into this activity through its view
 * interfaces, for example showError, updateCapabilities, onSwitcherInteraction and onDataUpdated.
 * The fields lockState, the capability flags and lockErrorShown are shared between these callbacks
 * and decide the lock button's text, visibility, colour and click action. Every capability flag
 * starts false, so both buttons stay hidden until updateCapabilities has run.
 */
package com.prireto.jaguar.app.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.app.presenters.NavigationPresenter;
import com.prireto.jaguar.app.presenters.SecurityStatusPresenter;
import com.prireto.jaguar.app.services.JLRAnalytics;
import com.prireto.jaguar.app.views.contracts.OperationView;
import com.prireto.jaguar.app.views.custom.SwipeRefreshLayoutLtChild;
import com.prireto.jaguar.util.DateUtils2;
import com.prireto.jaguar.widget.dialog.DialogFactory;
import com.prireto.jaguar.widget.dialog.PinCodeDialog;
import com.cyvovel.service.VehicleDataCache;
import com.cyvovel.tf2.app.error.CapabilityMapper;
import com.cyvovel.tf2.app.error.ServiceErrorPresenter;
import com.cyvovel.tf2.app.error.StatusPresenter;
import com.cyvovel.tf2.app.error.VehicleUpdatePresenter;
import com.cyvovel.tf2.app.view.CapabilitiesListener;
import com.cyvovel.tf2.app.view.DataUpdateListener;
import com.cyvovel.tf2.app.view.ViewModelListener;
import com.cyvovel.tf2.app.view.widget.NotePanel;
import com.cyvovel.tf2.app.viewmodel.RemoteCommandState;
import com.cyvovel.tf2.app.viewmodel.VehicleCapabilities;
import com.cyvovel.tf2.presenter.doorlock.DoorLockPresenter;
import com.cyvovel.tf2.presenter.doorlock.view.DoorLockView;
import com.cyvovel.tf2.app.notify.NotificationListener;

import java.util.Date;

import de.greenrobot.event.EventBus;
import roboguice.inject.ContentView;
import roboguice.inject.ContextSingleton;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_security)
@ContextSingleton
public class SecurityActivity extends NavigationActivity implements SwipeRefreshLayout.OnRefreshListener, OperationView, 
		CapabilitiesListener, ViewModelListener, DataUpdateListener, DoorLockView, NotificationListener {

	public static final String ALERT_EXTRA = "AlertActivity.alert";

	/**
	 * Keys for boolean intent extras read in onCreate; a missing extra reads as false.
	 */
	public static final String LOCK_UNLOCK_EXTRA = "LOCK_UNLOCK";
	public static final String RESET_ALARM_FLOW_EXTRA = "RESET_ALARM_FLOW";
	public static final String REMOTE_CLIMATE_FLOW_EXTRA = "REMOTE_CLIMATE_FLOW";
	public static final String REMOTE_SEAT_FOLD_FLOW_EXTRA = "REMOTE_SEAT_FOLD_FLOW";
	/**
	 * The PIN dialog last opened, kept so showOperationType can tell whether one is already on
	 * screen.
	 */
	private AlertDialog alertDialog;
	boolean remoteClimateFlow = false;
	boolean remoteSeatFoldFlow = false;
	private boolean resetAlarmFlow = false;
	private boolean commandInProgress = false;
	private int lockState = 0;// 0 locked 1 locking 2 unlocking 3 unlocked
	private boolean remoteLockSupported = false;
	private boolean remoteUnlockSupported = false;
	private boolean resetAlarmSupported = false;
	private boolean roofOpenable = false;
	/**
	 * True while showLockError has replaced the lock button's click action; showError will not
	 * re-enable the button while it is set, and only the final branch of onSwitcherInteraction
	 * clears it.
	 */
	private boolean lockErrorShown = false;
	private DoorLockPresenter doorLockPresenter;
	private CapabilityMapper capabilityMapper;
	private VehicleUpdatePresenter vehiclePresenter;
	private ServiceErrorPresenter errorPresenter;
	private StatusPresenter statusPresenter;

	@InjectView(R.id.security_button_lock)
	Button lockButton;
	@InjectView(R.id.security_lock_spinner)
	ImageView lockSpinner;
	@InjectView(R.id.security_alarm_spinner)
	ImageView alarmSpinner;
	@InjectView(R.id.security_button_reset_alarm)
	Button resetAlarmButton;

	@InjectView(R.id.note_panel)
	NotePanel notePanel;

	@InjectView(R.id.roofTypeLayout)
	LinearLayout roofTypeLayout;

	@InjectView(R.id.swipe_refresher)
	SwipeRefreshLayoutLtChild swipeRefresher;

	@Inject
	JLRAnalytics analytics;

	@Inject
	SecurityStatusPresenter securityController;

	/**
	 * Returns the same injected presenter as getCommandQueue.
	 */
	@Override
	public NavigationPresenter getPresenter() {
		return getCommandQueue();
	}

	@Override
	public void showProgress(){
		finish();
	}

	/**
	 * Before the base class shows the message, the presenter shows its vehicle dialog if needed
	 * and turns polling back on.
	 */
	@Override
	public void showMessage(String title,String message,boolean showScreen){

		getCommandQueue().showVehicleDialogIfNeeded();
		securityController.setPollingEnabled(true);
		super.showMessage(title, message, showScreen);
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.security_title);
		analytics.trackPage(JLRAnalytics.PageName.VEHICLE_SECURITY);
		Intent intent = getIntent();
		intent.getBooleanExtra(LOCK_UNLOCK_EXTRA, false);
		boolean remoteClimateAction = intent.getBooleanExtra(REMOTE_CLIMATE_FLOW_EXTRA, false);
		boolean remoteSeatFoldAction = intent.getBooleanExtra(REMOTE_SEAT_FOLD_FLOW_EXTRA, false);
		resetAlarmFlow = intent.getBooleanExtra(RESET_ALARM_FLOW_EXTRA, false);
		// The flags go into the presenter before any listener or sticky presenter exists, so the
		// first events already see them.
		securityController.switchToNextVehicle(remoteClimateAction);
		securityController.setAlarmResetPending(resetAlarmFlow);
		securityController.setUnlockRequested(remoteSeatFoldAction);
		remoteClimateFlow = remoteClimateAction;
		remoteSeatFoldFlow = remoteSeatFoldAction;

		notePanel.hide();

		swipeRefresher.setOnRefreshListener(this);
		// The status list is given to the custom refresh layout as its scrolling child.
		swipeRefresher.setChildScrollView(findViewById(R.id.security_statuses_list));

		lockButton.setOnClickListener(lockClickListener);
		resetAlarmButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				securityController.resetAlarm();
			}});


		// resetAlarmSupported is still false at this point, so animatePanel takes its hiding
		// branch until updateCapabilities has set the flag.
		if(resetAlarmFlow) {
			animatePanel(1);
		}
		// Each presenter gets this activity as its view. registerSticky also hands each one the
		// last sticky event of a type it handles straight away, so current vehicle data arrives
		// without a new request.
		errorPresenter = new ServiceErrorPresenter(this, this, preferences);
		doorLockPresenter = new DoorLockPresenter(this);
		EventBus.getDefault().registerSticky(doorLockPresenter);
		capabilityMapper = new CapabilityMapper(this, this, preferences);
		EventBus.getDefault().registerSticky(capabilityMapper);
		vehiclePresenter = new VehicleUpdatePresenter(this, preferences);
		EventBus.getDefault().registerSticky(vehiclePresenter);
		statusPresenter = new StatusPresenter(this, this, preferences);
		EventBus.getDefault().registerSticky(statusPresenter);
	}

	@Override
	protected void onDestroy() {
		// Undoes the four sticky registrations made in onCreate.
		EventBus.getDefault().unregister(capabilityMapper);
		EventBus.getDefault().unregister(doorLockPresenter);
		EventBus.getDefault().unregister(statusPresenter);
		EventBus.getDefault().unregister(vehiclePresenter);
		// errorPresenter is never given to EventBus here, so it is released through its own unregister
		// call.
		errorPresenter.unregister();
		super.onDestroy();
	}

	/**
	 * Acts only when the screen was opened for remote climate. Clicking the RDL note runs the
	 * presenter's error check and then puts the lock UI into the locking state.
	 */
	@Override
	public void showDone() {
		if(remoteClimateFlow) {
			showNotePanel(IPreferences.NotePanelDoNotRemindMe.RDL, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					securityController.isErrorDisplayDue();
					showError(STATE_LOCKING);
				}
			});
		}
	}

	/**
	 * The icon is tinted by multiplying it with the active or inactive colour, and the text gets
	 * that same colour, so the icon and its label always match.
	 */
	@Override
	public void showProgressDetail(int layoutResource, int drawableResource, int valueResource, boolean isActive) {
		TextView detailView = (TextView) findViewById(layoutResource);
		int activeResource = isActive ? R.color.security_active : R.color.security_inactive;
		int color = getResources().getColor(activeResource);
		Drawable drawable = getResources().getDrawable(drawableResource);
		drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		detailView.setTextColor(color);
		detailView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		detailView.setText(getString(valueResource));
	}

	@Override
	public SecurityStatusPresenter getCommandQueue() {
		return securityController;
	}

	/**
	 * Chooses the note panel from lockState: locked or locking gives RDU, unlocking or unlocked
	 * gives RDL, and any other value keeps RDU. The note's click only runs the presenter's error
	 * check and sends no command itself.
	 */
	private View.OnClickListener lockClickListener = new View.OnClickListener(){

		public void onClick(View view) {
			IPreferences.NotePanelDoNotRemindMe panel = IPreferences.NotePanelDoNotRemindMe.RDU;
			switch(lockState){
			case STATE_LOCKED:
			case STATE_LOCKING:
				panel = IPreferences.NotePanelDoNotRemindMe.RDU;
				break;
			case STATE_UNLOCKING:
			case STATE_UNLOCKED:
				panel = IPreferences.NotePanelDoNotRemindMe.RDL;
				break;
			}
			showNotePanel(panel, new View.OnClickListener(){
				public void onClick(View v) {
					securityController.isErrorDisplayDue();
				}
			});
		}};

	/**
	 * State 0 shows an enabled reset button, and state 1 shows a grey, unclickable button with a
	 * spinner. Any other state, or no reset-alarm capability, hides both. The spinner starts only
	 * when it has no animation yet, so repeated calls with state 1 do not restart it.
	 */
	@Override
	public void animatePanel(int state) {
		if(state==0 && resetAlarmSupported) {
			resetAlarmButton.setTextColor(getApplication().getResources().getColor(R.color.security_lock_text_white));
			resetAlarmButton.setBackgroundColor(getApplication().getResources().getColor(R.color.security_lock_black));
			resetAlarmButton.setClickable(true);
			alarmSpinner.clearAnimation();
			alarmSpinner.setVisibility(View.INVISIBLE);
			resetAlarmButton.setVisibility(View.VISIBLE);
		} else if(state==1 && resetAlarmSupported) {
			resetAlarmButton.setTextColor(getApplication().getResources().getColor(R.color.security_lock_text_gray));
			resetAlarmButton.setBackgroundColor(getApplication().getResources().getColor(R.color.security_lock_gray));
			resetAlarmButton.setClickable(false);
			if(alarmSpinner.getAnimation() == null){
				Animation spinnerAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_spinner);
				// Rounds progress down to sixteenths: an input of 0.1 gives floor(1.6) = 1, which
				// is 0.0625, so the spinner turns in 16 jumps instead of smoothly.
				spinnerAnimation.setInterpolator(new Interpolator(){
					public float getInterpolation(float input) {
						return 0.0625f * (float)Math.floor(input/0.0625f);
					}});
				alarmSpinner.startAnimation(spinnerAnimation);
				alarmSpinner.setVisibility(View.VISIBLE);
			}
			resetAlarmButton.setVisibility(View.VISIBLE);
		} else {
			resetAlarmButton.setVisibility(View.INVISIBLE);
			alarmSpinner.clearAnimation();
			alarmSpinner.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Values kept in lockState and passed to showError, matching the numbering noted on lockState.
	 */
	private static final int STATE_LOCKED = 0;
	private static final int STATE_LOCKING = 1;
	private static final int STATE_UNLOCKING = 2;
	private static final int STATE_UNLOCKED = 3;

	/** Update image state based on locked state */
	@Override
	public void showError(int errorState) {
		// Any value is stored, but only 0 to 3 change the UI. The settled states 0 and 3 stop the
		// spinner, set commandInProgress and re-enable the button unless a lock error is showing.
		// States 1 and 2 start a spinner and show the locking or unlocking text.
		lockState = errorState;
		switch (errorState) {
		case STATE_LOCKED:
			setLockButtonText(R.string.security_button_unlock);
			lockSpinner.clearAnimation();
			lockSpinner.setVisibility(View.INVISIBLE);
			lockButton.setVisibility(remoteUnlockSupported ? View.VISIBLE : View.INVISIBLE);
			commandInProgress = true;
			if(!lockErrorShown) {
				setLockEnabled(true);
			}
			break;
		case STATE_LOCKING:
			setLockButtonText(R.string.security_button_lock);
			showProgressDetail(R.id.security_status, R.drawable.vehicle_unlocked_icon_big,
					R.string.security_locking, true);
			// A new animation replaces any running one on the spinner, with the same sixteen-step
			// interpolation as the alarm spinner.
			Animation spinnerAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_spinner);
			spinnerAnimation.setInterpolator(new Interpolator(){

				public float getInterpolation(float input) {
					return 0.0625f * (float)Math.floor(input/0.0625f);
				}});
			lockSpinner.startAnimation(spinnerAnimation);
			lockSpinner.setVisibility(View.VISIBLE);
			lockButton.setVisibility(remoteLockSupported ? View.VISIBLE : View.INVISIBLE);
			break;
		case STATE_UNLOCKING:
			setLockButtonText(R.string.security_button_unlock);
			showProgressDetail(R.id.security_status, R.drawable.vehicle_unlocked_icon_big,
					R.string.security_unlocking, true);
			spinnerAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_spinner);
			spinnerAnimation.setInterpolator(new Interpolator(){

				public float getInterpolation(float input) {
					return 0.0625f * (float)Math.floor(input/0.0625f);
				}});
			lockSpinner.startAnimation(spinnerAnimation);
			lockSpinner.setVisibility(View.VISIBLE);
			lockButton.setVisibility(remoteUnlockSupported ? View.VISIBLE : View.INVISIBLE);
			break;
		case STATE_UNLOCKED:
			setLockButtonText(R.string.security_button_lock);
			lockSpinner.clearAnimation();
			lockSpinner.setVisibility(View.INVISIBLE);
			lockButton.setVisibility(remoteLockSupported ? View.VISIBLE : View.INVISIBLE);
			commandInProgress = true;
			if(!lockErrorShown) {
				setLockEnabled(true);
			}
			break;
		}
	}

	/**
	 * statusPresenter receives updates only between onResume and onPause. When the inherited
	 * backgrounded flag is set, vehicle data is refreshed once and the flag is cleared.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		statusPresenter.register();
		if(backgrounded){
			backgrounded = false;
			securityController.refreshVehicleData();
		}
		vehiclePresenter.refresh();
	}

	@Override
	protected void onPause() {
		statusPresenter.unregister();
		super.onPause();
	}

	private void updateRoofTypeVisibility() {
		if(roofOpenable) {
			roofTypeLayout.setVisibility(View.VISIBLE);
		} else {
			roofTypeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Disabling leaves the current listener in place. Enabling reinstalls lockClickListener, which
	 * replaces the error dialog listener set by showLockError.
	 */
	private void setLockEnabled(boolean b) {
		lockButton.setEnabled(b);
		if(b){
			lockButton.setTextColor(getApplication().getResources().getColor(R.color.security_lock_text_white));
			lockButton.setBackgroundColor(getApplication().getResources().getColor(R.color.security_lock_black));
			lockButton.setOnClickListener(lockClickListener);
		} else {
			lockButton.setTextColor(getApplication().getResources().getColor(R.color.security_lock_text_gray));
			lockButton.setBackgroundColor(getApplication().getResources().getColor(R.color.security_lock_gray));
		}
	}

	private void setLockButtonText(int resourceId) {
		lockButton.setText(getResources().getString(resourceId));
	}

	/**
	 * Opens a PIN dialog only when none is showing. Submitting greys out the lock button and
	 * clears commandInProgress before the operation and PIN go to the presenter, and returning
	 * true reports the submit as handled.
	 */
	@Override
	public void showOperationType(final Operation.Type type) {
		if((alertDialog == null) || !alertDialog.isShowing()){
			alertDialog = new PinCodeDialog(this, preferences){

				@Override
				public boolean onSubmit(String pin) {
					setLockEnabled(false);
					commandInProgress = false;
					securityController.performOperationWithPin(type, pin);
					return true;
				}
				@Override
				public void dismiss(DialogInterface dialog) {

				}}.show();
		}

	}

	@Override
	public void showRetry() {
		finish();
	}

	@Override
	public void showCancel() {
		finish();
	}

	@Override
	public void lockDoors() {
		showError(SecurityActivity.STATE_UNLOCKED);
		showProgressDetail(R.id.security_status, R.drawable.vehicle_unlocked_icon_big,
				R.string.security_unlocked, false);
	}

	@Override
	public void unlockDoors() {
		showError(SecurityActivity.STATE_LOCKED);
		showProgressDetail(R.id.security_status, R.drawable.vehicle_locked_icon_big,
				R.string.security_locked, false);
	}

	/**
	 * The button stays enabled but is greyed, and a tap now shows a dialog with the given title
	 * and message instead of the note panel. Setting lockErrorShown keeps showError from restoring
	 * the normal look.
	 */
	private void showLockError(final int title, final int message){
		lockErrorShown = true;
		lockButton.setEnabled(true);
		lockButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = DialogFactory.createBuilder(SecurityActivity.this);
				builder.setTitle(title);
				builder.setMessage(message);
				builder.setPositiveButton(R.string.ok, null);
				builder.show();
			}});
		lockButton.setTextColor(getApplication().getResources().getColor(R.color.security_lock_text_gray));
		lockButton.setBackgroundColor(getApplication().getResources().getColor(R.color.security_lock_gray));
	}

	/**
	 * While commandInProgress is false, updates are ignored unless a remote lock or unlock is
	 * reported, which sets it true. The title names locking when lockState is unlocking or
	 * unlocked and unlocking otherwise. The conditions are checked in order and the first match
	 * wins, so a vehicle that is asleep with its alarm active gets the sleep message. Only when
	 * none match is the error cleared and the button re-enabled.
	 */
	@Override
	public void onSwitcherInteraction(RemoteCommandState info) {
		int lock = R.string.error_disabled_remote_unlocking_title;
		if(!commandInProgress){
			if(!info.isRemoteLocking() && !info.isRemoteUnlocking()){
				return;
			}
			commandInProgress=true;
		}
		switch (lockState) {
		case SecurityActivity.STATE_UNLOCKING:
		case SecurityActivity.STATE_UNLOCKED:
			lock = R.string.error_disabled_remote_locking_title;
			break;
		}
		if(!info.isNetworkAvailable()) {
			getCommandQueue().showVehicleDialogIfNeeded();
			showLockError(lock, R.string.error_disabled_air_plane_mode);
		} else if(info.isVehicleAsleep()){
			showLockError(R.string.error_vehicle_is_asleep_title, R.string.ev_alert_message_sleep_mode);
		} else if(info.isServiceModeOn()){
			showLockError(lock, R.string.error_disabled_service_mode_on);
		} else if(info.isAlarmActive()){
			showLockError(lock, R.string.error_disabled_alarm_active);
		} else if(info.isEngineRunning()){
			// When the cached vehicle data marks an electric vehicle, a running engine is reported
			// with the remote-climate message instead.
			int message = VehicleDataCache.getInstance().isElectricVehicle() ?
					R.string.error_description_remote_climate_start_using :
					R.string.error_disabled_engine_running;
			showLockError(lock, message);
		} else if(info.isClimateStarting()){
			showLockError(lock, R.string.error_disabled_remote_climate_starting);
		} else if(info.isClimateStopping()){
			showLockError(lock, R.string.error_disabled_remote_climate_stopping);
		} else if(info.isRemoteUnlocking()){
			showLockError(lock, R.string.error_disabled_remote_unlocking_message);
		} else if(info.isRemoteLocking()){
			showLockError(lock, R.string.error_disabled_remote_locking_message);
		} else {
			lockErrorShown = false;
			setLockEnabled(true);
		}
	}

	/**
	 * After copying the four flags, showError is called again with the current lockState so the
	 * button's visibility reflects the new capabilities.
	 */
	@Override
	public void updateCapabilities(VehicleCapabilities capabilities, boolean isElectricVehicle) {
		remoteLockSupported = capabilities.hasRemoteLock();
		remoteUnlockSupported =  capabilities.hasRemoteUnlock();
		roofOpenable = capabilities.isRoofOpenable();
		resetAlarmSupported = capabilities.hasResetAlarm();
		updateRoofTypeVisibility();
		showError(lockState);
	}

	public void showNotePanel(IPreferences.NotePanelDoNotRemindMe name, View.OnClickListener listener) {
		notePanel.configureNote(name, preferences, listener);
	}

	@Override
	public void onDataUpdated(boolean updating, Date lastUpdated) {
		final TextView lastUpdatedText = (TextView)findViewById(R.id.security_last_updated);
		// An update under way is shown as updating, not as a stale time.
		boolean isRefreshRunning = updating || securityController.isRefreshRunning();
		lastUpdatedText.setText(isRefreshRunning ?
				getString(R.string.last_updated_updating) : DateUtils2.lastUpdatedText(this, lastUpdated));

	}

	/**
	 * In demo mode the spinner is simply stopped. When the presenter accepts the update request,
	 * the vehicle presenter refreshes and the spinner is stopped after 3000 ms if it is still
	 * turning. When the request is refused, the spinner stops at once.
	 */
	@Override
	public void onRefresh() {
		if (securityController != null && securityController.getPreferences().isDemoModeActive()) {
			hideRefreshSpinner();
			return;
		}

		if (securityController.requestVehicleUpdates(getApplicationContext())) {
			vehiclePresenter.refresh();
			swipeRefresher.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Another path may already have stopped the spinner before this delayed check
					// runs; that case is only logged.
					if (!swipeRefresher.isRefreshing()) {
						timber.log.Timber.d("Finished before this callback");
					} else {
						swipeRefresher.setRefreshing(false);
					}
				}
			}, 3000);
		} else {
			hideRefreshSpinner();
		}
	}

	/**
	 * After the base class changes the enabled state, the vehicle data is refreshed and any
	 * pull-to-refresh spinner is stopped.
	 */
	@Override
	public void setEnabled(final boolean b) {
		super.setEnabled(b);
		vehiclePresenter.refresh();
		hideRefreshSpinner();
	}

	private void hideRefreshSpinner() {
		// Swiping is turned back on, and setRefreshing is called only when the spinner is actually
		// running.
		swipeRefresher.setEnabled(true);
		if (swipeRefresher.isRefreshing()) {
			swipeRefresher.setRefreshing(false);
		}
	}

}
