/*
 * Builds the main settings screen: a list of the user's vehicles as radio rows, plus account,
 * add-vehicle, notification, security-alert and tour rows. The presenter's isErrorDisplayDue()
 * result decides which vehicle-related rows show and whether vehicle taps are acted on. The
 * presenter pushes vehicles in through showVehicleWithState, which creates a row and records it in
 * vehicleItems by VIN. Later showVehicle and updateVehicleIcons find rows through that map and
 * restyle them. Row taps come back through onSettingInteraction, which either opens another screen
 * or selects a vehicle and retints every vehicle icon.
 */
package com.prireto.jaguar.app.views;

import com.storage.db.DatabaseHelper;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.google.inject.Inject;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.Vehicle;
import com.prireto.jaguar.app.models.VehicleAttributes;
import com.prireto.jaguar.app.presenters.NavigationPresenter;
import com.prireto.jaguar.app.presenters.SettingsPresenter;
import com.prireto.jaguar.app.views.contracts.VehicleDetailsView;
import com.prireto.jaguar.widget.view.SettingsItem;
import com.prireto.jaguar.widget.view.SettingsItem.SettingInteraction;
import com.cyvovel.service.VehicleDataCache;
import com.cyvovel.tf2.app.view.activity.TourActivity;
import com.cyvovel.tf2.app.viewmodel.VehicleCapabilities;

import timber.log.Timber;

import java.util.HashMap;
import java.util.Locale;

import roboguice.inject.ContentView;
import roboguice.inject.ContextSingleton;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_settings_main)
@ContextSingleton
public class MainSettingsActivity extends VehicleSettingsActivity implements VehicleDetailsView {

    /**
     * Passed as the request code when the vehicle settings screen is started for a result.
     */
    public static final int DEFAULT_VALUE = 0;

    @Inject
    SettingsPresenter presenter;

    /**
     * Maps a vehicle VIN to its row in the settings list. Only showVehicleWithState fills it, so a
     * VIN that was never shown has no entry. A second put for the same VIN replaces the map entry.
     */
    @Inject
    HashMap<String, SettingsItem> vehicleItems;

    @InjectView(R.id.settings_app_version)
    TextView versionText;

    @InjectView(R.id.settings_my_account)
    SettingsItem myAccountItem;

    @InjectView(R.id.settings_main_security_alerts)
    SettingsItem securityAlertsItem;

    @InjectView(R.id.settings_add_vehicle)
    SettingsItem addVehicleItem;

    /**
     * Shown only when the cached vehicle attributes report an electric engine; see onCreate.
     */
    @InjectView(R.id.settings_notification_prefs)
    SettingsItem notificationPrefsItem2;

    @InjectView(R.id.settings_tour_mode)
    SettingsItem tourModeItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showCount(R.drawable.header_settings);
        setTitle(R.string.settings);

        // When this is false, the four rows inherited from the parent screen are hidden. The
        // registration, name and subscription rows are set to GONE through the same visibility
        // value.
        boolean errorDisplayDue = presenter.isErrorDisplayDue();
        int visibility = errorDisplayDue ? View.VISIBLE : View.GONE;

        if (!errorDisplayDue) {
            serviceModeItem.setVisibility(View.GONE);
            journeysItem.setVisibility(View.GONE);
            ferryModeItem.setVisibility(View.GONE);
            wakeupItem.setVisibility(View.GONE);
        }

        findViewById(R.id.vehicle_settings_registration_number).setVisibility(visibility);
        findViewById(R.id.vehicle_settings_vehicle_name).setVisibility(visibility);
        subscriptionsItem.setVisibility(visibility);

        // The cache may return null when it holds no attributes yet; the null check below then
        // leaves isEngineElectric false and hides the notification row.
        VehicleAttributes attributes = VehicleDataCache.getInstance().getVehicleAttributes(getApplicationContext());

