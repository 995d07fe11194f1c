/*
 * FuelBar variant that draws a green rounded body with a thin white terminal mark at its right
 * end. It overrides FuelBar's initialize, offset, drawing and paint methods.
 */
package com.prireto.jaguar.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.util.DisplayUtils;

public class ChargeBar extends FuelBar {

    private int cornerRadius;
    private int strokeWidth;
    private Paint linePaint;

    public ChargeBar(Context context) {
        super(context);
    }

    public ChargeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChargeBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initialize() {
        // super runs first so the base class is set up before these sizes are derived; the 2dp
        // radius and 1dp stroke are converted to pixels.
        super.initialize();
        cornerRadius = DisplayUtils.dpToPx(getContext(), 2);
        strokeWidth = DisplayUtils.dpToPx(getContext(), 1);

        linePaint = new Paint();
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(strokeWidth / 2f);
    }

    /**
     * Twice the stroke width, the same amount drawFuel takes off the right of the body.
     */
    @Override
    protected int getOffset() {
        return strokeWidth*2;
    }

    @Override
    protected void drawFuel(Canvas canvas, Rect rect, Paint fuelPaint) {
        // Example: strokeWidth 2 and rect.right 100 give a body ending at 96 and a terminal from
        // 98 to 98.5, centred vertically.
        final float right = rect.right - (strokeWidth * 2);
        canvas.drawRoundRect(
                new RectF(rect.left, rect.top, right, rect.bottom),
                cornerRadius, cornerRadius, fuelPaint);

        final int yCenter = (rect.top + rect.bottom) / 2;
        // A quarter of the height above and below the centre, so the terminal spans half of the
        // bar's height.
        final int lineHeight = (rect.bottom - rect.top) / 4;

        canvas.drawRect(
                new RectF(strokeWidth + right,
                        yCenter - lineHeight, right + strokeWidth + 0.5f, yCenter + lineHeight),
                linePaint);
    }

    @Override
    protected Paint getFuelPaint() {
        // A new Paint is built on every call.
        final Paint fuelPaint = new Paint();
        fuelPaint.setColor(getResources().getColor(R.color.ev_color_green));
        fuelPaint.setStyle(Paint.Style.FILL);
        return fuelPaint;
    }
}
