/* Stand-in for the wearable UI library (not served here): one dot per column of its pager's current row, the current column's dot lit. */
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DotsPageIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GridViewPager pager;
    private boolean dotFadeWhenIdle = true;

    public DotsPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPager(GridViewPager pager) {
        this.pager = pager;
        pager.pageChangeListener = this::invalidate;
        invalidate();
    }

    /**
     * The flag is kept but never read, so these dots never fade, whereas the library's indicator
     * fades its dots while the pager is idle.
     */
    public void setDotFadeWhenIdle(boolean fade) {
        dotFadeWhenIdle = fade;
    }

    private int getDotCount() {
        return pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getColumnCount(pager.getCurrentRow());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getDotCount();
        float radius = getHeight() / 4f;
        float spacing = radius * 4;
        float start = getWidth() / 2f - spacing * (count - 1) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == pager.getCurrentColumn() ? 0xFFFFFFFF : 0x80FFFFFF);
            canvas.drawCircle(start + i * spacing, getHeight() / 2f, radius, paint);
        }
    }
}
