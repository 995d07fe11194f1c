/*
 * Lets the user pick units for distance, fuel, temperature, charging rate, regenerated energy and
 * energy consumption, plus a date format, and hands each choice to the injected
 * UnitPreferencesPresenter. Radio taps flow from the six SettingsContainers through one shared
 * listener into the presenter's setters. The PreferencesView callbacks run the other way: they
 * check the radio that matches a stored unit by its child position, and they retitle or hide
 * containers. The date format is kept as selectedFormatIndex, which onCreate, the choice dialog
 * and showSubtitle all share, and which indexes both a display string array from resources and the
 * fixed dateFormats patterns. Network state reported through the StatusPresenter enables or
 * disables saving.
 */
package com.prireto.jaguar.app.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.Button;

import com.google.inject.Inject;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.UserPreferences;
import com.prireto.jaguar.app.models.UserPreferences.Distance;
import com.prireto.jaguar.app.models.UserPreferences.EnergyConsumption;
import com.prireto.jaguar.app.models.UserPreferences.EnergyRegenerated;
import com.prireto.jaguar.app.models.UserPreferences.Fuel;
import com.prireto.jaguar.app.models.UserPreferences.Temperature;
import com.prireto.jaguar.app.presenters.NavigationPresenter;
import com.prireto.jaguar.app.presenters.UnitPreferencesPresenter;
import com.prireto.jaguar.app.views.contracts.PreferencesView;
import com.prireto.jaguar.widget.dialog.DialogFactory;
import com.prireto.jaguar.widget.view.SettingsContainer;
import com.prireto.jaguar.widget.view.SettingsItem;
import com.prireto.jaguar.widget.view.SettingsItem.OnSettingInteractionListener;
import com.prireto.jaguar.widget.view.SettingsItem.SettingInteraction;
import com.cyvovel.tf2.app.error.StatusPresenter;
import com.cyvovel.tf2.app.view.ViewModelListener;
import com.cyvovel.tf2.app.viewmodel.RemoteCommandState;

import roboguice.inject.ContentView;
import roboguice.inject.ContextSingleton;
import roboguice.inject.InjectView;

import de.greenrobot.event.EventBus;
import timber.log.Timber;

