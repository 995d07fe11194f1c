/*
 * Draws a countdown of up to thirty steps as thirty stacked full-size image layers, with the first
 * n visible for a value of n. setCountdown chooses how many layers show and whether the layer at
 * currentIndex pulses. Pulsing is a self-restarting chain of view property animations: the frame
 * fades out, fades back in, then runPulseAnimation runs again and re-reads animating and
 * currentIndex. A later setCountdown therefore moves the pulse to a new frame, or ends it, at the
 * next cycle.
 */
package com.prireto.jaguar.feature.climatecontrol.running.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.jaguar.incontrolremote.ch.R;

import java.util.ArrayList;
import java.util.List;

public class ClimateControlCountdownView extends FrameLayout {

    /**
     * The array length, 30, sets the highest countdown that setCountdown accepts.
     */
    private final int[] timerDrawables = new int[]{
            R.drawable.gfx_climate_timer_01,
            R.drawable.gfx_climate_timer_02,
            R.drawable.gfx_climate_timer_03,
            R.drawable.gfx_climate_timer_04,
            R.drawable.gfx_climate_timer_05,
            R.drawable.gfx_climate_timer_06,
            R.drawable.gfx_climate_timer_07,
            R.drawable.gfx_climate_timer_08,
            R.drawable.gfx_climate_timer_09,
            R.drawable.gfx_climate_timer_10,
            R.drawable.gfx_climate_timer_11,
            R.drawable.gfx_climate_timer_12,
            R.drawable.gfx_climate_timer_13,
            R.drawable.gfx_climate_timer_14,
            R.drawable.gfx_climate_timer_15,
            R.drawable.gfx_climate_timer_16,
            R.drawable.gfx_climate_timer_17,
            R.drawable.gfx_climate_timer_18,
            R.drawable.gfx_climate_timer_19,
            R.drawable.gfx_climate_timer_20,
            R.drawable.gfx_climate_timer_21,
            R.drawable.gfx_climate_timer_22,
            R.drawable.gfx_climate_timer_23,
            R.drawable.gfx_climate_timer_24,
            R.drawable.gfx_climate_timer_25,
            R.drawable.gfx_climate_timer_26,
            R.drawable.gfx_climate_timer_27,
            R.drawable.gfx_climate_timer_28,
            R.drawable.gfx_climate_timer_29,
            R.drawable.gfx_climate_timer_30,
    };

    /**
     * Holds the child layers in timerDrawables order, so frames.get(i) shows drawable i.
     */
    private final List<ImageView> frames = new ArrayList<>();

    /**
     * animating is true while a pulse chain should keep going; currentIndex is the countdown minus
     * one.
     */
    private boolean animating;
    private int currentIndex;

    public ClimateControlCountdownView(Context context) {
        this(context, null, 0);
    }

    public ClimateControlCountdownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClimateControlCountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        ButterKnife.bind(this);

        ImageView clockFrame;
        for (int i = 0; i < timerDrawables.length; i++) {
            clockFrame = new ImageView(context);
            // Every layer fills the layout, so all frames overlap, and later ones draw on top.
            clockFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            clockFrame.setImageResource(timerDrawables[i]);
            addView(clockFrame);
            frames.add(clockFrame);
        }
    }

    // Fades the current frame out and back in, repeating while animating is set.
    private void runPulseAnimation() {

        // Checked once per cycle, so clearing animating ends the chain after the current fade-in
        // finishes.
        if (animating) {
            final ImageView frame = frames.get(currentIndex);

            int pulseDuration = 200;
            long framePause = 450L;

            // A view's animator keeps its duration and start delay for later animate() calls, so
            // both fades wait 450 ms and last 200 ms, giving one cycle of 450 + 200 + 450 + 200 =
            // 1300 ms.
            frame.animate().setDuration(pulseDuration).setStartDelay(framePause);
            frame
                    .animate()
                    .alpha(0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            super.onAnimationEnd(animator);

                            // The fade-in installs its own listener, so the chain restarts only
                            // after the frame is back at alpha 1.
                            frame.animate().alpha(1).setListener(
                                    new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            runPulseAnimation();
                                        }
                                    });

                        }
                    });
        }
    }

    public void setCountdown(int countdown, boolean startPulsating) {

        // Values outside 1..30 are ignored: visibility, pulse and content description all stay as
        // they were.
        if (countdown > frames.size() || countdown <= 0) {
            return;
        }

        setVisibility(VISIBLE);

        currentIndex = countdown - 1;
        for (int i = 0; i < frames.size(); i++) {
            // Fades are cancelled and alpha reset only when pulsing is off, so a running chain is
            // not broken by a new running value.
            if(!startPulsating)
            {
                frames.get(i).animate().cancel();
                frames.get(i).setAlpha(1f);
            }

            // Example: a countdown of 5 shows frames 0 to 4 and sets frames 5 to 29 to GONE.
            frames.get(i).setVisibility(i <= currentIndex ? VISIBLE : GONE);
        }

        // A new chain starts only if none is running, so repeated running calls don't stack
        // chains; the running one picks up the new currentIndex itself.
        if (!animating && startPulsating) {
            animating = true;
            runPulseAnimation();
        } else if (!startPulsating) {
            animating = false;
        }

        // The description is the countdown value as plain digits, for example "12".
        setContentDescription(Integer.toString(countdown));
    }
}
