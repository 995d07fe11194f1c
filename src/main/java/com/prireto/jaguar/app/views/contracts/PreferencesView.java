package com.prireto.jaguar.app.views.contracts;

import com.prireto.jaguar.app.models.UserPreferences;

/**
 * Defines a screen to select user preferences.
 */
public interface PreferencesView extends ReadyView {

    /** Sets the distance unit displayed in the view. */
    void setDistanceUnit(UserPreferences.Distance distance);

    /** Sets the energy consumption unit displayed in the view. */
    void setEnergyConsumptionUnit(UserPreferences.EnergyConsumption energyConsumption);

    /** Sets the energy regenerated unit displayed in the view. */
    void setEnergyRegeneratedUnit(UserPreferences.EnergyRegenerated energyRegenerated);

    /** Sets the fuel unit displayed in the view. */
    void setFuelUnit(UserPreferences.Fuel fuel);

    /** Sets the temperature unit displayed in the view. */
    void setTemperatureUnit(UserPreferences.Temperature temperature);

    /** Sets the auto-update state displayed in the view. */
    void setAutoUpdate(boolean autoUpdate);

    /** Shows the supplied distance option. */
    void showDistanceOption(UserPreferences.Distance distance);


    /** Sets the notify state of the view. */
    void setNotifyEnabled(boolean enableNotify);

    /** Selects the supplied distance unit. */
    void selectDistance(UserPreferences.Distance distance);

    /**
     * Shows a subtitle on the view.
     *
     * @param subtitle the accompanying subtitle to the main title.
     */
    void showSubtitle(String subtitle);

    /** Sets the sound switch state of the view. */
    void setSoundEnabled(boolean enableSound);

    /** Shows saved preferences. */
    void showSaved();

    /** Closes or ends the view. */
    void close();

    void setChargingRateFormat(String unit);
}
