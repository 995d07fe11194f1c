package com.prireto.jaguar.app.views.contracts;

import com.prireto.jaguar.app.adapters.ChargeElementAdapter;
import com.prireto.jaguar.app.models.ev.ChargeButton;
import com.prireto.jaguar.app.models.ev.ElectricVehicleInfo;
import com.prireto.jaguar.app.models.ev.MaxSocValue;
import com.cyvovel.tf2.app.view.DataUpdateListener;
import com.cyvovel.tf2.app.notify.NotificationListener;

/**
 * Defines a view showing the charging details of an electric vehicle.
 */
public interface ElectricVehicleView extends BaseView, DataUpdateListener, NotificationListener {

    /** Shows basic electric vehicle information. */
    void showVehicleInfo(ElectricVehicleInfo ev);

    /** Shows the charge setting from the supplied builder. */
    void showChargeSetting(ChargeElementAdapter.ChargeElementBuilder builder);

    /** Sets the loading state of the view. */
    void setLoading(boolean active);

    /** Animates the panel to the supplied height. */
    void animatePanel(int startHeight);

    /** Shows a title. */
    void showTitle2(String title);

    /** Shows the start and end charging time. */
    void showChargeTime(String startTime, String endTime);

    /** Sets whether charging is enabled. */
    void setChargingEnabled(boolean enabled);

    /** Sets whether the vehicle is plugged in. */
    void setPluggedIn(boolean pluggedIn);

    /** Sets the charge button information. */
    void setChargeButton(ChargeButton chargeButton);

    /** Sets the maximum StateOfCharge value. */
    void setMaxSoc(MaxSocValue maxSoc, boolean enabled);

    /** Shows the charge status. */
    void showStatus(String status);

    /** Shows a panel with two messages. */
    void postErrorPanel(String firstMessage, String secondMessage);
}
