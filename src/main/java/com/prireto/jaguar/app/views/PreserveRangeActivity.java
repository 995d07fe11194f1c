package com.prireto.jaguar.app.views;

import com.google.inject.Inject;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.presenters.NavigationPresenter;
import com.prireto.jaguar.app.presenters.PreserveRangePresenter;
import com.prireto.jaguar.app.presenters.VehicleOperationPresenter;
import com.prireto.jaguar.app.views.contracts.ConnectionSettingsView;

import roboguice.inject.ContentView;
import roboguice.inject.ContextSingleton;

/**
 * Switcher screen for preserving range, the priority of range over climate when preconditioning;
 * one injected presenter serves as both the navigation and the switcher presenter.
 */
@ContentView(R.layout.activity_switcher)
@ContextSingleton
public class PreserveRangeActivity extends SwitcherActivity implements ConnectionSettingsView {

    /**
     * One instance serves as both presenters. PreserveRangePresenter must therefore be both a
     * NavigationPresenter and a VehicleOperationPresenter.
     */
    @Inject PreserveRangePresenter rangeModel;

    @Override
    public NavigationPresenter getPresenter() {
        return rangeModel;
    }

    @Override
    public VehicleOperationPresenter getSwitcherPresenter() {
        return rangeModel;
    }
}
