/*
 * Generic list adapter base that keeps its own item list and reuses row views through a holder
 * stored in each view's tag. Subclasses supply the layout, build a holder for a new row and bind
 * an item into it; getView ties these together per position.
 */
package com.prireto.jaguar.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseHolderAdapter<T, H extends RowViewHolder> extends BaseAdapter {
    private final List<T> items = new ArrayList<>();

    protected abstract int layoutResId();

    protected abstract H createViewHolder(View view);

    protected abstract void bindItem(T item, H viewHolder);

    /**
     * Replaces the contents, not the reference, so later adds or removes on the caller's list do
     * not reach the adapter; callers notify the adapter themselves.
     */
    protected void setItems(final List<T> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public final T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final H holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(layoutResId(), parent, false);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled view was inflated here, so its tag holds its holder.
            holder = (H) convertView.getTag();
        }
        bindItem(getItem(position), holder);
        return convertView;
    }
}
