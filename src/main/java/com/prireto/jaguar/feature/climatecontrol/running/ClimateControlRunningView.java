/*
 * Shows the running climate-control screen: a countdown widget, a title, a temperature and either
 * a running or a paused round button. Callers switch between running, paused and completed with
 * setRunning, setPaused and showCompleted, and read button taps as Rx observables.
 * startEntranceAnimation hides everything at once, then 350 ms later grows and fades the button
 * group, the countdown and the whole view back in. countdownAlpha carries the dim level from the
 * last setRunning or setPaused into that animation, so before either is called the countdown fades
 * in to 0.
 */
package com.prireto.jaguar.feature.climatecontrol.running;

import rx.Observable;

import android.content.Context;
import android.support.wearable.view.CircularButton;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.AppFlags;
import com.prireto.jaguar.feature.climatecontrol.running.widget.ClimateControlCountdownView;

public class ClimateControlRunningView extends LinearLayout {

    @Bind(R.id.climate_control_running_countdown)
    ClimateControlCountdownView climateControlCountdownView;

    @Bind(R.id.climate_control_running_button)
    CircularButton runningButton;

    @Bind(R.id.climate_control_paused_button)
    CircularButton pausedButton;

    @Bind(R.id.climate_control_viewgroup_buttons)
    View buttons;

    @Bind(R.id.climate_control_running_textview_title)
    TextView titleTextView;

    @Bind(R.id.climate_control_running_textview_temperature)
    TextView temperatureTextView;

    private float countdownAlpha;

    public ClimateControlRunningView(Context context) {
        this(context, null);
    }

    public ClimateControlRunningView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClimateControlRunningView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.climate_control_running, this);
        // inflate adds the layout's children first, so the required views exist when binding looks
        // for them.
        ButterKnife.bind(this);
    }

    /**
     * on shows only the running button and off shows only the paused one; enabled affects just the
     * paused button, which drops to 0.4 alpha when disabled.
     */
    private void setControlState(boolean on, boolean enabled) {

        runningButton.setVisibility(on ? View.VISIBLE : View.GONE);
        pausedButton.setVisibility(!on ? View.VISIBLE : View.GONE);

        pausedButton.setEnabled(enabled);
        pausedButton.setAlpha(enabled ? 1f : 0.4f);
    }

    /**
     * Sets the start points the animate methods grow from: buttons invisible at 80% size,
     * countdown invisible at zero size, and the whole view transparent.
     */
    private void resetAnimationState() {
        buttons.setAlpha(0f);
        buttons.setScaleX(0.8f);
        buttons.setScaleY(0.8f);

        climateControlCountdownView.setAlpha(0f);
        climateControlCountdownView.setScaleX(0f);
        climateControlCountdownView.setScaleY(0f);

        setAlpha(0f);
    }

    private void animateButtons() {
        float scale = 1f;
        buttons.animate()
                .scaleX(scale)
                .scaleY(scale)
                .alpha(1f)
                .setDuration(500);
    }

    /**
     * The 500 ms delay starts the countdown as the buttons finish. It fades to countdownAlpha, not
     * to 1, so a paused countdown stays dimmed.
     */
    private void animateCountdown() {
        float scale = 1f;
        climateControlCountdownView
                .animate()
                .scaleX(scale)
                .scaleY(scale)
                .alpha(countdownAlpha)
                .setStartDelay(500)
                .setDuration(500);
    }

    private void animateViewAlpha() {
        animate()
                .alpha(1f)
                .setDuration(500);
    }

    /**
     * All three animations are started in the same call; only the countdown's start delay staggers
     * them.
     */
    final void animateIn() {
        animateCountdown();
        animateButtons();
        animateViewAlpha();
    }

    public void startEntranceAnimation() {

        resetAnimationState();

        long delay = 350L;
        postDelayed(this::animateIn, delay);
    }

    /**
     * INVISIBLE hides the countdown but keeps its space. setControlState(false, false) leaves the
     * paused button showing, disabled and at 0.4 alpha.
     */
    public void showCompleted() {
        titleTextView.setText(getResources().getString(R.string.watch_climate_control_complete));
        climateControlCountdownView.setVisibility(INVISIBLE);

        setControlState(false, false);
    }

    public Observable<Void> pausedClicks() {
        return com.jakewharton.rxbinding.view.RxView.clicks(pausedButton);
    }

    public Observable<Void> runningClicks() {
        return com.jakewharton.rxbinding.view.RxView.clicks(runningButton);
    }

    public void setPaused(int minutesRemaining) {
        // false stops any pulse and restores full alpha on every countdown frame.
        climateControlCountdownView.setCountdown(minutesRemaining, false);
        titleTextView.setText(getResources().getString(R.string.watch_climate_control_running_minutes_left, minutesRemaining));

        // With AppFlags.dimCountdown set the paused countdown shows at 0.4 alpha, otherwise at
        // 0.2.
        countdownAlpha = AppFlags.dimCountdown ? 0.4f : 0.2f;
        climateControlCountdownView.setAlpha(countdownAlpha);

        setControlState(false, true);
    }

    public void setRunning(int minutesRemaining) {
        climateControlCountdownView.setCountdown(minutesRemaining, true);
        titleTextView.setText(R.string.watch_climate_control_status_running);

        countdownAlpha = 1f;
        climateControlCountdownView.setAlpha(countdownAlpha);

        setControlState(true, true);
    }

    public void setTemperature(String text) {
        temperatureTextView.setText(text);
    }

    /**
     * Only square screens are shrunk to 90%; passing true later does not restore a scale of 1.
     */
    public void setView(boolean isRound){
        if(!isRound)
        {
            setScaleX(0.9f);
            setScaleY(0.9f);
        }
    }
}
