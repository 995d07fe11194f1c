/*
 * Fills the four view fields of a ClimateControlStartView, the start button and the title,
 * subtitle and temperature texts, from views found in source. Each lookup is required, so a layout
 * lacking any of these ids makes bind fail. castView converts each view to its field's declared
 * type.
 */
package com.prireto.jaguar.feature.climatecontrol.start;

import android.support.wearable.view.CircularButton;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jaguar.incontrolremote.ch.R;

public class ClimateControlStartView$$ViewBinder<T extends ClimateControlStartView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.climate_control_start_button_start, "field 'startButton'");
    target.startButton = finder.castView(view, R.id.climate_control_start_button_start, "field 'startButton'");
    view = finder.findRequiredView(source, R.id.climate_control_start_textview_title, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.climate_control_start_textview_title, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.climate_control_start_textview_subtitle, "field 'subtitleTextView'");
    target.subtitleTextView = finder.castView(view, R.id.climate_control_start_textview_subtitle, "field 'subtitleTextView'");
    view = finder.findRequiredView(source, R.id.climate_control_start_textview_temperature, "field 'temperatureTextView'");
    target.temperatureTextView = finder.castView(view, R.id.climate_control_start_textview_temperature, "field 'temperatureTextView'");
  }

  /**
   * After this, the start view's methods that use these fields would throw NullPointerException.
   */
  @Override public void unbind(T target) {
    target.startButton = null;
    target.titleTextView = null;
    target.subtitleTextView = null;
    target.temperatureTextView = null;
  }
}
