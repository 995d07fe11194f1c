/*
 * Shows a large tick image that pops in from a small, transparent state, holds, then starts fading
 * and shrinking while notifying a one-shot listener. showThen drives the whole sequence through
 * the view's property animator, and its listener is swapped between the pop-in and the fade.
 */
package com.prireto.jaguar.widget.loading;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.jaguar.incontrolremote.ch.R;

/** A large tick icon that pops in, then fades out and notifies a listener */
public class TickView extends ImageView {

    /**
     * Held from showThen until the fade starts, and cleared right after its call so one showThen
     * notifies it once.
     */
    CompletionListener listener;

    public interface CompletionListener {
        void onComplete();
    }

    public TickView(Context context) {
        this(context, null);
    }

    public TickView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setImageResource(R.drawable.icon_tick_large);
    }

    /** Pop in the tick, then after a second fade it out over the given duration and call onComplete */
    public void showThen(CompletionListener listener, final long duration) {
        this.listener = listener;

        // Cancels a running pop-in or fade so a repeated call restarts from 0.3 scale and zero
        // alpha.
        animate().cancel();
        setScaleX(.3f);
        setScaleY(.3f);
        setAlpha(0f);

        animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(500)
                .setInterpolator(new OvershootInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // Holds the fully shown tick for 1000 ms; with the 500 ms pop-in, the fade
                        // begins 1.5 s after showThen.
                        postDelayed(() -> fadeOutAndNotify(duration), 1000);
                    }

                    void fadeOutAndNotify(long duration) {
                        animate()
                                .alpha(0f)
                                .scaleX(.5f)
                                .scaleY(.5f)
                                .setDuration(duration);

                        // The listener runs as soon as the fade starts, not when it ends, so with
                        // the 300 ms that LoadingView passes, its title fade runs alongside this
                        // one.
                        if (TickView.this.listener != null) {
                            TickView.this.listener.onComplete();
                            TickView.this.listener = null;
                        }
                        // Clears the pop-in listener, which the animator would otherwise keep and
                        // call again when the fade ends.
                        animate().setListener(null);
                    }
                });
    }
}
