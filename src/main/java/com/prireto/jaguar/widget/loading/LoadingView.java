package com.prireto.jaguar.widget.loading;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jaguar.incontrolremote.ch.R;

/** Loading view with progress indicator, title and animating tick.
 *  Loading animation can be retriggered with a new title. */
public class LoadingView extends LinearLayout {

    private DismissListener dismissListener;

    @Bind(R.id.loading_progress) LoadingProgressView loadingProgressView;
    @Bind(R.id.loading_textview_title) TextView titleTextView;
    @Bind(R.id.loading_tickview) TickView tickView;

    public interface DismissListener {
        void onDismiss();
    }

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.loading, this);
        ButterKnife.bind(this);
        // Must run after binding, because it uses the bound views.
        resetViews();

        // Index 0 is the first attribute of the LoadingView styleable. A missing attribute gives
        // null, which leaves the title empty. The array is recycled in finally even if setTitle
        // throws.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, com.prireto.jaguar.R.styleable.LoadingView, 0, 0);
        try {
            setTitle(ta.getString(0));
        } finally {
            ta.recycle();
        }
    }

    /** Show the tick icon view */
    private void showTick() {
        loadingProgressView.setVisibility(GONE);
        tickView.setVisibility(VISIBLE);
        // The tick notifies as its 300 ms fade starts, so the title and the tick fade out
        // together.
        tickView.showThen(() -> fadeOutTitle(), 300);
    }

    /** Show the result icon and text */
    final void showResult(int resultId) {
        showTick();
        setTitle(resultId);
    }

    /** Reset views after the loading view has been dismissed
     * so that we can restart the animation loop next time. */
    private void resetViews() {
        // Hide the title and reset its listener
        titleTextView.setAlpha(0f);
        // The animator keeps its listener between animations. Without clearing it, the next
        // fade-in from showProgress would run the dismiss logic again.
        titleTextView.animate().setListener(null);

        // Reset views to initial state
        tickView.setVisibility(INVISIBLE);
        loadingProgressView.setVisibility(VISIBLE);
    }

    /** Fades out the title, notifies the dismiss listener and returns
     * to the initial view state. */
    final void fadeOutTitle() {
        titleTextView.animate()
                .alpha(0f)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (dismissListener != null) {
                            dismissListener.onDismiss();
                            // Cleared before the reset so that startProgress accepts a listener
                            // for the next run.
                            dismissListener = null;
                        }
                        resetViews();
                    }
                });
    }

    /** Starts the progress indicators animation loop and fades in the title. */
    public void showProgress() {
        loadingProgressView.scheduleFinish();
        titleTextView.animate()
                .alpha(1f)
                .setDuration(300);
    }

    /** Ends the animation loop by showing the tick with a new title.
     * dismissListener Will be called once the loading view has been dismissed.
     * status String resource shown as title together with the tick.
     * Ignored while a dismiss listener is already set. */
    public void startProgress(DismissListener dismissListener, int status) {
        // Only the first call per run is kept. The guard opens again once fadeOutTitle has
        // dismissed the view.
        if (this.dismissListener == null) {
            this.dismissListener = dismissListener;
            // The progress view calls this at its next loop boundary, which also ends the loop.
            loadingProgressView.setCompletionListener(() -> showResult(status));
        }
    }

    /** Change the title text shown while animating */
    public void setTitle(int title) {
        setTitle(getResources().getString(title));
    }

    /** Change the title text shown while animating */
    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    /** Scale the loading view down unless isPinLoading is set */
    public void setView(boolean isPinLoading) {
        // Scale is never set back to 1 here, so passing true later keeps an earlier 0.9.
        if (!isPinLoading) {
            setScaleX(0.9f);
            setScaleY(0.9f);
        }
    }
}
