/*
 * Binds MapActivity's dismissOverlayView to the map_dismissoverlayview view in source, casting it
 * to the field's type and failing if the view is missing; unbind clears the field.
 */
package com.prireto.jaguar.feature.location.map;

import android.view.View;

import butterknife.ButterKnife;

import com.jaguar.incontrolremote.ch.R;

public class MapActivity$$ViewBinder<T extends com.prireto.jaguar.feature.location.map.MapActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.map_dismissoverlayview, "field 'dismissOverlayView'");
    target.dismissOverlayView = finder.castView(view, R.id.map_dismissoverlayview, "field 'dismissOverlayView'");
  }

  @Override public void unbind(T target) {
    target.dismissOverlayView = null;
  }
}
