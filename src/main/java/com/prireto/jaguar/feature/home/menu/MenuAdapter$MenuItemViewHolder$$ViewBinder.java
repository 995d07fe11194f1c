/*
 * Connects a MenuItemViewHolder to its row layout. bind finds the title, icon and background views
 * by id in the given source, casts each one to its field type, and then reads three colours from
 * the resources of the source's context. unbind clears only the three view fields and leaves the
 * colour ints as they are.
 */
package com.prireto.jaguar.feature.home.menu;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jaguar.incontrolremote.ch.R;

public class MenuAdapter$MenuItemViewHolder$$ViewBinder<T extends MenuAdapter.MenuItemViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
        // The quoted field name is passed with each lookup so that a missing view, or one of the
        // wrong type, is reported against the field it was meant to fill.
        target.title = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.menu_item_title, "field 'title'"), R.id.menu_item_title, "field 'title'");
        target.icon = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.menu_item_icon, "field 'icon'"), R.id.menu_item_icon, "field 'icon'");
        target.background = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.menu_item_background, "field 'background'"), R.id.menu_item_background, "field 'background'");
    
        // The colours come from the context that owns source, so they follow that context's
        // current resource configuration.
        final Resources resources = finder.getContext(source).getResources();
        target.normalColour = resources.getColor(R.color.menu_background_normal);
        target.errorColour = resources.getColor(R.color.menu_background_error);
        target.warningColour = resources.getColor(R.color.menu_warning);
    }

    /**
     * The colours are primitive ints with no view reference, so only the views need clearing.
     */
    @Override public void unbind(T target) {
        target.title = null;
        target.icon = null;
        target.background = null;
    }
}
