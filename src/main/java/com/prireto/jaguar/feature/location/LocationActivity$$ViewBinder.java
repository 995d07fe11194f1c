/*
 * Connects a LocationActivity to its layout. bind finds the spinner, loading indicator, view pager
 * and dots indicator by id in the source and casts each one to its field type. unbind sets all
 * four fields back to null so the activity stops holding those views.
 */
package com.prireto.jaguar.feature.location;

import android.support.wearable.view.DotsPageIndicator;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.widget.DisableSwipeViewPager;
import com.prireto.jaguar.widget.loading.LoadingView;

public class LocationActivity$$ViewBinder<T extends LocationActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // The quoted field name goes with each lookup so that a missing view, or one of the wrong
        // type, is reported against the field it was meant to fill.
        target.spinner = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.location_spinner, "field 'spinner'"), R.id.location_spinner, "field 'spinner'");
        target.loadingIndicator = (LoadingView) finder.castView((View) finder.findRequiredView(source, R.id.location_loading, "field 'loadingIndicator'"), R.id.location_loading, "field 'loadingIndicator'");
        // The pager is cast to the app's own DisableSwipeViewPager, so the layout must declare
        // that class for this id.
        target.viewPager = (DisableSwipeViewPager) finder.castView((View) finder.findRequiredView(source, R.id.location_viewpager, "field 'viewPager'"), R.id.location_viewpager, "field 'viewPager'");
        // The dots indicator found here is later attached to this pager in
        // LocationActivity.onCreate.
        target.pageIndicator = (DotsPageIndicator) finder.castView((View) finder.findRequiredView(source, R.id.location_pageindicator, "field 'pageIndicator'"), R.id.location_pageindicator, "field 'pageIndicator'");
    }
    
    @Override
    public void unbind(T target) {
        // All four fields are cleared so the views can be released after the activity is done with
        // them.
        target.spinner = null;
        target.loadingIndicator = null;
        target.viewPager = null;
        target.pageIndicator = null;
    }
}
