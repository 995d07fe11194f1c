/*
 * Copies the four views of the home layout into HomeActivity's fields. bind finds each id in
 * source as a required view, casts it to the field's type and assigns it; the description string
 * names the field for the error raised when a view is absent. The root is kept as a plain View, so
 * it needs no cast. unbind clears the same four fields.
 */
package com.prireto.jaguar.feature.home;

import android.support.wearable.view.WearableListView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.jaguar.incontrolremote.ch.R;

public class HomeActivity$$ViewBinder<T extends HomeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.home_menu_wearablelistview, "field 'menuListView'");
    target.menuListView = finder.castView(view, R.id.home_menu_wearablelistview, "field 'menuListView'");
    view = finder.findRequiredView(source, R.id.home_menu_container, "field 'menuContainer'");
    target.menuContainer = finder.castView(view, R.id.home_menu_container, "field 'menuContainer'");
    view = finder.findRequiredView(source, R.id.home_spinner, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.home_spinner, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.home_root, "field 'rootView'");
    target.rootView = view;
  }

  @Override public void unbind(final T target) {
    target.menuListView = null;
    target.menuContainer = null;
    target.progressBar = null;
    target.rootView = null;
  }
}
