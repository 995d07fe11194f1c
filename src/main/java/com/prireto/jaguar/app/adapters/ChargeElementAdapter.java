/*
 * Shows title/value text rows on top of BaseHolderAdapter. A ChargeElementBuilder collects entries
 * and resolves string resource ids through a weakly held Context. updateFrom copies those entries
 * into the adapter and refreshes the list, and each row is bound by setting its two text views.
 */
package com.prireto.jaguar.app.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import com.jaguar.incontrolremote.ch.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ChargeElementAdapter extends BaseHolderAdapter<ChargeElementAdapter.ChargeElement, ChargeElementAdapter.ChargeElementHolder> {

  /**
   * setItems copies the builder's entries, so later adds to the same builder stay hidden until
   * updateFrom is called again.
   */
  public void updateFrom(final ChargeElementBuilder builder) {
    setItems(builder.entries);
    notifyDataSetChanged();
  }

  @Override
  protected int layoutResId() {
    return R.layout.view_charge_element;
  }

  @Override
  protected ChargeElementHolder createViewHolder(View view) {
    return newHolder(view);
  }

  @Override
  protected void bindItem(ChargeElement item, ChargeElementHolder viewHolder) {
    bindElement(item, viewHolder);
  }

  /**
   * Protected hook so subclasses can change how a row is filled; the default sets only the title
   * and value text.
   */
  protected void bindElement(ChargeElement element, ChargeElementHolder holder) {
    holder.titleView.setText(element.title);
    holder.valueView.setText(element.value);
  }

  protected ChargeElementHolder newHolder(final View itemView) {
    return new ChargeElementHolder(itemView);
  }

  interface ChargeElementAction {
    void perform();
  }

  /**
   * Immutable row model: title and value are required, and action may be null, which the add
   * overloads without an action argument pass.
   */
  static final class ChargeElement {
    final String title;
    final String value;
    final ChargeElementAction action;

    ChargeElement(@NonNull final String title, @NonNull final String value, @Nullable final ChargeElementAction action) {
      this.title = title;
      this.value = value;
      this.action = action;
    }
  }

  static class ChargeElementHolder extends RowViewHolder {
    private TextView titleView;
    private TextView valueView;

    ChargeElementHolder(final View itemView) {
      super(itemView);
      titleView = (TextView) itemView.findViewById(R.id.title);
      valueView = (TextView) itemView.findViewById(R.id.value);
    }
  }

  public static class ChargeElementBuilder {
    /**
     * Held weakly so a retained builder does not keep the Context alive; the resource-id overloads
     * read it each time they are called.
     */
    private final WeakReference<Context> contextRef;
    ArrayList<ChargeElement> entries = new ArrayList<>();

    public ChargeElementBuilder(final Context context) {
      this.contextRef = new WeakReference<>(context);
    }

    public ChargeElementBuilder add(@StringRes final int titleId, @StringRes final int valueId) {
      final Resources res = contextRef.get().getResources();
      return add(res.getString(titleId), res.getString(valueId), null);
    }

    public ChargeElementBuilder add(@StringRes final int titleId, final String value) {
      final Resources res = contextRef.get().getResources();
      return add(res.getString(titleId), value, null);
    }

    public ChargeElementBuilder add(final String title, final String value) {
      return add(title, value, null);
    }

    /**
     * All other overloads end here, so entries keep the order of the add calls.
     */
    public ChargeElementBuilder add(final String title, final String value, final ChargeElementAction action) {
      entries.add(new ChargeElement(title, value, action));
      return this;
    }
  }
}
