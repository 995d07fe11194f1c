/*
 * Binds the error screen's title and description TextViews from its layout and nulls them on
 * unbind. Each lookup fails with the quoted field name if the id is absent, and castView checks
 * that the view is a TextView.
 */
package com.prireto.jaguar.feature.error;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jaguar.incontrolremote.ch.R;

public class ErrorActivity$$ViewBinder<T extends ErrorActivity> implements ButterKnife.ViewBinder<T> {
    public ErrorActivity$$ViewBinder() {
    }

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.titleTextView = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.error_textview_title, "field \'titleTextView\'"), R.id.error_textview_title, "field \'titleTextView\'");
        target.descriptionTextView = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.error_textview_description, "field \'descriptionTextView\'"), R.id.error_textview_description, "field \'descriptionTextView\'");
    }

    @Override
    public void unbind(T target) {
        target.titleTextView = null;
        target.descriptionTextView = null;
    }
}
