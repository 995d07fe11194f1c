/*
 * Stacks the start, loading and running subviews in one FrameLayout and shows exactly one of them,
 * or none, according to a ClimateControlViewState. When the state is LOADING, the running, paused
 * and stopped setters let the loading view finish its progress with a message first and switch
 * state only in its callback. Every change to a state other than LOADING emits on a completion
 * subject. setView sets the initial NONE state, and the state is null until then.
 */
package com.prireto.jaguar.feature.climatecontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.feature.climatecontrol.running.ClimateControlRunningView;
import com.prireto.jaguar.feature.climatecontrol.start.ClimateControlStartView;
import com.prireto.jaguar.widget.loading.LoadingView;

/**
 * Group view container for switching between different climate control states.
 */
public class ClimateControlView extends FrameLayout {

    /**
     * RUNNING, PAUSED and COMPLETE all show the same running subview, while NONE hides all three.
     */
    public enum ClimateControlViewState {

        START,
        RUNNING,
        PAUSED,
        COMPLETE,
        LOADING,
        NONE
    }

    /**
     * Emits null as a bare tick; a PublishSubject means a late subscriber misses earlier ticks.
     */
    private final rx.subjects.PublishSubject<Void> completionSubject = rx.subjects.PublishSubject.create();

    @Bind(R.id.climate_control_start) ClimateControlStartView climateControlStartView;
    @Bind(R.id.climate_control_running) ClimateControlRunningView climateControlRunningView;
    @Bind(R.id.climate_control_loading) LoadingView loadingView;
    private ClimateControlViewState state;

    public ClimateControlView(Context context) {
        this(context, null, 0);
    }

    /**
     * The three subview fields are bound once this constructor returns.
     */
    public ClimateControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.climate_control, this);

        ButterKnife.bind(this);
    }

    /**
     * The state is set before the animation starts, so the running subview is already visible when
     * it animates.
     */
    private void applyState(ClimateControlViewState newState, boolean shouldAnimate) {
        setCurrentState(newState);
        if (shouldAnimate) climateControlRunningView.startEntranceAnimation();
    }

    private void showRunning(int remainingMinutes, boolean shouldAnimate) {
        climateControlRunningView.setRunning(remainingMinutes);
        applyState(ClimateControlViewState.RUNNING, shouldAnimate);
    }

    private void showPaused(int remainingMinutes, boolean shouldAnimate) {
        climateControlRunningView.setPaused(remainingMinutes);
        applyState(ClimateControlViewState.PAUSED, shouldAnimate);
    }

    private void setComplete(boolean shouldAnimate) {
        climateControlRunningView.showCompleted();
        applyState(ClimateControlViewState.COMPLETE, shouldAnimate);
    }

    /**
     * All three visibilities are recomputed each time, so a new state fully replaces the old one;
     * for example, PAUSED leaves start GONE, loading GONE and running VISIBLE.
     */
    private void setCurrentState(ClimateControlViewState state) {
        this.state = state;
        climateControlStartView.setVisibility(state == ClimateControlViewState.START ? VISIBLE : GONE);
        loadingView.setVisibility(state == ClimateControlViewState.LOADING ? VISIBLE : GONE);
        climateControlRunningView.setVisibility(state == ClimateControlViewState.RUNNING ||
                state == ClimateControlViewState.PAUSED ||
                state == ClimateControlViewState.COMPLETE ? VISIBLE : GONE);

        // No tick is emitted while loading, so a dismiss subscriber does not react before the
        // request finishes.
        if (this.state != ClimateControlViewState.LOADING) {
            completionSubject.onNext(null);
        }
    }

    public void showStart() {
        setCurrentState(ClimateControlViewState.START);
    }

    public void setRunning(int remainingMinutes, boolean shouldAnimate) {
        // With a request in flight, the loading view plays its progress with the "started" message
        // and switches to running in the callback; in any other state the switch happens at once.
        if (state == ClimateControlViewState.LOADING) {
            loadingView.startProgress(() -> showRunning(remainingMinutes, shouldAnimate), R.string.watch_climate_control_started);
        } else {
            showRunning(remainingMinutes, shouldAnimate);
        }
    }

    public void setStopped(boolean shouldAnimate) {
        if (state == ClimateControlViewState.LOADING) {
            loadingView.startProgress(() -> setComplete(shouldAnimate), R.string.watch_climate_control_stopped);
        } else {
            setComplete(shouldAnimate);
        }
    }

    public void fadeOut() {
        // Changes only opacity over 1000 ms, leaving visibility and state untouched.
        climateControlStartView.animate().alpha(0).setDuration(1000);
        loadingView.animate().alpha(0).setDuration(1000);
        climateControlRunningView.animate().alpha(0).setDuration(1000);
    }

    public void setPaused(int remainingMinutes, boolean shouldAnimate) {
        if (state == ClimateControlViewState.LOADING) {
            loadingView.startProgress(() -> showPaused(remainingMinutes, shouldAnimate), R.string.watch_climate_control_stopped);
        } else {
            showPaused(remainingMinutes, shouldAnimate);
        }
    }

    public void showLoading(boolean starting) {
        // The progress and title are set up before the state switch makes the loading view
        // visible; starting picks the "starting" title, and false picks "stopping".
        loadingView.showProgress();
        loadingView.setTitle(starting ? R.string.watch_climate_control_status_starting : R.string.watch_climate_control_status_stopping);
        setCurrentState(ClimateControlViewState.LOADING);
    }

    public void resetAlpha() {
        climateControlStartView.setAlpha(1f);
        loadingView.setAlpha(1f);
        climateControlRunningView.setAlpha(1f);
        // Reapplying the stored state re-emits the completion tick; if setView was never called,
        // state is null, so all three subviews stay GONE.
        setCurrentState(state);
    }

    public rx.Observable<Void> getStartClicks() {
        return climateControlStartView.startClicks();
    }

    public rx.Observable<Void> getPauseClicks() {
        return  climateControlRunningView.pausedClicks();
    }

    public rx.Observable<Void> getStopClicks() {
        return climateControlRunningView.runningClicks();
    }

    public rx.Observable<Void> getCompletionSignal() {
        return completionSubject;
    }

    public void setTemperature(String temperature) {
        // The same text goes to both the running subview and the start subview.
        climateControlRunningView.setTemperature(temperature);
        climateControlStartView.setTargetTemperature(temperature);
    }

    public void setView(boolean isRound) {
        climateControlStartView.setView(isRound);
        climateControlRunningView.setView(isRound);
        loadingView.setView(isRound);
        // Starts from NONE, which hides all three subviews until the presenter picks a state.
        setCurrentState(ClimateControlViewState.NONE);
    }
}
