/*
 * Draws one arc with a stroked paint 8 dp wide; each setter redraws the view, and onDraw fits the
 * ring inside the view's bounds.
 */
package com.prireto.jaguar.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top: the progress is the filled angle, 0 to 360 degrees.
 */
public class ProgressWheel extends View {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int degrees) {
        progress = degrees;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by half the stroke, since a stroke is centred on its path: an 8 px stroke on a 100
        // px view gives an oval from 4 to 96, so the ring's outer edge meets the view's edge.
        final float inset = barPaint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Starts at -90 degrees, the top, and sweeps clockwise by progress degrees.
        canvas.drawArc(bounds, -90, progress, false, barPaint);
    }
}
