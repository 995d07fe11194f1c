/*
 * Watch screen that shows where the vehicle is and offers navigation and honk-and-blink. The
 * presenter, created by a factory unless one is passed in, receives input through the
 * LocationPresenterView getters. These are PublishSubjects that the activity feeds on resume,
 * navigate, honk-blink and refresh, plus the map-ready and click streams from LocationView. The
 * presenter answers through the show and start methods, which mostly forward to LocationView, the
 * loading overlay or other activities. The pager has one row: the location page, a navigate page
 * and, once setHasHonkBlinkPage(true) is called, a honk-blink page. A honk-blink run disables its
 * button and polls the animation until it stops; the poll is stopped in onPause and restarted in
 * onResume.
 */
package com.prireto.jaguar.feature.location;

import android.animation.AnimatorInflater;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.wearable.view.ActionPage;
import android.support.wearable.view.DotsPageIndicator;
import android.support.wearable.view.GridPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;

import com.google.android.gms.maps.GoogleMap;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.util.DeviceInfo;
import com.prireto.jaguar.util.TermsLifecycleCallbacks;
import com.prireto.jaguar.util.BaseViewContract;
import com.prireto.jaguar.feature.error.ErrorActivity;
import com.prireto.jaguar.feature.location.map.MapActivity;
import com.prireto.jaguar.feature.notsignedin.NotSignedInActivity;
import com.prireto.jaguar.feature.stolenvehicle.StolenVehicleActivity;
import com.prireto.jaguar.widget.DisableSwipeViewPager;
import com.prireto.jaguar.widget.loading.LoadingView;

import java.util.concurrent.TimeUnit;

