/* Stand-in for the wearable UI library (not served here): supplies the pages of a GridViewPager by row and column, and
 * tells it when they change. */
package android.support.wearable.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class GridPagerAdapter {
    /** The pager showing this adapter's pages, told when their number changes. */
    Runnable changeListener;

    public abstract int getRowCount();

    public abstract int getColumnCount(int row);

    public abstract Object instantiateItem(ViewGroup container, int row, int column);

    public abstract void destroyItem(ViewGroup container, int row, int column, Object object);

    public abstract boolean isViewFromObject(View view, Object object);

    public void notifyDataSetChanged() {
        if (changeListener != null) {
            changeListener.run();
        }
    }
}
