/*
 * Builds a text summary of the cached vehicle's engine, climate and preconditioning state and
 * hands it to the view the subclass supplies. Service binding comes from ServiceBinder.
 */
package com.cyvovel.tf2.climate;

import android.content.Context;

import com.prireto.jaguar.app.models.VehicleStatus;
import com.cyvovel.service.VehicleDataCache;
import com.cyvovel.tf2.presenter.seatfold.view.VehicleScreen;
import com.cyvovel.tf2.service.ServiceBinder;

import java.text.SimpleDateFormat;

/**
 * Shows the engine and climate status of the vehicle
 * outside production builds
 */
public abstract class EngineStatusPresenter extends ServiceBinder {

    private SimpleDateFormat dateFormat;

    public EngineStatusPresenter(Context context) {
        super(context);
    }

    /**
     * Uses the binder's api-only constructor, so no poller or refresher is bound.
     */
    public EngineStatusPresenter(Context context, boolean console) {
        super(context, console);
    }

    protected abstract VehicleScreen getStatusView();



    /**
     * Empty hooks that subclasses can override.
     */
    public void onTimerTick() {
    }
    public void onEngineStopped() {
    }

    /**
     * Reads every value from VehicleDataCache rather than from the bound services. Missing
     * runtimes show as "0", while other missing values are printed as "null" by String.format.
     */
    public void showVehicleStatus() {
        if (!"PRODUnsigned".equals("PROD")) {
            if (dateFormat == null) {
                // Created once on first use and reused; the pattern gives month/day/year with a
                // 12-hour clock and an AM/PM marker.
                dateFormat = new SimpleDateFormat("MM/dd/yyyy, hh:mm aaa");
            }
            String message;
            VehicleStatus status = VehicleDataCache.getInstance().getVehicleStatus(getAppContext());
            if (status != null) {
                String vehicleState = status.getStateValue("VEHICLE_STATE_TYPE");
                String climateState = status.getStateValue("EV_BATTERY_PRECONDITIONING_STATUS");
                String hvacState = status.getStateValue("CLIMATE_STATUS_OPERATING_STATUS");
                String ffhState = status.getStateValue("EV_BATTERY_PRECONDITIONING_STATUS");
                String climateModeState = status.getStateValue("EV_PRECONDITIONING_MODE");
                String evRunTime = status.getStateValue("EV_PRECONDITION_REMAINING_RUNTIME_MINUTES");
                String evRunTimeState = evRunTime == null ? "0" : evRunTime;
                String resRunTime = status.getStateValue("CLIMATE_STATUS_REMAINING_RUNTIME");
                String resRunTimeState = resRunTime == null ? "0" : resRunTime;
                String ffhRunTime = status.getStateValue("CLIMATE_STATUS_FFH_REMAINING_RUNTIME");
                String ffhRunTimeState = ffhRunTime == null ? "0" : ffhRunTime;
                message = String.format("Engine Status: \"%s\"\nHVAC Status: \"%s\"\nFFH Status: \"%s\"\nBattery Status: \"%s\"\nClimate Mode: \"%s\"\nEV Remaining Runtime: \"%s min\"\nRES Remaining Runtime: \"%s min\"\nFFH Remaining Runtime: \"%s min\"\n\nLast Updated: %s",
                        vehicleState, hvacState, ffhState, climateState, climateModeState, evRunTimeState, resRunTimeState, ffhRunTimeState, dateFormat.format(status.getLastUpdated()));
            } else {
                message = "Vehicle data is not available";
            }
            // The title is shown whether or not status data was found.
            getStatusView().showResult("EV Preconditioning Status", message);
        }
    }

    public void onEngineStarted() {
    }
}
