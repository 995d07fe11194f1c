package com.cyvovel.tf2.events;

import com.storage.db.DatabaseException;
import com.storage.db.DatabaseHelper;
import android.content.Context;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.DepartureTimers;
import com.prireto.jaguar.app.models.VehicleStatus;
import com.prireto.jaguar.app.models.ev.ElectricVehicle;
import com.cyvovel.service.VehicleDataCache;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Wraps a charge status code and maps it to title, message and action code for notifications.
 */
public class ChargeNotification {

    private String status;

    public ChargeNotification(String status) {
        this.status = status;
    }

    /**
     * Returns an instance of {@link ChargeNotification} or null if the value isn't recognised.
     */
    public static ChargeNotification fromStatus(String status) {
        switch (status) {
            case ChargeStatusCode.CHARGE_FAULT:
            case ChargeStatusCode.CHARGE_INCOMPLETE:
            case ChargeStatusCode.CHARGE_COMPLETE:
            case ChargeStatusCode.CHARGE_INTERRUPTED:
            case ChargeStatusCode.BULK_CHARGE_COMPLETE:
            case ChargeStatusCode.CANNOT_REACH_MAX_SOC:
            case ChargeStatusCode.CANNOT_REACH_FULL_CHARGE:
                return new ChargeNotification(status);
        }
        return null;
    }

    /**
     * Only the two completion codes count as non-recoverable; every other known code is
     * recoverable, and an unknown one is not.
     */
    public boolean isRecoverable() {
        switch (status) {
            case ChargeStatusCode.CHARGE_FAULT:
            case ChargeStatusCode.CHARGE_INCOMPLETE:
            case ChargeStatusCode.CHARGE_INTERRUPTED:
            case ChargeStatusCode.CANNOT_REACH_MAX_SOC:
            case ChargeStatusCode.CANNOT_REACH_FULL_CHARGE:
                return true;

            case ChargeStatusCode.CHARGE_COMPLETE:
            case ChargeStatusCode.BULK_CHARGE_COMPLETE:
            default:
                return false;
        }
    }

    /**
     * Returns the title for this notification, matching the message and mode
     *
     * @param context a valid instance of {@link Context}
     * @param inApp   whether this method is being called for In App action display
     * @return the title text, or null if the status is not recognised
     */
    public String getTitle(Context context, boolean inApp) {
        // Outside the app the title is always the app name, whatever the status.
        if (!inApp) {
            return context.getString(R.string.app_name);
        }

        switch (status) {
            case ChargeStatusCode.CHARGE_FAULT:
                return context.getString(R.string.ev_charge_fault_title);
            case ChargeStatusCode.CHARGE_INCOMPLETE:
                return context.getString(R.string.ev_charge_incomplete_title);
            case ChargeStatusCode.CHARGE_COMPLETE:
                return context.getString(R.string.ev_charge_complete_title);
            case ChargeStatusCode.CHARGE_INTERRUPTED:
                return context.getString(R.string.ev_charge_interrupted_title);
            case ChargeStatusCode.BULK_CHARGE_COMPLETE:
                return context.getString(R.string.ev_bulk_charge_complete_title);
            case ChargeStatusCode.CANNOT_REACH_MAX_SOC:
            case ChargeStatusCode.CANNOT_REACH_FULL_CHARGE:
                return context.getString(R.string.ev_error_title_please_note);
        }

        return null;
    }