@ContentView(R.layout.activity_settings_unit_and_date)
@ContextSingleton
public class UnitAndDateFormatSettingsActivity extends SettingsActivity implements PreferencesView,
                                                                                   OnSettingInteractionListener, ViewModelListener {

    /**
     * Position of the current date format in both the resource display array and dateFormats; it
     * starts at 0 and is rewritten by the dialog and by showSubtitle.
     */
    private int selectedFormatIndex = 0;
    private StatusPresenter eventSubscriber;
    /**
     * Patterns sent to the presenter and matched in showSubtitle, index for index with
     * R.array.settings_date_format_values; showSubtitle reads dateFormats[i] for every index of
     * that resource array, so this array must be at least as long.
     */
    private String[] dateFormats = { "DD/MM/YYYY", "MM/DD/YYYY", "YYYY/MM/DD", "DD.MM.YYYY", "MM.DD.YYYY", "YYYY.MM.DD" };
    /**
     * Child index of the first radio item in each SettingsContainer; the unit setters add an
     * offset to it, e.g. 1 + 2 selects the US gallons child.
     */
    private static int firstRadioIndex = 1;
    //=================VIEW ELEMENTS================//
    @InjectView(R.id.settings_date_format)
    SettingsItem dateFormatItem;
    @InjectView(R.id.progressbar_overlay)
    View progressOverlay;
    @InjectView(tag = "distance_container")
    SettingsContainer distanceContainer;
    @InjectView(tag = "fuel_container")
    SettingsContainer fuelContainer;
    @InjectView(tag = "temperature_container")
    SettingsContainer temperatureContainer;
    @InjectView(tag = "charging_rate")
    SettingsContainer chargingRateContainer;
    @InjectView(tag = "energy_regenerated")
    SettingsContainer energyRegeneratedContainer;
    @InjectView(tag = "energy_consumption")
    SettingsContainer energyConsumptionContainer;
    @InjectView(R.id.header_save)
    Button saveButton;
    //==================MODEL REFERENCES================//
    @Inject
    UnitPreferencesPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.showCount(R.drawable.header_settings);
        this.showTitle(getString(R.string.settings_unit_and_date));
        this.dateFormatItem.setOnSettingIteractionListener(this);
        String[] dateFormatValues = getResources().getStringArray(R.array.settings_date_format_values);
        // selectedFormatIndex is still 0 here, so the first display value shows until showSubtitle
        // or the dialog picks another.
        String dateFormat = dateFormatValues[selectedFormatIndex];
        this.dateFormatItem.setDescriptionAnimated(dateFormat, true);
        this.setSaveVisible(true);
        // Called before the containers are given interactionListener further down; if the
        // presenter calls the unit setters during this call, the containers have no interaction
        // listener attached yet.
        presenter.showEngineUnits();
        // The subscriber is registered both through its own register() and on the default
        // EventBus; onDestroy undoes both, so the two pairs must stay matched.
        eventSubscriber = new StatusPresenter(this, this, preferences);
        eventSubscriber.register();
        EventBus.getDefault().register(eventSubscriber);

        // Shared by all six containers: only RADIO_ON is acted on, and each radio item id maps to
        // one presenter setter and unit; unlisted ids and other interactions do nothing.
        final OnSettingInteractionListener interactionListener = new OnSettingInteractionListener() {
            @Override
            public void onSettingInteraction(SettingsItem item, SettingInteraction interaction) {
                if (interaction == SettingInteraction.RADIO_ON) {
                    switch (item.getId()) {
                        case R.id.settings_units_distance_km:
                            presenter.setDistance(UserPreferences.Distance.Km);
                            break;
                        case R.id.settings_units_distance_miles:
                            presenter.setDistance(UserPreferences.Distance.Miles);
                            break;
                        case R.id.settings_units_fuel_litre:
                            presenter.setFuel(UserPreferences.Fuel.Litre);
                            break;
                        case R.id.settings_units_fuel_gal:
                            presenter.setFuel(UserPreferences.Fuel.UkGallons);
                            break;
                        case R.id.settings_units_fuel_us_gal:
                            presenter.setFuel(UserPreferences.Fuel.UsGallons);
                            break;
                        case R.id.settings_units_temperature_celsius:
                            presenter.setTemperature(UserPreferences.Temperature.Celsius);
                            break;
                        case R.id.settings_unit_temperature_farenheit:
                            presenter.setTemperature(UserPreferences.Temperature.Fahrenheit);
                            break;
                        case R.id.settings_units_charging_rate_percent:
                            presenter.setChargingRate(UserPreferences.ChargingRate.Percent);
                            break;
                        case R.id.settings_units_charging_rate_distance:
                            presenter.setChargingRate(UserPreferences.ChargingRate.Distance);
                            break;
                        case R.id.settings_units_kilowatt_hours:
                            presenter.setEnergyRegenerated(UserPreferences.EnergyRegenerated.kWh);
                            break;
                        case R.id.settings_units_watt_hours:
                            presenter.setEnergyRegenerated(UserPreferences.EnergyRegenerated.Wh);
                            break;
                        case R.id.settings_units_kilometer_per_KwHour:
                            presenter.setEnergyConsumption(UserPreferences.EnergyConsumption.DistPerkWh);
                            break;
                        case R.id.settings_units_KWHours_per_100kilometers:
                            presenter.setEnergyConsumption(UserPreferences.EnergyConsumption.kWhPer100Dist);
                            break;
                        case R.id.settings_units_watt_hours_per_kilometer:
                            presenter.setEnergyConsumption(UserPreferences.EnergyConsumption.WhPerDist);
                            break;
                    }
                }
            }
        };
        this.distanceContainer.setonSettingInteractionListener(interactionListener);
        this.fuelContainer.setonSettingInteractionListener(interactionListener);
        this.temperatureContainer.setonSettingInteractionListener(interactionListener);
        chargingRateContainer.setonSettingInteractionListener(interactionListener);
        energyRegeneratedContainer.setonSettingInteractionListener(interactionListener);
        energyConsumptionContainer.setonSettingInteractionListener(interactionListener);
    }

    @Override
    protected void onDestroy() {
        // Unregisters in the same two ways onCreate registered, before the base class tears down.
        eventSubscriber.unregister();
        EventBus.getDefault().unregister(eventSubscriber);
        super.onDestroy();
    }

    /**
     * Covers the screen and blocks saving while the presenter works; close() reverses both before
     * finishing.
     */
    @Override public void showProgress() {
        this.progressOverlay.setVisibility(View.VISIBLE);
        this.saveButton.setEnabled(false);
    }

    @Override public void showSaved() {
        this.progressOverlay.setVisibility(View.VISIBLE);
        this.saveButton.setEnabled(false);
    }

    @Override public void close() {
        this.progressOverlay.setVisibility(View.GONE);
        this.saveButton.setEnabled(true);
        finish();
    }

    /**
     * Only dateFormatItem is given this activity as listener; any other id falls to the default
     * case and is ignored.
     */
    @Override public void onSettingInteraction(SettingsItem item, SettingInteraction interaction) {
        switch (item.getId()) {
            case R.id.settings_date_format:
                showDateFormatDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Lists the display strings as single choices with the current index preselected; a pick
     * updates the shared index and the item description before anything reaches the presenter.
     */
    private void showDateFormatDialog() {
        final AlertDialog.Builder builder = DialogFactory.createBuilder(this);
        builder.setTitle(R.string.settings_date_format);
        builder.setSingleChoiceItems(this.getResources().getStringArray(R.array.settings_date_format_values), selectedFormatIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedFormatIndex = which;
                String[] dateFormatValues = getResources().getStringArray(R.array.settings_date_format_values);
                String dateFormat = dateFormatValues[which];
                dateFormatItem.setDescriptionAnimated(dateFormat, true);
                dialog.dismiss();
                // The presenter gets the pattern, not the display string, at the chosen index, so
                // picking index 3 sends "DD.MM.YYYY".
                presenter.setDateFormat(dateFormats[which]);
            }
        });
        builder.show();
    }

    /**
     * After the base class hides progress, the presenter's isErrorDisplayDue is called every time.
     */
    @Override
    public void hideProgress() {
        super.hideProgress();
        presenter.isErrorDisplayDue();
    }


    @Override public void onReady() {
        Timber.d("Somehow ended up in account settings activity while in demo mode. Finishing");
        finish();
    }

    @Override
    public NavigationPresenter<?> getPresenter() {
        return presenter;
    }

    /**
     * Km gives offset 0 and Miles or any other value 1, and this setter adds a further 1, so Km
     * checks child 2 and Miles child 3 of distanceContainer.
     */
    @Override public void setDistanceUnit(Distance unit) {
        int offset = 0;
        switch (unit) {
            case Km:
                offset = 0;
                break;
            case Miles:
                offset = 1;
                break;
            default:
                offset = 1;
                break;
        }

        SettingsItem item = (SettingsItem) distanceContainer.getChildAt(firstRadioIndex + offset + 1);
        // Sends RADIO_ON to the container as a tap would, then marks the item checked; the other
        // unit setters repeat this pair.
        distanceContainer.onSettingInteraction(item, SettingInteraction.RADIO_ON);
        item.setChecked(true);
    }

    /**
     * Litre and any value not listed keep offset 0, so Litre checks child 1, UK gallons child 2
     * and US gallons child 3.
     */
    @Override public void setFuelUnit(Fuel unit) {
        int offset = 0;
        switch (unit) {
            case UkGallons:
                offset = 1;
                break;
            case UsGallons:
                offset = 2;
                break;
        }

        SettingsItem item = (SettingsItem) fuelContainer.getChildAt(firstRadioIndex + offset);
        fuelContainer.onSettingInteraction(item, SettingInteraction.RADIO_ON);
        item.setChecked(true);
    }

    /**
     * Any value other than Fahrenheit, Celsius included, uses the first radio.
     */
    @Override public void setTemperatureUnit(@NonNull Temperature unit) {
        int offset = 0;
        switch (unit) {
            case Fahrenheit:
                offset = 1;
                break;
        }
        SettingsItem item = (SettingsItem)temperatureContainer.getChildAt(firstRadioIndex + offset);
        temperatureContainer.onSettingInteraction(item, SettingInteraction.RADIO_ON);
        item.setChecked(true);
    }

    @Override public void setChargingRateFormat(String unit) {
        // A unit string equal to the default charging rate's format picks the first radio; any
        // other string, null included, picks the second.
        int offset = UserPreferences.ChargingRate.getDefault().getFormat().equals(unit) ? 0 : 1;
        SettingsItem item = (SettingsItem)chargingRateContainer.getChildAt(firstRadioIndex + offset);
        chargingRateContainer.onSettingInteraction(item, SettingInteraction.RADIO_ON);
        item.setChecked(true);
    }

    @Override public void setAutoUpdate(boolean isAutoUpdate) {
        // False removes the container from the layout with GONE rather than leaving blank space.
        chargingRateContainer.setVisibility(isAutoUpdate ? View.VISIBLE : View.GONE);
    }

    @Override public void setNotifyEnabled(boolean isChecked) {
        // Both energy containers follow this one flag together.
        energyRegeneratedContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        energyConsumptionContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    @Override public void setSoundEnabled(boolean isSoundOn) {
        // Only the fuel container depends on this flag.
        fuelContainer.setVisibility(isSoundOn ? View.VISIBLE : View.GONE);
    }

    /**
     * kWh and unlisted values check child 1, Wh child 2.
     */
    @Override public void setEnergyRegeneratedUnit(EnergyRegenerated unit) {
        int offset = 0;
        switch (unit) {
            case kWh:
                offset = 0;
                break;
            case Wh:
                offset = 1;
                break;
        }
        SettingsItem item = (SettingsItem) energyRegeneratedContainer.getChildAt(firstRadioIndex + offset);
        energyRegeneratedContainer.onSettingInteraction(item, SettingInteraction.RADIO_ON);
        item.setChecked(true);
    }

    /**
     * DistPerkWh checks child 1, kWhPer100Dist child 2 and WhPerDist child 3.
     */
    @Override public void setEnergyConsumptionUnit(EnergyConsumption unit) {
        int offset = 0;
        switch (unit) {
            case DistPerkWh:
                offset = 0;
                break;
            case kWhPer100Dist:
                offset = 1;
                break;
            case WhPerDist:
                offset = 2;
                break;
        }
        SettingsItem item = (SettingsItem) energyConsumptionContainer.getChildAt(firstRadioIndex + offset);
        energyConsumptionContainer.onSettingInteraction(item, SettingInteraction.RADIO_ON);
        item.setChecked(true);
    }

    /**
     * Retitles the distance-based charging rate item: Miles gives the miles-per-hour label, and
     * any other value, null included, gives the km-per-hour one.
     */
    @Override public void showDistanceOption(Distance unit) {
        SettingsItem item = chargingRateContainer.getSettingsItem(R.id.settings_units_charging_rate_distance);

        if (Distance.Miles.equals(unit)) {
            item.setTitle(getString(R.string.ev_settings_label_value_charging_rate_miles_per_hour));
        } else {
            item.setTitle(getString(R.string.ev_settings_label_value_charging_rate_km_per_hour));
        }
    }

    /**
     * Retitles the three energy consumption items so their labels follow the distance unit; which
     * radio is checked is not touched.
     */
    @Override public void selectDistance(Distance unit) {
        SettingsItem distanceItem = energyConsumptionContainer.getSettingsItem(R.id.settings_units_kilometer_per_KwHour);

        applyDistanceLabel(distanceItem, unit,
                           R.string.settings_unit_energy_consumption_kilometerPerKWHour,
                           R.string.settings_unit_energy_consumption_milesPerKWHour);

        SettingsItem consumptionItem1= energyConsumptionContainer.getSettingsItem(R.id.settings_units_KWHours_per_100kilometers);
        applyDistanceLabel(consumptionItem1, unit,
                R.string.settings_unit_energy_consumption_KWHoursPer100Kilometers,
                R.string.settings_unit_energy_consumption_KWHoursPer100Miles);

        SettingsItem consumptionItem2 = energyConsumptionContainer.getSettingsItem(R.id.settings_units_watt_hours_per_kilometer);
        applyDistanceLabel(consumptionItem2, unit,
                R.string.settings_unit_energy_consumption_wattHoursPerKilometer,
                R.string.settings_unit_energy_consumption_wattHoursPerMile);

    }

    /**
     * Only Distance.Miles selects the miles resource; Km, other values and null get the km one,
     * since equals is called on the constant.
     */
    private void applyDistanceLabel(SettingsItem distanceItem, Distance unit, @StringRes int km, @StringRes int miles) {
        if (Distance.Miles.equals(unit)) {
            distanceItem.setTitleResource(miles);
        } else {
            distanceItem.setTitleResource(km);
        }
    }

    /**
     * Matches the pattern case-insensitively against dateFormats and shows the display string at
     * the same index, e.g. "mm/dd/yyyy" matches index 1 and shows the second resource value.
     */
    @Override
    public void showSubtitle(String dateFormat) {
        String[] dateFormatValues = getResources().getStringArray(R.array.settings_date_format_values);
        int i;
        for (i = 0; i < dateFormatValues.length; i++) {
            if (dateFormat != null && dateFormat.equalsIgnoreCase(dateFormats[i])) {
                selectedFormatIndex = i;
                String dateFormatValue = dateFormatValues[i];
                this.dateFormatItem.setDescriptionAnimated(dateFormatValue, true);
                break;
            }
        }
        // After the loop, i equals the array length only when nothing matched; that case and null
        // both fall back to index 0.
        if (dateFormat == null || i == dateFormatValues.length) {
            selectedFormatIndex = 0;
            String dateFormatValue = dateFormatValues[selectedFormatIndex];
            this.dateFormatItem.setDescriptionAnimated(dateFormatValue, true);
        }
    }

    public int getSelectedFormatIndex() {
        return selectedFormatIndex;
    }

    private void setSaveEnabled(boolean enabled) {
        saveButton.setEnabled(enabled);
    }

    @Override
    public void onSwitcherInteraction(RemoteCommandState state){
        // Without a network the overlay is hidden and saving disabled; with one, saving is enabled
        // again and the overlay is left as it is.
        if (!state.isNetworkAvailable()) {
            progressOverlay.setVisibility(View.GONE);
            setSaveEnabled(false);
        }else{
            setSaveEnabled(true);
        }
    }
}
