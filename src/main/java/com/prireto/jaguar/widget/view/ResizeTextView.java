package com.prireto.jaguar.widget.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A text that shrinks its font until it fits in its most lines, down to a smallest size, and is
 * cut short with an ellipsis when even that is too long.
 */
public class ResizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE_SP = 10f;

    /**
     * No line limit until setLineLimits.
     */
    private int maxLines = Integer.MAX_VALUE;
    private final float originalTextSize;

    public ResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        originalTextSize = getTextSize();
    }

    /** The text takes at most maxLines lines and at least minLines. */
    public void setLineLimits(int maxLines, int minLines) {
        this.maxLines = maxLines;
        setMinLines(minLines);
        setMaxLines(maxLines);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Starts from the original size on every measure, so the text grows back when it gets
        // shorter or the view gets wider.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final float minSize = MIN_TEXT_SIZE_SP * getResources().getDisplayMetrics().scaledDensity;
        // Shrinks one pixel at a time while there are too many lines or the last line is cut
        // short. It stops at 10 sp: at a scaled density of 2 that is 20 px.
        while (getLayout() != null && (getLayout().getLineCount() > maxLines
                || getLayout().getEllipsisCount(getLayout().getLineCount() - 1) > 0) && getTextSize() - 1 >= minSize) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() - 1);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
