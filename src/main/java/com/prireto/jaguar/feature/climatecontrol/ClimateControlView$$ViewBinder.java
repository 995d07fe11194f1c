/*
 * Wires ClimateControlView's three state subviews: bind finds the start, running and loading views
 * by id in the given source and casts them into the target's fields, and findRequiredView fails
 * with the quoted field name if any is missing.
 */
package com.prireto.jaguar.feature.climatecontrol;

import android.view.View;

import butterknife.ButterKnife;

import com.jaguar.incontrolremote.ch.R;

public class ClimateControlView$$ViewBinder<T extends ClimateControlView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.climate_control_start, "field 'climateControlStartView'");
    target.climateControlStartView = finder.castView(view, R.id.climate_control_start, "field 'climateControlStartView'");
    view = finder.findRequiredView(source, R.id.climate_control_running, "field 'climateControlRunningView'");
    target.climateControlRunningView = finder.castView(view, R.id.climate_control_running, "field 'climateControlRunningView'");
    view = finder.findRequiredView(source, R.id.climate_control_loading, "field 'loadingView'");
    target.loadingView = finder.castView(view, R.id.climate_control_loading, "field 'loadingView'");
  }

  /**
   * Nulls all three fields; ClimateControlView calls its own setters on these fields, so it needs
   * them bound again before further use.
   */
  @Override public void unbind(T target) {
    target.climateControlStartView = null;
    target.climateControlRunningView = null;
    target.loadingView = null;
  }
}