    /**
     * Returns the message for this notification based on the app mode
     *
     * @param context a valid instance of {@link Context}
     * @param inApp   whether this method is being called for In App action display
     * @return the message text, or null if the status is not recognised
     */
    public String getMessage(Context context, boolean inApp) {
        switch (status) {
            case ChargeStatusCode.CHARGE_FAULT:
                return context.getString(R.string.ev_charge_fault);
            case ChargeStatusCode.CHARGE_INCOMPLETE:
                return context.getString(R.string.ev_charge_incomplete);
            case ChargeStatusCode.CHARGE_COMPLETE:
                return context.getString(R.string.ev_charge_complete);
            case ChargeStatusCode.CHARGE_INTERRUPTED:
                return context.getString(R.string.ev_charge_interrupted);
            case ChargeStatusCode.BULK_CHARGE_COMPLETE:
                if (inApp) {
                    // Falls back to the generic message when the max SOC is unavailable.
                    String percent = getMaxSocPercent(context);
                    if (percent != null) {
                        String percentString = percent + "%";
                        return context.getString(R.string.ev_bulk_charge_complete_in_app_message, percentString);
                    }
                }
                return context.getString(R.string.ev_bulk_charge_complete);
            case ChargeStatusCode.CANNOT_REACH_MAX_SOC:
                // The in-app text needs both the percent and the departure time; if either is
                // missing the generic message is used.
                if (inApp) {
                    String percent = getMaxSocPercent(context);
                    String time = getNextDepartureTime(context);
                    if (percent != null && time != null) {
                        String percentString = percent + "%";
                        return context.getString(R.string.ev_cannot_reach_max_soc_in_app_message, percentString, time);
                    }
                }
                return context.getString(R.string.ev_cannot_reach_max_soc);
            case ChargeStatusCode.CANNOT_REACH_FULL_CHARGE:
                // Without a next departure time the generic message is used.
                if (inApp) {
                    String time = getNextDepartureTime(context);
                    if (time != null) {
                        return context.getString(R.string.ev_cannot_reach_full_charge_in_app_message, time);
                    }
                }
                return context.getString(R.string.ev_cannot_reach_full_charge);
        }

        return null;
    }

    /**
     * @return returns the action code for this notification or null if the status is not recognised
     */
    public String getActionCode() {
        // Fault and interrupted share one action code, as do the two "cannot reach" codes and the
        // two completion codes.
        switch (status) {
            case ChargeStatusCode.CHARGE_INCOMPLETE:
                return "EV_VEHICLE_CHARGE_STOP_UNEXPECTEDLY";
            case ChargeStatusCode.CHARGE_FAULT:
            case ChargeStatusCode.CHARGE_INTERRUPTED:
                return "EV_VEHICLE_CHARGING_PLUG_REMOVED";
            case ChargeStatusCode.CANNOT_REACH_MAX_SOC:
            case ChargeStatusCode.CANNOT_REACH_FULL_CHARGE:
                return "EV_VEHICLE_BATTERY_CANNOT_REACH_USER_DEFINED_CHARGE_LEVEL";
            case ChargeStatusCode.CHARGE_COMPLETE:
            case ChargeStatusCode.BULK_CHARGE_COMPLETE:
                return "EV_VEHICLE_BATTERY_FULLY_CHARGED";
        }

        return null;
    }

    /**
     * @param context a valid instance of {@link Context}
     * @return the max SOC percent value as {@link String} or null if not found
     */
    private String getMaxSocPercent(Context context) {
        // Returns null when no vehicle status is cached.
        VehicleStatus vehicleStatus = VehicleDataCache.getInstance().getVehicleStatus(context);
        if (vehicleStatus != null) {
            ElectricVehicle electricVehicle = new ElectricVehicle(vehicleStatus);
            return String.valueOf(electricVehicle.getMaxSOCValue().getValue());
        }
        return null;
    }

    /**
     * @param context a valid instance of {@link Context}
     * @return the next departure time string in the format HH:mm or null if not found
     */
    private String getNextDepartureTime(Context context) {
        DepartureTimers timers = null;
        try {
            // A database failure is logged and treated the same as having no timers stored.
            timers = (DepartureTimers) DatabaseHelper.create(context, DepartureTimers.class).first();
        } catch (DatabaseException e) {
            e.printStackTrace();
        }
        if (timers != null) {
            Calendar time = timers.getNextTime();
            if (time != null) {
                // Locale.US keeps digits in ASCII, so 07:05 is formatted as "07:05" under any
                // device locale.
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
                return formatter.format(time.getTime());
            }
        }
        return null;
    }

    /**
     * Source-only grouping of the accepted status strings; every switch above must list the same
     * values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ChargeStatusCode {
        String CHARGE_FAULT = "EV_CHARGE_FAULT";
        String CHARGE_INCOMPLETE = "EV_CHARGE_INCOMPLETE";
        String CHARGE_COMPLETE = "EV_CHARGE_COMPLETE";
        String CHARGE_INTERRUPTED = "EV_CHARGE_INTERRUPTED";
        String BULK_CHARGE_COMPLETE = "EV_BULK_CHARGE_COMPLETE";
        String CANNOT_REACH_MAX_SOC = "EV_CANNOT_REACH_MAX_SOC";
        String CANNOT_REACH_FULL_CHARGE = "EV_CANNOT_REACH_FULL_CHARGE";
    }
}
