/*
 * Switcher screen for the fuel-fired heater. It reuses SwitcherActivity's layout and behaviour and
 * gives it one injected presenter. The same FuelFiredHeaterPresenter instance is returned as both
 * the navigation presenter and the switcher presenter, so navigation and switch actions go through
 * one object.
 */
package com.prireto.jaguar.app.views;

import com.google.inject.Inject;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.presenters.FuelFiredHeaterPresenter;
import com.prireto.jaguar.app.presenters.NavigationPresenter;
import com.prireto.jaguar.app.presenters.VehicleOperationPresenter;
import com.prireto.jaguar.app.views.contracts.SecuritySettingsView;

import roboguice.inject.ContentView;
import roboguice.inject.ContextSingleton;

@ContentView(R.layout.activity_switcher)
@ContextSingleton
public class FuelFiredHeaterActivity extends SwitcherActivity implements SecuritySettingsView {

    @Inject FuelFiredHeaterPresenter heaterModel;

    @Override
    public NavigationPresenter getPresenter() {
        return getHeaterModel();
    }

    @Override
    public VehicleOperationPresenter getSwitcherPresenter() {
        return getHeaterModel();
    }

    public FuelFiredHeaterPresenter getHeaterModel() {
        return heaterModel;
    }
}
