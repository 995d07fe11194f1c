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

/**
 * Vehicle status screen; item methods take resource ids and colour ids and the view resolves them.
 */
public interface VehicleView {
    void showIcon(int icon);

    void showValue(int label, float value, String unit);

    void showLabels(@StringRes int title, @StringRes int subtitle);

    void showLevel(int label, int subtitle, float level);

    void setItemEnabled(int itemId, int colorId, boolean enable);

    void setItemState(int itemId, int colorId, boolean active, boolean visible);

    void setItemVisible(int itemId, boolean visible);

    void showLocation(Location location);

    void showElectricVehicle(ElectricVehicle electricVehicle, EngineType type, int color);

    void showVisibilityMode(TripsView.VisibilityMode visibilityMode);

    void showServiceState(RemoteWakeupStatus.ServiceState serviceState);

    /**
     * Second overload passes event-specific data, typed as Object, that the receiver must cast.
     */
    void showEvent(VehicleStatusPresenter.VehicleStatusEvent event);

    void showEvent(VehicleStatusPresenter.VehicleStatusEvent event, Object data);

    void showTitle(String title);

    void showSubtitle(String subtitle);

    void showStatusText(String statusText);

    void showError(String text);

    void showAlerts(List<IAlert> alerts);

    void showWeather(Location location);

    /**
     * setLoading and the show/hide loading pair drive the same indicator in two ways.
     */
    void setLoading(boolean loading);

    void showLoading();

    void hideLoading();

    void showPrompt();

    void hidePrompt();

    void showOfflineState();

    void hideOfflineState();

    void showEcc();
}
