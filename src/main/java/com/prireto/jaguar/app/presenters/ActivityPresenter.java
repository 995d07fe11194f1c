/*
 * Holds the model of type T and the Activity that injection supplies to a presenter. Subclasses
 * read them through the getters, and the setters let them be replaced after injection.
 */
package com.prireto.jaguar.app.presenters;

import android.app.Activity;

import com.google.inject.Inject;

public abstract class ActivityPresenter<T> {

    @Inject
    private T model;

    @Inject
    private Activity activity;

    protected T getModel() {
        return model;
    }

    protected Activity getActivity() {
        return activity;
    }

    protected void setModel(T model) {
        this.model = model;
    }

    protected void setActivity(Activity activity) {
        this.activity = activity;
    }
}
