/*
 * Wires the climate control screen's view fields: bind finds the pager and the dot indicator by id
 * in the given source and casts them into the target's fields, and findRequiredView fails with the
 * quoted field name if a view is absent.
 */
package com.prireto.jaguar.feature.climatecontrol;

import android.view.View;

import butterknife.ButterKnife;

import com.jaguar.incontrolremote.ch.R;

public class ClimateControlActivity$$ViewBinder<T extends ClimateControlActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.climate_control_viewpager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.climate_control_viewpager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.climate_control_pageindicator, "field 'pageIndicator'");
    target.pageIndicator = finder.castView(view, R.id.climate_control_pageindicator, "field 'pageIndicator'");
  }

  /**
   * Clears both fields so the target no longer holds the views once it is unbound.
   */
  @Override public void unbind(T target) {
    target.viewPager = null;
    target.pageIndicator = null;
  }
}
