/*
 * Signed-out screen. showLoading and hideLoading swap an animated spinner with the content, and
 * getOpenOnPhoneClicks exposes taps on the open-on-phone view. The navigate methods start the home
 * or stolen-vehicle screen and then finish this one. The presenter comes from
 * NotSignedInPresenterProvider or the constructor, and this activity is handed to it as its view
 * contract.
 */
package com.prireto.jaguar.feature.notsignedin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;
import android.widget.ImageView;

import butterknife.Bind;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.feature.home.HomeActivity;
import com.prireto.jaguar.feature.stolenvehicle.StolenVehicleActivity;
import com.prireto.jaguar.util.BaseViewContract;
import com.prireto.jaguar.util.DeviceInfo;
import com.prireto.jaguar.util.TermsLifecycleCallbacks;

public class NotSignedInActivity extends DeviceInfo implements PinPresenterFactory.ShowEndAction {

	@Bind(R.id.home_container) View rootView;
	@Bind(R.id.watch_home_alert_login_open_on_phone) View openOnPhone;
	@Bind(R.id.home_spinner) ImageView progressBar;
	private final PinPresenterFactory presenter;
	/**
	 * Guards onApplyInsets so that the spinner animation starts only once, even when insets are
	 * applied many times.
	 */
	private boolean animationStarted = false;

	public NotSignedInActivity() {
		this(NotSignedInPresenterProvider.get());
	}

	public NotSignedInActivity(PinPresenterFactory presenter) {
		this.presenter = presenter;
	}

	@Override protected int getLayoutId() {
		return R.layout.activity_not_signed_in;
	}

	@Override protected TermsLifecycleCallbacks<PinPresenterFactory.ShowEndAction> createPresenter() {
		return presenter;
	}

	@Override protected BaseViewContract getViewContract() {
		return getOsVersion();
	}

	protected PinPresenterFactory.ShowEndAction getOsVersion() {
		return this;
	}

	@Override public void navigateToHome() {
		HomeActivity.start(this);
		finish();
	}

	@Override public void navigateToStolenVehicle() {
		StolenVehicleActivity.start(this);
		finish();
	}

	@Override public void showLoading() {
		// The spinner and the content are exclusive: one is VISIBLE while the other is GONE.
		progressBar.setVisibility(View.VISIBLE);
		rootView.setVisibility(View.GONE);
	}

	@Override public void hideLoading() {
		progressBar.setVisibility(View.GONE);
		rootView.setVisibility(View.VISIBLE);
	}

	public static void start(Context from) {
		from.startActivity(new Intent(from, NotSignedInActivity.class));
	}

	@Override public rx.Observable<Void> getOpenOnPhoneClicks() {
		return com.jakewharton.rxbinding.view.RxView.clicks(openOnPhone);
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView.setOnApplyWindowInsetsListener(this::onApplyInsets);
	}

	// Starts the spinner animation the first time insets are applied.
	final WindowInsets onApplyInsets(View view, WindowInsets windowInsets) {
		// A listener set on a view runs instead of that view's own onApplyWindowInsets, so the
		// method is called here to keep the default insets handling.
		view.onApplyWindowInsets(windowInsets);
		if (!this.animationStarted) {
			this.animationStarted = true;
			// Only an Animatable drawable can be started; any other drawable is left still.
			if (this.progressBar.getDrawable() instanceof Animatable) {
				((Animatable) this.progressBar.getDrawable()).start();
			}
		}
		return windowInsets;
	}
}
