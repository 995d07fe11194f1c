/* Stand-in for the wearable UI library (not served here): a vertical list that keeps one item at its centre. It tells its click listener which
 * item was tapped, its central-position listeners which item is centred, the centred item's view
 * (and the others') whether they are at the centre, and its scroll listeners how far it scrolled. */
package android.support.wearable.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WearableListView extends RecyclerView {
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private final List<OnCentralPositionChangedListener> centralListeners = new ArrayList<>();
    private ClickListener clickListener;
    private int centralPosition = -1;
    private int scrolled;

    public WearableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    /**
     * Ignores its argument, while the library's list uses it to decide how eagerly it takes touch
     * gestures for itself.
     */
    public void setGreedyTouchMode(boolean greedy) {
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void addOnCentralPositionChangedListener(OnCentralPositionChangedListener listener) {
        centralListeners.add(listener);
    }

    /**
     * Taps reach the click listener only through item views, so onTopEmptyRegionClick is never
     * called in this stub, unlike the library's list, which calls it for a tap above the first
     * item.
     */
    @Override
    public void onChildAttachedToWindow(View child) {
        child.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onClick((ViewHolder) getChildViewHolder(v));
            }
        });
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        setCentralPosition(position);
    }

    /**
     * Scroll listeners get onScroll and onAbsoluteScrollChange here but never
     * onScrollStateChanged, which the library's list reports. The list also never snaps an item to
     * the centre as the library's does.
     */
    @Override
    public void onScrolled(int dx, int dy) {
        scrolled += dy;
        for (OnScrollListener listener : scrollListeners) {
            listener.onScroll(dy);
            listener.onAbsoluteScrollChange(scrolled);
        }
        View centre = findChildViewUnder(getWidth() / 2f, getHeight() / 2f);
        if (centre != null) {
            setCentralPosition(getChildAdapterPosition(centre));
        }
    }

    private void setCentralPosition(int position) {
        if (position == centralPosition) {
            return;
        }
        centralPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof OnCenterProximityListener) {
                if (getChildAdapterPosition(child) == position) {
                    ((OnCenterProximityListener) child).onCenterPosition(true);
                } else {
                    ((OnCenterProximityListener) child).onNonCenterPosition(true);
                }
            }
        }
        for (OnScrollListener listener : scrollListeners) {
            listener.onCentralPositionChanged(position);
        }
        for (OnCentralPositionChangedListener listener : centralListeners) {
            listener.onCentralPositionChanged(position);
        }
    }

    public abstract static class Adapter extends RecyclerView.Adapter<ViewHolder> {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface ClickListener {
        void onClick(ViewHolder viewHolder);

        void onTopEmptyRegionClick();
    }

    public interface OnScrollListener {
        void onScroll(int scroll);

        void onAbsoluteScrollChange(int scroll);

        void onScrollStateChanged(int scrollState);

        void onCentralPositionChanged(int centralPosition);
    }

    public interface OnCenterProximityListener {
        void onCenterPosition(boolean animate);

        void onNonCenterPosition(boolean animate);
    }

    public interface OnCentralPositionChangedListener {
        void onCentralPositionChanged(int centralPosition);
    }
}
