/*
 * Builds a row of five vertical columns of segment images and loops a staggered animation over
 * them: each loop flashes the alpha of every column and pulses the scale of each segment, left to
 * right, then posts the next loop. scheduleFinish starts the first loop 350 ms later. The loop
 * repeats until a completion listener is set; the next call to animateLoop then calls that
 * listener once instead of animating, which ends the loop.
 */
package com.prireto.jaguar.widget.loading;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaguar.incontrolremote.ch.R;

import java.util.ArrayList;
import java.util.List;

/** Progress indicator made of columns of loader segments that flash and pulse in a staggered loop */
public class LoadingProgressView extends LinearLayout {

    /**
     * One entry per column, in left-to-right order; the index of a column sets its stagger delay
     * in animateLoop.
     */
    private List<ViewGroup> groups = new ArrayList<>();
    /**
     * One-shot: it is checked only at each loop boundary and cleared after it fires, so setting it
     * ends the loop at the next boundary rather than mid-animation.
     */
    private CompletionListener completionListener;

    public interface CompletionListener {
        void onComplete();
    }

    public LoadingProgressView(Context context) {
        this(context, null);
    }

    public LoadingProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingProgressView(Context ctx, AttributeSet attrs, int defStyleAttr) {
        super(ctx, attrs, defStyleAttr);
        // Rises for the first three columns and falls for the last two, giving 1, 2, 3, 2, 1
        // segments per column.
        int segments = 0;
        for (int i = 0; i < 5; i++) {
            segments += i < 3 ? 1 : -1;
            LinearLayout group = new LinearLayout(ctx);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            group.setLayoutParams(params);
            group.setOrientation(VERTICAL);

            for (int j = 0; j < segments; j++) {
                ImageView imageView = new ImageView(ctx);
                ViewGroup.LayoutParams segmentParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                imageView.setLayoutParams(segmentParams);
                imageView.setImageResource(R.drawable.gfx_loader_segment);
                group.addView(imageView);
            }

            // Columns start invisible; the first flash fades them in.
            group.setAlpha(0f);
            groups.add(group);
            addView(group);
        }
    }

    /** Runs one loop of the animation and schedules the next one,
     * or calls onComplete instead if a completion listener is set. */
    private void animateLoop() {
        // Checked before any animation, so a listener set before the first loop ends it without a
        // flash.
        if (completionListener != null) {
            completionListener.onComplete();
            completionListener = null;
            return;
        }

        for (int i = 0; i < groups.size(); i++) {
            // Columns start 125 ms apart, which gives delays of 0, 125, 250, 375 and 500 ms for
            // the five columns.
            int stagger = 125 * i;
            ViewGroup group = groups.get(i);

            // Reset group alpha, then flash the group and pulse its segments
            group.setAlpha(0f);
            // Cancels any flash still running so the new one starts from the alpha reset above.
            group.animate().cancel();
            flashView(group, stagger);
            for (int k = 0; k < group.getChildCount(); k++) {
                View segment = group.getChildAt(k);
                segment.animate().cancel();
                // Segments restart from 0.8, the scale the second half of the pulse ends at.
                segment.setScaleY(.8f);
                segment.setScaleX(.8f);
                pulseView(segment, stagger);
            }
        }

        // 5 × 125 + 550 = 1175 ms: the last column starts at 500 ms and its flash takes 275 + 275
        // ms, ending at 1050 ms, so the next loop begins 125 ms later.
        postDelayed(() -> restartAnimation(), groups.size() * 125 + 550);
    }

    /** Flashes a given view (Alpha: 0 -> 1 -> 0) */
    private void flashView(final View view, final int startDelay) {
        view.animate()
                .alpha(1f)
                .setDuration(275)
                .setStartDelay(startDelay)
                .setInterpolator(new LinearInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        // The fade-out clears the listener because the view's animator keeps its
                        // listener across animate() calls; left set, the end of the fade would run
                        // this handler again and keep restarting it.
                        view.animate()
                                .alpha(0f)
                                .setDuration(275)
                                .setStartDelay(0)
                                .setInterpolator(new DecelerateInterpolator())
                                .setListener(null);
                    }
                });
    }

    /** Pulses a view (Scale: 1.1 -> 0.8) */
    private void pulseView(final View view, final int startDelay) {
        // Grows the segment to 1.1 over the same 275 ms as the flash, then the end listener
        // shrinks it back to 0.8, clearing the listener for the same reason as in flashView.
        view.animate()
                .scaleX(1.1f)
                .scaleY(1.1f)
                .setDuration(275)
                .setStartDelay(startDelay)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        view.animate()
                                .scaleX(.8f)
                                .scaleY(.8f)
                                .setDuration(275)
                                .setStartDelay(0)
                                .setListener(null);
                    }
                });
    }

    /**
     * startAnimation begins the loop, and restartAnimation is what each loop posts for the next
     * one; both run the same code.
     */
    final void startAnimation() {
        animateLoop();
    }

    final void restartAnimation() {
        animateLoop();
    }

    /** Starts the animation loop after a short delay */
    public void scheduleFinish() {
        // 2 × 175 = 350 ms before the first loop; after that the loop keeps itself running by
        // re-posting.
        postDelayed(() -> startAnimation(), 2 * 175);
    }

    /**
     * Takes effect at the next call to animateLoop, up to 1175 ms later once the loop is running.
     */
    public void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }
}
