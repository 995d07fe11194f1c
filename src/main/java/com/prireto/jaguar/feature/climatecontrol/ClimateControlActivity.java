/*
 * Hosts the climate control screen as a one-row, two-column pager: column 0 is the
 * ClimateControlView for the start, loading, running, paused and complete states, and column 1 is
 * the temperature dial. The activity acts as the presenter's view, with user actions flowing out
 * as observables and the presenter calling the show and set methods back to update the views.
 * Button clicks come from the state view, PIN results arrive through a subject fed in
 * onActivityResult, and dial changes come through another subject. Both child views are created
 * before super.onCreate, and the pager fields are read only after it returns. Error,
 * stolen-vehicle and not-signed-in outcomes open another activity and finish this one.
 */
package com.prireto.jaguar.feature.climatecontrol;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.DotsPageIndicator;
import android.support.wearable.view.GridPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.feature.climatecontrol.pinentry.PinEntryActivity;
import com.prireto.jaguar.feature.climatecontrol.temperature.ClimateControlTemperatureView;
import com.prireto.jaguar.feature.error.ErrorActivity;
import com.prireto.jaguar.feature.notsignedin.NotSignedInActivity;
import com.prireto.jaguar.feature.stolenvehicle.StolenVehicleActivity;
import com.prireto.jaguar.network.model.ServiceType;
import com.prireto.jaguar.util.TermsLifecycleCallbacks;
import com.prireto.jaguar.util.BaseViewContract;
import com.prireto.jaguar.util.DeviceInfo;
import com.prireto.jaguar.widget.DisableSwipeViewPager;

/**
 * Shows the user a UI to control their car's climate.
 * <p/>
 * Can show the status of climate on the vehicle.
 * <p/>
 * Allows the user to turn on and turn off climate control for a set time.
 */
public class ClimateControlActivity extends DeviceInfo implements ClimateControlPresenter.ClimateControlPresenterView {

    /**
     * Intent extra key for the round-display flag, which onCreate reads with a default of true.
     */
    private static final String KEY_IS_ROUND = "key_is_round";

    /**
     * These subjects turn callback-style input into the observables the presenter subscribes to;
     * as PublishSubjects, they do not replay values emitted before a subscription.
     */
    private final rx.subjects.PublishSubject<PinResult> pinResultSubject = rx.subjects.PublishSubject.create();
    private final rx.subjects.PublishSubject<Float> temperatureSubject = rx.subjects.PublishSubject.create();

    /**
     * Set once through a constructor; the no-arg constructor that Android uses to instantiate the
     * activity takes it from PresenterFactory.create().
     */
    private final ClimateControlPresenter presenter;
    /**
     * Read from the intent in onCreate, then passed to the child views and to PinEntryActivity.
     */
    private boolean isRound;

    private ClimateControlView climateControlView;
    private ClimateControlTemperatureView temperatureView;
    @Bind(R.id.climate_control_viewpager) DisableSwipeViewPager viewPager;
    @Bind(R.id.climate_control_pageindicator) DotsPageIndicator pageIndicator;

    public ClimateControlActivity() {
        this(PresenterFactory.create());
    }

