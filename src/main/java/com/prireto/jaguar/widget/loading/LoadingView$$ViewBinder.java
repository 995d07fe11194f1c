/*
 * Assigns the three view fields of a LoadingView from views found by id in the given source, and
 * clears them again on unbind; LoadingView triggers bind through ButterKnife.bind(this) in its
 * constructor.
 */
package com.prireto.jaguar.widget.loading;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jaguar.incontrolremote.ch.R;

public class LoadingView$$ViewBinder<T extends com.prireto.jaguar.widget.loading.LoadingView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is used in the error ButterKnife raises when the id is missing from
    // the layout.
    view = finder.findRequiredView(source, R.id.loading_progress, "field 'loadingProgressView'");
    target.loadingProgressView = finder.castView(view, R.id.loading_progress, "field 'loadingProgressView'");
    view = finder.findRequiredView(source, R.id.loading_textview_title, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.loading_textview_title, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.loading_tickview, "field 'tickView'");
    target.tickView = finder.castView(view, R.id.loading_tickview, "field 'tickView'");
  }

  @Override public void unbind(T target) {
    // Nulling the fields drops the target's references to the bound views.
    target.loadingProgressView = null;
    target.titleTextView = null;
    target.tickView = null;
  }
}
