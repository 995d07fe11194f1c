/*
 * Copies six views from an inflated layout into the package-visible fields of a
 * ClimateControlRunningView, and clears them again. bind looks each id up with findRequiredView,
 * so a layout missing any of them makes binding fail. castView then converts the view to the
 * field's declared type. The quoted string passed with each call names the field being filled.
 * unbind only nulls the fields.
 */
package com.prireto.jaguar.feature.climatecontrol.running;

import android.support.wearable.view.CircularButton;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.feature.climatecontrol.running.widget.ClimateControlCountdownView;

public class ClimateControlRunningView$$ViewBinder<T extends ClimateControlRunningView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.climate_control_running_countdown, "field 'climateControlCountdownView'");
    target.climateControlCountdownView = finder.castView(view, R.id.climate_control_running_countdown, "field 'climateControlCountdownView'");
    view = finder.findRequiredView(source, R.id.climate_control_running_button, "field 'runningButton'");
    target.runningButton = finder.castView(view, R.id.climate_control_running_button, "field 'runningButton'");
    view = finder.findRequiredView(source, R.id.climate_control_paused_button, "field 'pausedButton'");
    target.pausedButton = finder.castView(view, R.id.climate_control_paused_button, "field 'pausedButton'");
    view = finder.findRequiredView(source, R.id.climate_control_viewgroup_buttons, "field 'buttons'");
    // buttons is declared as a plain View, so the found view is assigned directly with no cast.
    target.buttons = view;
    view = finder.findRequiredView(source, R.id.climate_control_running_textview_title, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.climate_control_running_textview_title, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.climate_control_running_textview_temperature, "field 'temperatureTextView'");
    target.temperatureTextView = finder.castView(view, R.id.climate_control_running_textview_temperature, "field 'temperatureTextView'");
  }

  @Override public void unbind(T target) {
    // After unbind, any ClimateControlRunningView method that touches these fields would throw
    // NullPointerException.
    target.climateControlCountdownView = null;
    target.runningButton = null;
    target.pausedButton = null;
    target.buttons = null;
    target.titleTextView = null;
    target.temperatureTextView = null;
  }
}
