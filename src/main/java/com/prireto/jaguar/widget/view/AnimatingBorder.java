/*
 * Draws a circular border in one of two modes: a thin stroked ring over a pulsing shadow image,
 * or, in progress mode, a progress image that spins. Size changes, colour changes and progress
 * toggles all go through refresh, which sets the ring bounds, rebuilds both bitmaps at the current
 * diameter and re-centres the rotation pivot. Two inner animators each repost themselves on a
 * Handler every 100 ms: a Paint whose alpha pulses and a Matrix that rotates. After each change
 * they call the shared invalidator, which redraws the view. Attach and detach cancel pending
 * ticks, and attach restarts any animator still marked running.
 */
package com.prireto.jaguar.widget.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.View;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.util.DisplayUtils;

public class AnimatingBorder extends View {

    private static final int strokeDp = 1;
    private static final int paddingDp = 6;

    /**
     * Used to tint both bitmaps and as the ring's colour filter; assigning this field directly
     * skips refresh, so nothing changes until the next refresh.
     */
    int borderColor = Color.WHITE;

    /**
     * Smaller of width and height from onSizeChanged; zero until the first layout.
     */
    private int diameter;
    private int padding;

    private ShapeDrawable ring;
    /**
     * Null until the first refresh, which is why onDraw checks it.
     */
    private Bitmap shadowBitmap;
    private Bitmap progressBitmap;

    private boolean progressing;

    private AlphaPulse pulse;
    private RotationAnimator rotation;

    /**
     * Shared by both animators: every tick and every start or stop calls it, so the view redraws.
     */
    private final Invalidator listener = new Invalidator() {
        @Override
        public void onInvalidate() {
            invalidate();
        }
    };

    public AnimatingBorder(Context context) {
        this(context, null);
    }

