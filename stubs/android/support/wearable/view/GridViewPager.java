/* Stand-in for the wearable UI library (not served here): shows one page of its adapter at a time; a horizontal swipe moves to the next or
 * previous column, a vertical one to the next or previous row. */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;


public class GridViewPager extends FrameLayout {
    private GridPagerAdapter adapter;
    private int row;
    private int column;
    private Object page;
    private float downX;
    private float downY;
    Runnable pageChangeListener;

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(GridPagerAdapter adapter) {
        this.adapter = adapter;
        adapter.changeListener = this::reload;
        showPage(0, 0);
    }

    public GridPagerAdapter getAdapter() {
        return adapter;
    }

    /**
     * Jumps straight to the clamped page with no scrolling, unlike the library's pager, which
     * scrolls there smoothly.
     */
    public void setCurrentItem(int row, int column) {
        showPage(row, column);
    }

    public int getCurrentRow() {
        return row;
    }

    public int getCurrentColumn() {
        return column;
    }

    /** Shows the current page again, as the adapter now gives it. */
    private void reload() {
        if (page != null) {
            adapter.destroyItem(this, row, column, page);
            page = null;
        }
        showPage(row, column);
    }

    private void showPage(int newRow, int newColumn) {
        if (adapter == null || adapter.getRowCount() == 0) {
            return;
        }
        newRow = Math.max(0, Math.min(newRow, adapter.getRowCount() - 1));
        newColumn = Math.max(0, Math.min(newColumn, adapter.getColumnCount(newRow) - 1));
        if (page != null) {
            if (newRow == row && newColumn == column) {
                return;
            }
            adapter.destroyItem(this, row, column, page);
        }
        row = newRow;
        column = newColumn;
        // Only the shown page is built at any time, whereas the library's pager also keeps
        // neighbouring pages built.
        page = adapter.instantiateItem(this, row, column);
        if (pageChangeListener != null) {
            pageChangeListener.run();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && swipe(event) != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int step = swipe(event);
            if (Math.abs(event.getX() - downX) >= Math.abs(event.getY() - downY)) {
                showPage(row, column + step);
            } else {
                showPage(row + step, column);
            }
        }
        return true;
    }

    private int swipe(MotionEvent event) {
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        float distance = Math.abs(dx) >= Math.abs(dy) ? dx : dy;
        float slop = getWidth() / 4f;
        return distance < -slop ? 1 : distance > slop ? -1 : 0;
    }
}
