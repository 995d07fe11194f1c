/*
 * Screen contract for the vehicle overview: callers push climate, weather, stats, security,
 * location, charge, alert and wake-up data into it, one method per item, and switch overlays, the
 * map and the beep-and-flash display on or off. Several methods take plain ints named as labels,
 * icons, items or colours; only showMessage marks its ints as string resources. Several methods
 * come in pairs: start and stop beep-and-flash, show and hide the updating overlay, and put and
 * remove climate state for an event.
 */
package com.cyvovel.tf2.app.vehicle2;

import android.location.Location;
import android.support.annotation.StringRes;

import com.prireto.jaguar.app.models.EngineType;
import com.prireto.jaguar.app.models.ev.ElectricVehicle;
import com.prireto.jaguar.app.models.interfaces.IAlert;
import com.prireto.jaguar.app.views.contracts.TripsView;
import com.cyvovel.tf2.events.RemoteWakeupStatus;
import com.cyvovel.tf2.vehiclestatus.VehicleStatusPresenter;

import java.util.List;

public interface VehicleView {
    void setClimateFlags(int icon);

    void updateWeather(int label, float value, String unit);

    void showMessage(@StringRes int title, @StringRes int subtitle);

    void updateVehicleStats(int label, int subtitle, float level);

    void setSecurityStatus(int itemId, int colorId, boolean enable);

    /**
     * Unlike setSecurityStatus, this takes separate active and visible flags for the item.
     */
    void applySecurityStatus(int itemId, int colorId, boolean active, boolean visible);

    void setSecurityActive(int itemId, boolean visible);

    void onLocationUpdated(Location location);

    void updateChargeStatus(ElectricVehicle electricVehicle, EngineType type, int color);

    void setBeepAndFlashVisibility(TripsView.VisibilityMode visibilityMode);

    void onWakeupStatusChanged(RemoteWakeupStatus.ServiceState serviceState);

    void removeClimateState(VehicleStatusPresenter.VehicleStatusEvent event);

    void putClimateState(VehicleStatusPresenter.VehicleStatusEvent event, Object data);

    void setStartingState(String title);

    void setLocationName(String subtitle);

    void showStatusMessage(String statusText);

    void setStreetName(String text);

    void setAlerts(List<IAlert> alerts);

    void onLocationStale(Location location);

    void setMapVisible(boolean loading);

    void showUpdatingOverlay();

    void hideUpdatingOverlay();

    void startBeepAndFlash();

    void stopBeepAndFlash();

    void showWeatherUnavailable();

    void showWeatherLoading();

    void openMainPanel();
}