    public AnimatingBorder(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimatingBorder(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @TargetApi(21)
    public AnimatingBorder(Context context, @Nullable AttributeSet attrs,
                           int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    /**
     * Runs after super in every constructor because createRing and dpToPx need getContext.
     */
    protected void initialize() {
        ring = createRing();
        progressing = false;
        padding = DisplayUtils.dpToPx(getContext(), paddingDp);
        rotation = new RotationAnimator(listener);
        pulse = new AlphaPulse(listener);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Bounds and the final colour are set later in refresh, whose SRC colour filter replaces the
     * white set here.
     */
    ShapeDrawable createRing() {
        final ShapeDrawable ring = new ShapeDrawable(new OvalShape());
        final Paint paint = ring.getPaint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        final int strokeWidth = DisplayUtils.dpToPx(getContext(), strokeDp);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        return ring;
    }

    /**
     * The bitmap is sized from the drawable's intrinsic size, not from bounds, so drawing at
     * larger bounds is clipped to that size. Sizes of zero or less become 1 because
     * Bitmap.createBitmap rejects them; for example, an intrinsic width of -1 gives a 1-pixel-wide
     * bitmap. The SRC_IN tint keeps the drawable's alpha but replaces its colour with borderColor.
     */
    Bitmap createShadowBitmap(Rect bounds) {
        final Drawable ring = getResources().getDrawable(R.drawable.ic_oval_with_shadow);
        ring.setBounds(bounds);
        DrawableCompat.setTint(ring, borderColor);
        DrawableCompat.setTintMode(ring, PorterDuff.Mode.SRC_IN);
        final int width = ring.getIntrinsicWidth() <= 0 ? 1 : ring.getIntrinsicWidth();
        final int height = ring.getIntrinsicHeight() <= 0 ? 1 : ring.getIntrinsicHeight();
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ring.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Same steps as createShadowBitmap, using the progress drawable; the result is drawn through
     * the rotation matrix.
     */
    Bitmap createProgressBitmap(Rect bounds) {
        final Drawable ring = getResources().getDrawable(R.drawable.ic_progress);
        ring.setBounds(bounds);
        DrawableCompat.setTint(ring, borderColor);
        DrawableCompat.setTintMode(ring, PorterDuff.Mode.SRC_IN);
        final int width = ring.getIntrinsicWidth() <= 0 ? 1 : ring.getIntrinsicWidth();
        final int height = ring.getIntrinsicHeight() <= 0 ? 1 : ring.getIntrinsicHeight();
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ring.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Using the minimum keeps the ring circular: a 200x150 view gives diameter 150, drawn in
        // the top-left 150x150 square.
        diameter = Math.min(w, h);
        refresh();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // In progress mode only the rotated bitmap is drawn, so the pulse is not visible even
        // while it runs; otherwise the shadow is drawn with the pulsing paint and the full-colour
        // ring on top.
        if (progressing) {
            canvas.drawBitmap(progressBitmap, rotation, null);
        } else {
            if (shadowBitmap != null) {
                canvas.drawBitmap(shadowBitmap, 0, 0, pulse);
            }
            ring.draw(canvas);
        }
    }

    /**
     * Example: padding 12px and diameter 150 give ring bounds 12..138. The progress bitmap uses
     * half the padding (6..144), so it sits outside the ring, and the pivot is 75, the centre. New
     * bitmaps are allocated on every call.
     */
    private void refresh() {
        ring.setColorFilter(borderColor, PorterDuff.Mode.SRC);
        ring.setBounds(new Rect(padding, padding, diameter - padding, diameter - padding));

        shadowBitmap = createShadowBitmap(new Rect(0, 0, diameter, diameter));

        final int correctedPadding = padding / 2;
        progressBitmap = createProgressBitmap(
                new Rect(correctedPadding, correctedPadding, diameter - correctedPadding, diameter - correctedPadding));

        rotation.setPivot(diameter / 2);

        invalidate();
    }

    /**
     * Called before layout, diameter is 0, so the bounds are inverted until onSizeChanged calls
     * refresh again.
     */
    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        refresh();
    }

    /**
     * Only the pulse is affected; the rotation is controlled by setProgress.
     */
    public void setAnimating(boolean animating) {
        this.pulse.setRunning(animating);
    }

    /**
     * The flag must be set before refresh, whose invalidate makes onDraw choose the mode.
     */
    public void setProgress(boolean progressing) {
        this.progressing = progressing;
        this.rotation.setRunning(progressing);
        refresh();
    }

    /**
     * Removing first prevents a second copy of each runnable from being queued. Reposting only
     * when running restarts animations that were paused by detach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        pulse.handler.removeCallbacks(pulse.pulseRunnable);
        rotation.handler.removeCallbacks(rotation.rotateRunnable);
        if (pulse.isRunning()) {
            pulse.handler.postDelayed(pulse.pulseRunnable, AlphaPulse.DELAY_MS);
        }
        if (rotation.running) {
            rotation.handler.postDelayed(rotation.rotateRunnable, RotationAnimator.DELAY_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only pending ticks are cancelled; the running flags stay set so onAttachedToWindow can
        // resume them.
        pulse.handler.removeCallbacks(pulse.pulseRunnable);
        rotation.handler.removeCallbacks(rotation.rotateRunnable);
        super.onDetachedFromWindow();
    }

    /**
     * Paint used for the shadow bitmap, with alpha bouncing between 30 and 255 in steps of 25.
     * Trace from 0: first tick 25, clamped to 30 and flag flipped to true; next tick 5, clamped to
     * 30 and flipped back; then 55, 80, ..., 255, after which it steps down to 30 again.
     */
    private class AlphaPulse extends Paint {
        private static final int MIN_ALPHA = 30;
        private static final int MAX_ALPHA = 255;
        private static final int STEP = 25;
        private static final long DELAY_MS = 100;

        private int alpha = 0;

        /**
         * new Handler() binds to the looper of the thread that builds the view, so ticks run on
         * that thread.
         */
        private final Handler handler = new Handler();
        private final Runnable pulseRunnable = new Runnable() {
            @Override
            public void run() {
                // While increasing is true the alpha goes down, and while it is false the alpha
                // goes up.
                alpha = increasing ? alpha - STEP : alpha + STEP;
                // Clamping to the limit that was crossed keeps alpha within 30..255 and reverses
                // the direction.
                if (alpha <= MIN_ALPHA || alpha >= MAX_ALPHA) {
                    increasing = !increasing;
                    alpha = alpha <= MIN_ALPHA ? MIN_ALPHA : MAX_ALPHA;
                }
                setAlpha(alpha);
                // The runnable reschedules itself, so it keeps ticking until its callbacks are
                // removed.
                handler.postDelayed(pulseRunnable, DELAY_MS);
                notifyListener();
            }
        };
        private boolean increasing = false;
        private boolean running = false;
        private Invalidator listener;

        /**
         * Starting at alpha 0 keeps the shadow invisible until the pulse has ticked.
         */
        private AlphaPulse(Invalidator listener) {
            this.listener = listener;
            setAlphaValue(0);
            setAntiAlias(true);
        }

        private void setAlphaValue(int alpha) {
            this.alpha = alpha;
            setAlpha(this.alpha);
        }

        /**
         * The guard keeps repeated calls from posting duplicate runnables. Alpha is reset to 0 on
         * both start and stop, so a stopped pulse hides the shadow and a started one shows it from
         * the first tick, 100 ms later.
         */
        private void setRunning(boolean running) {
            if (this.running != running) {
                this.increasing = false;
                this.running = running;
                this.setAlphaValue(0);
                if (running) {
                    handler.postDelayed(pulseRunnable, DELAY_MS);
                } else {
                    handler.removeCallbacks(pulseRunnable);
                }
                notifyListener();
            }
        }

        public boolean isRunning() {
            return running;
        }

        void notifyListener() {
            if (listener != null) {
                listener.onInvalidate();
            }
        }

        public void setListener(Invalidator listener) {
            this.listener = listener;
        }
    }

    /**
     * Matrix passed to drawBitmap, turning 22.5 degrees every 100 ms, a full turn in 16 ticks, or
     * 1.6 s. It is static and reaches the view only through its listener.
     */
    private static class RotationAnimator extends Matrix {
        private static final long DELAY_MS = 100;

        private float angle = 0.0f;
        private float pivot = 0.0f;

        private final Handler handler = new Handler();
        private final Runnable rotateRunnable = new Runnable() {
            @Override
            public void run() {
                angle += 22.5f;
                // An angle of exactly 360 is kept; the next tick gives 382.5, which wraps to
                // Math.round(22.5) = 23.
                if (angle > 360.0f) {
                    angle = Math.round(angle - 360.0f);
                }
                // setRotate replaces the matrix instead of adding to it, and it rotates about
                // (pivot, pivot).
                setRotate(angle, pivot, pivot);
                handler.postDelayed(rotateRunnable, DELAY_MS);
                notifyListener();
            }
        };

        private boolean running = false;
        private Invalidator listener;

        private RotationAnimator(Invalidator listener) {
            this.listener = listener;
        }

        /**
         * The angle is kept while stopped, so a restart continues from the last position.
         */
        private void setRunning(boolean running) {
            if (this.running != running) {
                this.running = running;
                if (this.running) {
                    handler.postDelayed(rotateRunnable, DELAY_MS);
                } else {
                    handler.removeCallbacks(rotateRunnable);
                }
                notifyListener();
            }
        }

        void notifyListener() {
            if (listener != null) {
                listener.onInvalidate();
            }
        }

        public void setListener(Invalidator listener) {
            this.listener = listener;
        }

        /**
         * Takes effect only on the next tick, because setRotate is called only from
         * rotateRunnable; until then the matrix is unchanged.
         */
        public void setPivot(float pivot) {
            this.pivot = pivot;
        }
    }

    /**
     * Callback from the animators to the view.
     */
    private interface Invalidator {
        void onInvalidate();
    }
}
