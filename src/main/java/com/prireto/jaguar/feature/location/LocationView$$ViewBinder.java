/*
 * Connects a LocationView's fields to views in its inflated layout. bind looks up each id in
 * source through the finder, which fails on a missing required view and names the field in the
 * error. It casts the view to the field's type and assigns it. unbind nulls the same five fields.
 */
package com.prireto.jaguar.feature.location;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jaguar.incontrolremote.ch.R;

public class LocationView$$ViewBinder<T extends com.prireto.jaguar.feature.location.LocationView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // clickView is a plain View, so it is assigned without the castView step the other four fields
    // use.
    view = finder.findRequiredView(source, R.id.location_view_click, "field 'clickView'");
    target.clickView = view;
    view = finder.findRequiredView(source, R.id.location_textview_distance, "field 'distanceTextView'");
    target.distanceTextView = finder.castView(view, R.id.location_textview_distance, "field 'distanceTextView'");
    view = finder.findRequiredView(source, R.id.location_textview_time, "field 'timeTextView'");
    target.timeTextView = finder.castView(view, R.id.location_textview_time, "field 'timeTextView'");
    view = finder.findRequiredView(source, R.id.location_textview_message, "field 'locationMessageTextView'");
    target.locationMessageTextView = finder.castView(view, R.id.location_textview_message, "field 'locationMessageTextView'");
    view = finder.findRequiredView(source, R.id.location_viewgroup_container, "field 'containerViewGroup'");
    target.containerViewGroup = finder.castView(view, R.id.location_viewgroup_container, "field 'containerViewGroup'");
  }

  /**
   * Clears every field that bind set, so the target stops holding its views; a show method called
   * on the target after this would hit a null field.
   */
  @Override public void unbind(T target) {
    target.clickView = null;
    target.distanceTextView = null;
    target.timeTextView = null;
    target.locationMessageTextView = null;
    target.containerViewGroup = null;
  }
}
