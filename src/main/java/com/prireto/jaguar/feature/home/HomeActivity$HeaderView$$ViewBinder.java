/*
 * Fills the three text-view fields of HomeActivity.HeaderView from the header layout passed as
 * source. Each view is found as required by its id and cast to the field's type, with the field
 * named in the error text if it is absent. unbind sets all three fields back to null.
 */
package com.prireto.jaguar.feature.home;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jaguar.incontrolremote.ch.R;

public class HomeActivity$HeaderView$$ViewBinder<T extends HomeActivity.HeaderView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.home_vehicle_brand_textview, "field 'vehicleBrandTextView'");
    target.vehicleBrandTextView = finder.castView(view, R.id.home_vehicle_brand_textview, "field 'vehicleBrandTextView'");
    view = finder.findRequiredView(source, R.id.home_vehicle_type_textview, "field 'vehicleTypeTextView'");
    target.vehicleTypeTextView = finder.castView(view, R.id.home_vehicle_type_textview, "field 'vehicleTypeTextView'");
    view = finder.findRequiredView(source, R.id.home_last_contacted_time_textview, "field 'lastContactedTextView'");
    target.lastContactedTextView = finder.castView(view, R.id.home_last_contacted_time_textview, "field 'lastContactedTextView'");
  }

  @Override public void unbind(final T target) {
    target.vehicleBrandTextView = null;
    target.vehicleTypeTextView = null;
    target.lastContactedTextView = null;
  }
}
