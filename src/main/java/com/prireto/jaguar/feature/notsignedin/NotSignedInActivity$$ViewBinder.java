/*
 * Binds NotSignedInActivity's three fields to views in source by id. openOnPhone and rootView stay
 * plain Views, and progressBar is cast to ImageView. Each lookup fails if its view is missing, and
 * unbind nulls all three fields.
 */
package com.prireto.jaguar.feature.notsignedin;

import android.view.View;

import butterknife.ButterKnife;

import com.jaguar.incontrolremote.ch.R;

public class NotSignedInActivity$$ViewBinder<T extends com.prireto.jaguar.feature.notsignedin.NotSignedInActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.watch_home_alert_login_open_on_phone, "field 'openOnPhone'");
    target.openOnPhone = view;
    view = finder.findRequiredView(source, R.id.home_spinner, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.home_spinner, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.home_container, "field 'rootView'");
    target.rootView = view;
  }

  @Override public void unbind(T target) {
    target.openOnPhone = null;
    target.progressBar = null;
    target.rootView = null;
  }
}
