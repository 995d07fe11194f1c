/*
 * Shows journey statistic rows, each with an icon, a title and a value, on top of
 * BaseHolderAdapter. A JourneyElementBuilder collects rows, resolving string resources and
 * formatting numbers through MetricView with a weakly held Context when each row is added.
 * updateFrom copies those rows into the adapter and refreshes the list, and subclasses can change
 * row creation or binding through newHolder and bindElement.
 */
package com.prireto.jaguar.app.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaguar.incontrolremote.ch.R;
import com.cyvovel.tf2.app.view.widget.MetricView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class JourneyElementAdapter extends BaseHolderAdapter<JourneyElementAdapter.JourneyElement, JourneyElementAdapter.JourneyElementHolder> {

  /**
   * setItems copies the entries, so later adds to the same builder stay hidden until updateFrom is
   * called again.
   */
  public void updateFrom(final JourneyElementBuilder builder) {
    setItems(builder.entries);
    notifyDataSetChanged();
  }

  @Override
  protected int layoutResId() {
    return R.layout.view_journey_element;
  }

  @Override
  protected JourneyElementHolder createViewHolder(View view) {
    return newHolder(view);
  }

  @Override
  protected void bindItem(JourneyElement item, JourneyElementHolder viewHolder) {
    bindElement(item, viewHolder);
  }

  protected void bindElement(JourneyElement element, JourneyElementHolder holder) {
    // The value arrives already formatted as text by the builder.
    holder.imageView.setImageResource(element.iconRes);
    holder.titleView.setText(element.title);
    holder.valueView.setText(element.value);
  }

  protected JourneyElementHolder newHolder(final View itemView) {
    return new JourneyElementHolder(itemView);
  }

  static class JourneyElementHolder extends RowViewHolder {

    private ImageView imageView;
    private TextView titleView;
    private MetricView valueView;

    JourneyElementHolder(final View itemView) {
      super(itemView);
      imageView = (ImageView) itemView.findViewById(R.id.image);
      titleView = (TextView) itemView.findViewById(R.id.title);
      valueView = (MetricView) itemView.findViewById(R.id.value);
    }
  }

  static class JourneyElement {
    @DrawableRes
    final int iconRes;
    final String title;
    final String value;

    JourneyElement(@DrawableRes final int iconRes, final String title, final String value) {
      this.iconRes = iconRes;
      this.title = title;
      this.value = value;
    }
  }

  public static class JourneyElementBuilder {
    /**
     * Held weakly so a retained builder does not keep the Context alive.
     */
    private final WeakReference<Context> contextRef;
    private final List<JourneyElement> entries = new ArrayList<>();

    public JourneyElementBuilder(final Context context) {
      this.contextRef = new WeakReference<>(context);
    }

    public JourneyElementBuilder add(@DrawableRes final int imageRes, @StringRes final int titleRes, final double value, final MetricView.MetricType metricType) {
      // If the Context has already been collected, the add is skipped and the builder is returned
      // unchanged, so the row count can be lower than the number of add calls.
      final Context context = contextRef.get();
      if (context != null) {
        final Resources resources = context.getResources();
        entries.add(new JourneyElement(imageRes, resources.getString(titleRes), MetricView.formatValue(context, value, metricType)));
      }
      return this;
    }

    /**
     * Same as the resource-title overload, but takes a ready title string.
     */
    public JourneyElementBuilder add(@DrawableRes final int imageRes, final String title, final double value, final MetricView.MetricType metricType) {
      final Context context = contextRef.get();
      if (context != null) {
        entries.add(new JourneyElement(imageRes, title, MetricView.formatValue(context, value, metricType)));
      }
      return this;
    }

    /**
     * A null value shows the not_available string instead of a formatted number, so missing data
     * still produces a row.
     */
    public JourneyElementBuilder add(@DrawableRes final int imageRes, final String title, final Float value, final MetricView.MetricType metricType) {
      final Context context = contextRef.get();
      if (context != null) {
        final Resources resources = context.getResources();
        entries.add(new JourneyElement(imageRes, title, value != null ? MetricView.formatValue(context, value.floatValue(), metricType) : resources.getString(R.string.not_available)));
      }
      return this;
    }

    /**
     * Combines a resource title with the rule of the previous overload, which shows not_available
     * for a null value.
     */
    public JourneyElementBuilder add(@DrawableRes final int imageRes, @StringRes final int titleRes, @Nullable final Float value, final MetricView.MetricType metricType) {
      final Context context = contextRef.get();
      if (context != null) {
        final Resources resources = context.getResources();
        entries.add(new JourneyElement(imageRes, resources.getString(titleRes), value != null ? MetricView.formatValue(context, value.floatValue(), metricType) : resources.getString(R.string.not_available)));
      }
      return this;
    }

    /**
     * The value string is shown as given, with no metric formatting.
     */
    public JourneyElementBuilder add(@DrawableRes final int imageRes, @StringRes final int titleRes, final String value) {
      final Context context = contextRef.get();
      if (context != null) {
        final Resources resources = context.getResources();
        entries.add(new JourneyElement(imageRes, resources.getString(titleRes), value));
      }
      return this;
    }
  }
}