        boolean isEngineElectric = false;
        if (attributes != null && attributes.getEngineType().isElectric()) {
            isEngineElectric = true;
        }
        notificationPrefsItem2.setVisibility(isEngineElectric ? View.VISIBLE : View.GONE);
        presenter.trackSettingsOpened();
    }

    /**
     * Left empty, so calling this method on this screen changes no typeface.
     */
    @Override
    protected void applyHeaderTypeface() {

    }

    /**
     * Ignores the passed title, so the header always reads the settings string.
     */
    @Override
    public void showTitle(String title) {
        super.showTitle(getString(R.string.settings));
    }

    /**
     * The parent handles the interaction first. Row clicks are then routed by view id, and any row
     * id not listed is treated as a vehicle row whose tag holds a Vehicle.
     */
    @Override
    public void onSettingInteraction(SettingsItem view, SettingInteraction interaction) {
        super.onSettingInteraction(view, interaction);

        if (interaction == SettingInteraction.ROW_CLICK) {
            if (view.getId() == R.id.settings_my_account) {
                openWakeupSettings();
            } else if (view.getId() == R.id.settings_notification_prefs) {
                startActivity(NotificationPrefsActivity.createIntent(this));
            } else if (view.getId() == R.id.settings_add_vehicle) {
                editVehicleName();
            } else if (view.getId() == R.id.settings_tour_mode) {
                startActivity(new Intent(this, TourActivity.class));
            } else {
                if (!presenter.isErrorDisplayDue()) {
                    openVehicleSettings((Vehicle) view.getTag());
                }
            }
        } else if (interaction == SettingInteraction.RADIO_ON) {
            // Selecting a radio row makes that vehicle current and then restyles every row, so
            // exactly the chosen VIN ends up highlighted.
            if (!presenter.isErrorDisplayDue()) {
                Vehicle vehicle = (Vehicle) view.getTag();
                presenter.selectVehicle(vehicle);
                updateVehicleIcons(vehicle);
            }
        } else if (view == securityAlertsItem) {
            openSubscriptionSettings();
        }
    }

    /**
     * Walks every Vehicle stored in the database, not just the rows on screen. Each vehicle's row
     * is looked up by VIN, and vehicles without attributes are logged and skipped. For three
     * vehicles with the second selected, only the second icon gets the blue filter and the other
     * two are cleared.
     */
    private void updateVehicleIcons(Vehicle updateVehicle) {
        for (Vehicle vehicle : DatabaseHelper.create(this, Vehicle.class).findAll()) {
            SettingsItem vehicleItem = vehicleItems.get(vehicle.vin);
            VehicleAttributes attributes = presenter.getVehicleAttributes(vehicle);

            if (attributes == null) {
                Timber.e("Unable to find attributes for vehicle " + vehicle.vin);
                continue;
            }

            // mutate() gives this row its own drawable state, so the color filter does not spread
            // to other rows that load the same resource. One particular vehicle-type string
            // selects the SUV icon; every other type uses the standard icon.
            Drawable drawable = getResources().getDrawable(
                    attributes.getVehicleType().equals("F-PACE")
                            ? R.drawable.settings_vehicle_suv : R.drawable.settings_vehicle).mutate();

            boolean isCurrentVehicle = vehicle.vin.equals(updateVehicle.vin);
            if (isCurrentVehicle) {
                drawable.setColorFilter(getResources().getColor(R.color.settings_sub_text_blue), PorterDuff.Mode.MULTIPLY);
            } else {
                drawable.clearColorFilter();
            }
            vehicleItem.setIcon(drawable);
            // The title and description are reset to their current text only to animate them into
            // the highlighted or plain state.
            vehicleItem.setTitleAnimated(vehicleItem.getTitle(), isCurrentVehicle);
            vehicleItem.setDescriptionAnimated(vehicleItem.getDescription(), isCurrentVehicle);
        }
    }

    private void openSubscriptionSettings() {
        // Forwards the security alerts row's current checked state to the presenter.
        presenter.switchToNextVehicle(securityAlertsItem.isChecked());
    }

    private void openWakeupSettings() {
        startActivity(new Intent(this, AccountSettingsActivity.class));
    }

    /**
     * Runs only while the feature flag reads false, with false as its default. The language-based
     * URL serves only as the fallback; a URL stored in preferences takes precedence.
     */
    private void editVehicleName() {


        if (!preferences.getFeuFeatureFlag(false)) {

            String locale = Locale.getDefault().getLanguage();

            String defaultUrl;
            if ("ru".equals(locale)) {
                defaultUrl = "https://owner-portal.example/owner-web/vehicle/add/1a";
            } else if ("de".equals(locale)) {
                defaultUrl = "https://owner-portal.example/owner-web/vehicle/add/1a";
            } else {
                defaultUrl = "https://owner-portal.example/owner-web/vehicle/add/1a";
            }

            String addVehicleUrl = preferences.getAddVehicleUrlAddress(defaultUrl);
            Uri uri = Uri.parse(addVehicleUrl);
            // Opens the resulting address with ACTION_VIEW, so whichever app handles that URI is
            // launched.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(browserIntent);
        }
    }


    private void openVehicleSettings(Vehicle vehicle) {
        if (vehicle != null) {
            // The VIN travels in an extra under this key. DEFAULT_VALUE is the request code.
            Intent intent = new Intent(this, VehicleSettingsActivity.class);
            intent.putExtra("VehicleSettingsActivity.VIN", vehicle.vin);

            startActivityForResult(intent, DEFAULT_VALUE);
        }
    }

    /**
     * Each call adds a new radio row just above the add-vehicle row. The order of calls therefore
     * becomes the on-screen order of the vehicles.
     */
    @Override
    public void showVehicleWithState(Vehicle vehicle, @NonNull VehicleAttributes vehicleAttributes, boolean isCurrent) {
        SettingsItem vehicleItem = new SettingsItem(this);
        vehicleItem.setChecked(isCurrent);
        vehicleItem.setRadio(true);

        Drawable drawable = getResources().getDrawable(
                vehicleAttributes.getVehicleType().equals("F-PACE")
                        ? R.drawable.settings_vehicle_suv : R.drawable.settings_vehicle).mutate();
        if (isCurrent) {
            // The current vehicle's icon is multiplied with the blue sub-text color; the others
            // have any filter removed.
            drawable.setColorFilter(getResources().getColor(R.color.settings_sub_text_blue), PorterDuff.Mode.MULTIPLY);
        } else {
            drawable.clearColorFilter();
        }
        vehicleItem.setIcon(drawable);
        vehicleItem.setUseSpecialFont(true);
        vehicleItem.setClickable(true);
        vehicleItem.setTag(vehicle);

        getSettingsContainer().insertViewBefore(vehicleItem, R.id.settings_add_vehicle);

        // The name is uppercased with Locale.US so the result does not depend on the device
        // language.
        vehicleItem.setTitleAnimated(vehicleAttributes == null
                ? vehicle.vin : vehicleAttributes.getVehicleName().toUpperCase(Locale.US), isCurrent);
        vehicleItem.setDescriptionAnimated(vehicleAttributes == null
                ? getString(R.string.not_available) :
                vehicleAttributes.nickname, isCurrent);

        // Recorded so that showVehicle and updateVehicleIcons can find this row again by VIN.
        vehicleItems.put(vehicle.vin, vehicleItem);
    }

    /**
     * Only updates a row that showVehicleWithState already created; an unknown VIN does nothing.
     * The current vehicle is read from the selected VIN in preferences rather than passed in.
     */
    @Override
    public void showVehicle(Vehicle vehicle, @NonNull VehicleAttributes vehicleAttributes) {
        SettingsItem vehicleItem = vehicleItems.get(vehicle.vin);
        if (vehicleItem != null) {
            Drawable drawable = getResources().getDrawable(
                    vehicleAttributes.getVehicleType().equals("F-PACE")
                            ? R.drawable.settings_vehicle_suv : R.drawable.settings_vehicle).mutate();
            boolean isCurrent = preferences.getSelectedVehicleVin().equals(vehicle.vin);
            if (isCurrent) {
                drawable.setColorFilter(getResources().getColor(R.color.settings_sub_text_blue), PorterDuff.Mode.MULTIPLY);
            } else {
                drawable.clearColorFilter();
            }
            vehicleItem.setIcon(drawable);
            vehicleItem.setTitleAnimated(vehicleAttributes.getVehicleName().toUpperCase(Locale.US), isCurrent);
            vehicleItem.setDescriptionAnimated(vehicleAttributes.nickname, isCurrent);
        }
    }

    @Override
    public NavigationPresenter<?> getPresenter() {
        return presenter;
    }

    @Override
    public void onReady() {
        // Turns off clicks on the account and add-vehicle rows once the presenter reports it is
        // ready.
        myAccountItem.setClickable(false);

        addVehicleItem.setClickable(false);
    }

    @Override
    public void setLoading(boolean loading) {
        // The loading flag is shown as the checked state of the security alerts row.
        securityAlertsItem.setChecked(loading);
    }

    @Override
    public void showError(String message) {
        // The message is written into the app version text view.
        versionText.setText(message);
    }

    @Override
    public void setDateEnabled(boolean enabled) {
        // Forwarded to the parent only while isErrorDisplayDue() is true, the same case in which
        // onCreate keeps the vehicle rows visible.
        if (presenter.isErrorDisplayDue()) {
            super.setDateEnabled(enabled);
        }
    }

    @Override
    public void updateCapabilities(VehicleCapabilities capabilities, boolean locked) {
        if (presenter.isErrorDisplayDue()) {
            super.updateCapabilities(capabilities, locked);
        }
    }
}
