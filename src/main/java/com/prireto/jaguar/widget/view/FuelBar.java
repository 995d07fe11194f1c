package com.prireto.jaguar.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.jaguar.incontrolremote.ch.R;

/**
 * A bar filled from the left as far as the level, from 0 (empty) to 1 (full). Subclasses change
 * how the filled part is drawn and what it is painted with.
 */
public class FuelBar extends View {

    private final Rect rect = new Rect();
    private float level;

    public FuelBar(Context context) {
        super(context);
        initialize();
    }

    public FuelBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public FuelBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Called from every constructor, before a subclass's own field initialisers have run.
     */
    protected void initialize() {
    }

    /** Room kept free at the right end, taken from the width the level is measured against. */
    protected int getOffset() {
        return 0;
    }

    protected void drawFuel(Canvas canvas, Rect rect, Paint fuelPaint) {
        canvas.drawRect(rect, fuelPaint);
    }

    protected Paint getFuelPaint() {
        // Called on every draw, so a subclass can return a different paint each time.
        final Paint fuelPaint = new Paint();
        fuelPaint.setColor(getResources().getColor(R.color.alert_amber));
        fuelPaint.setStyle(Paint.Style.FILL);
        return fuelPaint;
    }

    public void setLevel(float level) {
        // Clamped, so 1.4 draws a full bar and -0.2 an empty one.
        this.level = Math.max(0f, Math.min(1f, level));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int width = getWidth() - getPaddingLeft() - getPaddingRight() - getOffset();
        // Width 200, padding 10 on each side, offset 0 and level 0.5 give an inner width of 180.
        // The fill then runs from x 10 to 100.
        rect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + Math.round(width * level), getHeight() - getPaddingBottom());
        drawFuel(canvas, rect, getFuelPaint());
    }
}