    public ClimateControlActivity(ClimateControlPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Launches the screen with the round flag in the intent so that onCreate can hand it on.
     */
    public static void start(Context context, boolean isRound) {
        Intent intent = new Intent(context, ClimateControlActivity.class);
        intent.putExtra(KEY_IS_ROUND, isRound);
        context.startActivity(intent);
    }

    /**
     * When paging is turned off, the pager first jumps to row 0, column 0 without animation so the
     * user cannot be left on the dial page while swiping is blocked; INVISIBLE hides the dots but
     * keeps their space in the layout.
     */
    private void updatePagingState(boolean enabled) {
        if (!enabled) {
            viewPager.setCurrentItem(0, 0);
        }
        viewPager.setPagingEnabled(enabled);
        pageIndicator.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Returns to row 0, column 0; onCreate registers it as the dial's dismiss listener.
     */
    final void resetPage() {
        viewPager.setCurrentItem(0, 0);
    }

    /**
     * The adapter holds no views of its own: it adds and removes the same two instances that
     * onCreate creates.
     */
    class ClimateControlPagerAdapter extends GridPagerAdapter {

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public int getColumnCount(int position) {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position, int column) {
            switch (column) {
                case 0:
                    container.addView(climateControlView);
                    return climateControlView;
                case 1:
                    container.addView(temperatureView);
                    return temperatureView;
                // getColumnCount is always 2, so any column other than 0 or 1 fails at once.
                default:
                    throw new IllegalStateException(
                        "Cannot instantiate column " + column + ", max size: " + getColumnCount(position));
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, int column, Object o) {
            // The page key is the view itself, so it can be cast back and removed directly.
            container.removeView((View) o);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Works because instantiateItem returns the view it added as the page key.
            return view.equals(o);
        }
    }

    /**
     * Returns the presenter passed in at construction, and createPresenter gives this same
     * instance to the base class.
     */
    public ClimateControlPresenter getOsVersion() {
        return presenter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_climate_control;
    }

    @Override
    public TermsLifecycleCallbacks createPresenter() {
        return getOsVersion();
    }

    @Override
    protected BaseViewContract getViewContract() {
        return getViewCallbacks();
    }

    /**
     * getViewContract goes through this method, so overriding it changes the view contract the
     * base class receives.
     */
    protected ClimateControlPresenter.ClimateControlPresenterView getViewCallbacks() {
        return this;
    }

    @Override
    public rx.Observable<Void> getStartClicks() {
        return climateControlView.getStartClicks();
    }

    @Override
    public rx.Observable<Void> getPauseClicks() {
        return climateControlView.getPauseClicks();
    }

    @Override
    public rx.Observable<Void> getStopClicks() {
        return climateControlView.getStopClicks();
    }

    @Override
    public rx.Observable<PinResult> getPinResults() {
        return pinResultSubject;
    }

    @Override
    public rx.Observable<Float> getTemperatureChanges() {
        return temperatureSubject;
    }

    @Override
    public rx.Observable<Void> getDismissClicks() {
        // Dismiss clicks are the state view's completion signal, which fires on every state change
        // except a change to LOADING.
        return climateControlView.getCompletionSignal();
    }

    @Override
    public void showStart() {
        climateControlView.showStart();
    }

    @Override
    public void showRunning(int remainingMinutes, boolean shouldAnimate) {
        climateControlView.setRunning(remainingMinutes, shouldAnimate);
    }

    @Override
    public void showPaused(int remainingMinutes, boolean shouldAnimate) {
        climateControlView.setPaused(remainingMinutes, shouldAnimate);
    }

    @Override
    public void showLoading(boolean starting) {
        climateControlView.showLoading(starting);
    }

    @Override
    public void showComplete(boolean animate) {
        climateControlView.setStopped(animate);
    }

    @Override
    public void showError() {
        // Shows the remote-start failure message, then finishes so this screen is not left in the
        // back stack.
        ErrorActivity.start(this, R.string.watch_error_title_service, R.string.watch_climate_control_remote_start_failed);
        finish();
    }

    @Override
    public void setPagingState(boolean enabled) {
        updatePagingState(enabled);
    }

    @Override
    public void requestEnginePin(boolean engineOn) {
        // engineOn true maps to ENGINE_ON and false to ENGINE_OFF, which decides the PIN screen's
        // service type.
        ServiceType serviceType = engineOn ? ServiceType.ENGINE_ON : ServiceType.ENGINE_OFF;
        // Request code 1 is matched in onActivityResult
        PinEntryActivity.start(this, isRound, serviceType, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK for request 1 is forwarded; a cancelled PIN entry emits nothing, so the
        // presenter never sees a result for it.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            pinResultSubject.onNext(new PinResult(PinEntryActivity.getPinFromIntent(data),
                    PinEntryActivity.getAuthToken(data)));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both views exist before the base class's setup runs, because the pager adapter and the
        // listeners below depend on them.
        climateControlView = new ClimateControlView(this);
        temperatureView = new ClimateControlTemperatureView(this);

        super.onCreate(savedInstanceState);

        // A missing extra counts as a round display.
        isRound = getIntent().getBooleanExtra(KEY_IS_ROUND, true);

        // This also sets the NONE state, which hides every state subview and emits one completion
        // tick.
        climateControlView.setView(isRound);

        ClimateControlPagerAdapter adapter = new ClimateControlPagerAdapter();
        viewPager.setAdapter(adapter);
        pageIndicator.setPager(viewPager);
        pageIndicator.setDotFadeWhenIdle(false);

        // Forwards each dial value into the subject the presenter reads, and a dismiss of the dial
        // returns to the first column.
        temperatureView.setOnTemperatureChangedListener(temperatureSubject::onNext);
        temperatureView.setOnDismissViewListener(this::resetPage);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Fades every state subview to alpha 0 over 1000 ms; onResume sets alpha back to 1.
        climateControlView.fadeOut();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the stored state as well, which re-emits the completion signal unless the
        // state is LOADING.
        climateControlView.resetAlpha();
    }

    @Override
    public void showStolenVehicle() {
        StolenVehicleActivity.start(this);
        finish();
    }

    @Override
    public void showNotSignedIn() {
        NotSignedInActivity.start(this);
        finish();
    }

    @Override
    public void setTemperature(float temperature, boolean isFahrenheit) {
        // The float becomes the format argument of the string for the chosen unit, so the same
        // value renders with °F or °C wording.
        climateControlView.setTemperature(getString(isFahrenheit ?
                R.string.watch_climate_control_temperature_fahrenheit :
                R.string.watch_climate_control_temperature_celsius, temperature));
    }

    @Override
    public void setTemperatureHi() {
        climateControlView.setTemperature(getString(R.string.watch_climate_control_temperature_hi));
    }

    @Override
    public void setTemperatureLo() {
        climateControlView.setTemperature(getString(R.string.watch_climate_control_temperature_lo));
    }

    @Override
    public void setTemperatureDial(boolean isCelsius, float targetTemperature) {
        // The dial's parameter is isFahrenheit, so the Celsius flag is turned round.
        temperatureView.setTemperature(!isCelsius, targetTemperature);
    }
}