import jlr.sharedlib.model.CurrentVehicle;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class LocationActivity extends DeviceInfo
        implements LocationPresenter.LocationPresenterView {

    private final LocationPresenter presenter;

    /**
     * PublishSubjects pass events only to current subscribers, so a signal emitted before the
     * presenter subscribes is lost.
     */
    private final rx.subjects.PublishSubject<Void> resumeSignal = rx.subjects.PublishSubject.create();
    private final rx.subjects.PublishSubject<Void> navigateSignal = rx.subjects.PublishSubject.create();
    private final rx.subjects.PublishSubject<Void> honkBlinkSignal = rx.subjects.PublishSubject.create();
    private final rx.subjects.PublishSubject<Void> refreshSignal = rx.subjects.PublishSubject.create();

    @Bind(R.id.location_spinner) ImageView            spinner;
    @Bind(R.id.location_loading) LoadingView          loadingIndicator;
    @Bind(R.id.location_viewpager) DisableSwipeViewPager viewPager;
    @Bind(R.id.location_pageindicator) DotsPageIndicator pageIndicator;
    /**
     * Created in onCreate before super.onCreate and reused as pager column 0 for the life of the
     * activity.
     */
    private LocationView         locationView;
    private LocationPagerAdapter pagerAdapter;
    /**
     * Holds at most one honk-blink poll at a time: starting a new poll cancels the previous one,
     * and onPause cancels it too.
     */
    private Subscription  timerSubscription;
    /**
     * Read by getColumnCount, so changing it requires the notify call made in setHasHonkBlinkPage.
     */
    private boolean       hasHonkBlinkPage;

    public LocationActivity() {
        // The no-argument constructor builds the presenter from the factory; the other constructor
        // lets a presenter be supplied.
        this(LocationPresenterFactory.create());
    }

    public LocationActivity(LocationPresenter presenter) {
        this.presenter = presenter;
    }

    public static void start(Context context, boolean isRound) {
        Intent intent = new Intent(context, LocationActivity.class);
        // onCreate reads this extra and defaults to true when it is missing.
        intent.putExtra("key_is_round", isRound);
        context.startActivity(intent);
    }

    /**
     * Emits on refreshSignal. It is passed to the loading indicator as the callback to run after a
     * honk-blink success.
     */
    final void requestRefresh() {
        refreshSignal.onNext(null);
    }

    protected LocationPresenter.LocationPresenterView getPresenterView() {
        return this;
    }

    @Override public void openNavigation(double latitude, double longitude) {
        // Builds a navigation URI from the raw doubles, so 51.5 and -0.12 give
        // "google.navigation:q=51.5,-0.12&mode=w".
        final Uri gmmIntentUri =
                Uri.parse("google.navigation:q=" + latitude + "," + longitude + "&mode=w");
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        startActivity(mapIntent);
    }

    @Override public void showDistance(int drivingTimeMinutes) {
        locationView.showTimeMinutes(drivingTimeMinutes);
    }

    @Override public void showMessage(String message, boolean showExecutionTime) {
        // The message text and flag go to LocationView.showDistance.
        locationView.showDistance(message, showExecutionTime);
    }

    @Override public void showVehicleLocation(CurrentVehicle currentVehicle,
            GoogleMap googleMap) {
        locationView.showVehicleOnMap(currentVehicle, googleMap);
    }

    @Override public void showContactingVehicle(boolean show) {
        timber.log.Timber.v("showContactingVehicle() called with: " + "visible = [" + show + "]");
        if (show) {
            // The title is set before the indicator is shown, so it never appears with stale text.
            // Hiding it only changes visibility.
            loadingIndicator.setTitle(R.string.watch_security_contacting_vehicle);
            loadingIndicator.showProgress();
            loadingIndicator.setVisibility(View.VISIBLE);
        } else {
            loadingIndicator.setVisibility(View.GONE);
        }
    }

    @Override protected int getLayoutId() {
        return R.layout.activity_location;
    }

    /**
     * Switches the pager between 2 and 3 columns. notifyDataSetChanged makes the pager ask for the
     * column count again. pagerAdapter must already exist, so this works only after onCreate.
     */
    @Override public void setHasHonkBlinkPage(boolean hasHonkBlinkPage) {
        this.hasHonkBlinkPage = hasHonkBlinkPage;
        pagerAdapter.notifyDataSetChanged();
    }

    @Override protected TermsLifecycleCallbacks<LocationPresenter.LocationPresenterView> createPresenter() {
        return presenter;
    }

    @Override protected BaseViewContract getViewContract() {
        return getPresenterView();
    }

    @Override public void onNotSignedIn() {
        // finish removes this screen, so going back does not return to a location view that cannot
        // load.
        NotSignedInActivity.start(this);
        finish();
    }

    @Override public void onStolenVehicle() {
        StolenVehicleActivity.start(this);
        finish();
    }

    @Override public Observable<GoogleMap> getMapReady() {
        // Reads locationView, which exists from the first line of onCreate.
        return locationView.getMapReadySubject();
    }

    @Override public Observable<Void> getResumeSignal() {
        return resumeSignal;
    }

    @Override public Observable<Void> getNavigateClicks() {
        return navigateSignal;
    }

    @Override public Observable<Void> getRefreshClicks() {
        // Refresh clicks come from LocationView. They are separate from refreshSignal, which only
        // requestRefresh feeds.
        return locationView.getClicks();
    }

    @Override public Observable<Void> getHonkBlinkClicks() {
        return honkBlinkSignal;
    }

    @Override public Observable<Void> getRefreshSignal() {
        return refreshSignal;
    }

    @Override public void showLocationUnknown() {
        Toast.makeText(this, R.string.watch_location_car_location_unknown, Toast.LENGTH_SHORT)
                .show();
    }

    @Override public void hideSpinner() {
        spinner.setVisibility(View.GONE);
    }

    @Override public void showLocationView() {
        locationView.attachMap(getFragmentManager());
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        // locationView is built before super.onCreate, while the bound views such as spinner are
        // used only after it. This way getters that read locationView, such as getMapReady, have
        // it from the start of the base setup.
        locationView = new LocationView(this);

        super.onCreate(savedInstanceState);
        // A missing extra is treated as a round screen.
        locationView.setView(getIntent().getBooleanExtra("key_is_round", true));

        // The spinner animates only if its drawable supports it; any other drawable is shown
        // still.
        if (spinner.getDrawable() instanceof Animatable) {
            ((Animatable) spinner.getDrawable()).start();
        }

        pagerAdapter = new LocationPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setPager(viewPager);
        // The dots stay visible instead of fading out while the pager is idle.
        pageIndicator.setDotFadeWhenIdle(false);
    }

    @Override protected void onPause() {
        super.onPause();
        // Only the poll is cancelled here. A running honk-blink leaves its button disabled, which
        // is what onResume checks.
        if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
            timerSubscription.unsubscribe();
        }
    }

    @Override protected void onResume() {
        super.onResume();
        // The resume signal is emitted first. Then the honk-blink poll restarts if a run was still
        // in progress when the screen paused.
        resumeSignal.onNext(null);
        pagerAdapter.resumeHonkBlinkTimer();
    }

    @Override public void openMap() {
        MapActivity.start(this);
    }

    @Override public void showLocationMarker() {
        locationView.showNotAvailable();
    }

    @Override public void clearLocationMarker() {
        locationView.showLocationUnknown();
    }

    @Override public void showRefreshing() {
        locationView.showCalculatingDistance();
    }

    @Override public void showHonkBlinkSuccess() {
        // When the progress finishes, requestRefresh emits on refreshSignal.
        loadingIndicator.startProgress(this::requestRefresh, R.string.watch_location_honk_blink_success);
    }

    @Override public void startHonkBlinkAnimation() {
        // The honk-blink page must already have been built by the pager, because the adapter uses
        // it without a null check.
        pagerAdapter.startHonkBlinkAnimation();
    }

    @Override public void showHonkBlinkError() {
        ErrorActivity.start(this, R.string.watch_error_title_service,
                R.string.watch_location_remote_honk_blink_failed);
    }

    /**
     * One row of pages. Column 0 is the location view, column 1 is navigate and column 2 is
     * honk-blink. Each page object is its own key.
     */
    class LocationPagerAdapter extends GridPagerAdapter {
        private ActionPage honkBlinkPage;

        @Override public int getRowCount() {
            return 1;
        }

        @Override public int getColumnCount(int rowId) {
            // For example, true gives 3 columns and the honk-blink page can be reached; false
            // stops the pager at navigate.
            return hasHonkBlinkPage ? 3 : 2;
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int rowId, int columnId) {
            ViewGroup view;
            switch (columnId) {
                case 0:
                    // The same locationView instance is added again each time, so the map state
                    // survives while the page is off screen.
                    viewGroup.addView(locationView);
                    view = locationView;
                    break;
                case 1:
                    // The navigate page has no state worth keeping, so a new one is built every
                    // time.
                    ActionPage actionPage = new ActionPage(viewGroup.getContext());
                    view = actionPage;
                    actionPage
                            .setText(getString(R.string.watch_location_navigate));
                    actionPage.setImageResource(R.drawable.icon_location_navigate_large);
                    actionPage.getButton()
                            .setRippleColor(ContextCompat.getColor(LocationActivity.this,
                                    R.color.location_navigate_button_ripple));
                    actionPage.setColor(ContextCompat.getColor(LocationActivity.this,
                            R.color.location_navigate_button));
                    actionPage.setId(R.id.location_button_navigate);
                    actionPage.setOnClickListener(this::onNavigateClicked);
                    viewGroup.addView(view);
                    break;
                case 2:
                    // The honk-blink page is built once and reused, so its disabled button and
                    // animated drawable survive being removed and added again.
                    if (honkBlinkPage == null) {
                        honkBlinkPage = new ActionPage(viewGroup.getContext());
                        honkBlinkPage
                                .setText(getString(R.string.watch_location_honk_blink));
                        honkBlinkPage.setImageResource(R.drawable.icon_honkblink_off);
                        honkBlinkPage.getButton()
                                .setRippleColor(ContextCompat.getColor(LocationActivity.this,
                                        R.color.location_navigate_button_ripple));
                        honkBlinkPage.setColor(ContextCompat.getColor(LocationActivity.this,
                                R.color.location_navigate_button));
                        honkBlinkPage.setId(R.id.location_button_honk_blink);
                        honkBlinkPage.setOnClickListener(this::onHonkBlinkClicked);
                    }
                    viewGroup.addView(honkBlinkPage);
                    view = honkBlinkPage;
                    break;
                default:
                    // Any column past 2 is an error. The message includes the current column
                    // count.
                    throw new IllegalStateException(
                            "Cannot instantiate column " + columnId + ", max size: " + getColumnCount(
                                    rowId));
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int row, int col, Object o) {
            // The key returned by instantiateItem is the view itself, so it can be removed
            // directly.
            viewGroup.removeView(((View) o));
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Because each key is its own view, a page matches only itself.
            return view.equals(o);
        }

        public void startHonkBlinkAnimation() {
            // Swaps in the animated icon. The button's enabled state is the flag that tells
            // resumeHonkBlinkTimer whether a run is in progress.
            honkBlinkPage.setImageDrawable(ContextCompat.getDrawable(LocationActivity.this, R.drawable.icon_honkblink_on_animated));

            ObjectAnimator backgroundAnimator =
                    (ObjectAnimator) AnimatorInflater.loadAnimator(LocationActivity.this,
                            R.animator.honk_blink_on_background);
            backgroundAnimator.setTarget(honkBlinkPage.getButton());
            // ArgbEvaluator makes the colour animate channel by channel; without it the packed
            // ints would be interpolated as plain numbers.
            backgroundAnimator.setEvaluator(new ArgbEvaluator());
            backgroundAnimator.start();
            // Disabling the button blocks repeat presses until updateHonkBlinkButton re-enables
            // it.
            honkBlinkPage.getButton().setEnabled(false);

            final Animatable drawable =
                    (Animatable) honkBlinkPage.getButton().getImageDrawable();
            drawable.start();

            startHonkBlinkTimer(drawable);
        }

        private void resumeHonkBlinkTimer() {
            // A disabled button means a run was still in progress when the poll was cancelled, so
            // polling picks up again on that run's drawable.
            if (honkBlinkPage != null && !honkBlinkPage.getButton().isEnabled()) {
                startHonkBlinkTimer((Animatable) honkBlinkPage.getButton().getImageDrawable());
            }
        }

        private void startHonkBlinkTimer(final Animatable drawable) {
            // The old poll is cancelled first so that only one runs. The first tick comes after
            // 200 ms. updateHonkBlinkButton runs on the main thread before the filter on every
            // tick, and take(1) ends the subscription at the first tick that finds the drawable
            // stopped. A 1 s animation therefore ends the poll at roughly the fifth or sixth tick.
            if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
                timerSubscription.unsubscribe();
            }
            // Polls every 200 ms and restores the button once the animation has stopped running
            timerSubscription =
                    Observable.interval(200L, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnNext(tick -> updateHonkBlinkButton(drawable, tick))
                            .filter(tick -> isNotRunning(drawable, tick))
                            .take(1)
                            .subscribe(this::consumeTick, this::logAnimationError);
        }

        /**
         * The tick value is ignored; only the drawable's running state matters.
         */
        private Boolean isNotRunning(Animatable animatable, Long r) {
            return !animatable.isRunning();
        }

        private void updateHonkBlinkButton(Animatable drawable, Long tick) {
            // Puts back the idle icon and colour, then re-enables the button, which also ends the
            // in-progress state that onResume checks.
            if (!drawable.isRunning()) {
                honkBlinkPage.setImageDrawable(ContextCompat.getDrawable(LocationActivity.this,
                        R.drawable.icon_honkblink_off));
                honkBlinkPage.setColor(ContextCompat.getColor(LocationActivity.this,
                        R.color.location_navigate_button));
                honkBlinkPage.getButton().setEnabled(true);
            }
        }

        /**
         * Does nothing; all the work happens in doOnNext.
         */
        private void consumeTick(Long aLong) {
        }

        private void logAnimationError(Throwable e) {
            // Only a fixed message is logged; the throwable is not passed on.
            timber.log.Timber.w("Error changing animation");
        }

        private void onHonkBlinkClicked(View v) {
            timber.log.Timber.d("instantiateItem: Honk and blink pressed");
            // A click only emits the signal. The presenter decides what follows, including whether
            // to call startHonkBlinkAnimation.
            honkBlinkSignal.onNext(null);
        }

        private void onNavigateClicked(View v) {
            navigateSignal.onNext(null);
        }
    }
}
