/*
 * Turns an ElectricVehicle's charge method and charge state into display resources: a short label,
 * a longer label, a tinted icon and a resolved color. The constructor uses the charge method to
 * pick which state to apply, and fills the resource fields once. The getters then return those
 * fields. getDescription and isAnimating read the vehicle's live charge state instead.
 * onWaitingUntilStart and onWaitingUntilStop overwrite the longer label, and isPaused and
 * isCharging compare against that label, so after either call both checks return false.
 */
package com.prireto.jaguar.app.models.ev;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.graphics.drawable.DrawableCompat;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.DepartureTimers;
import com.prireto.jaguar.util.DateUtils2;

public class ElectricVehicleInfo {

    /**
     * Kept after construction for getDescription, isAnimating and getChargeButton, which read the
     * vehicle's live values.
     */
    private final ElectricVehicle electricVehicle;
    /**
     * Short label; it differs from fullyStringRes only in the CHARGING state.
     */
    @StringRes
    private int stringRes;
    /**
     * Longer label; the only field the onWaiting methods change, and the one isPaused and
     * isCharging test.
     */
    @StringRes
    private int fullyStringRes;
    /**
     * Set to ic_charge_yes first in applyChargeState; only the FAULT, PAUSED, NOTCONNECTED,
     * WAITINGTOCHARGE, INITIALIZATION and UNKNOWN states switch it to ic_charge_no.
     */
    @DrawableRes
    private int iconRes;
    /**
     * A resolved color int, not a resource id; it is also used to tint the icon.
     */
    @ColorInt
    private int color;

    @ColorInt
    public int getColor() {
        return color;
    }

    @StringRes
    public int getStringRes() {
        return stringRes;
    }

    @StringRes
    public int getFullyStringRes() {
        return fullyStringRes;
    }

    /**
     * Tints the loaded drawable in SRC_IN mode, so its opaque pixels take the state color, e.g.
     * red for FAULT.
     */
    @NonNull
    public Drawable getIcon(@NonNull Context context) {
        Drawable drawable = context.getResources().getDrawable(iconRes);
        DrawableCompat.setTint(drawable, color);
        DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    /**
     * chargeMethod must be non-null, since a switch on a null String throws NullPointerException.
     * DEFAULT and WIRED apply the vehicle's reported state. NOTCONNECTED and UNKNOWN force the
     * state of the same name whatever the vehicle reports, e.g. method NOTCONNECTED with state
     * CHARGING gives the not-connected label. Any other method leaves every resource field at
     * zero.
     */
    ElectricVehicleInfo(@NonNull Context context, ElectricVehicle electricVehicle) {
        this.electricVehicle = electricVehicle;
        final String chargeMethod = electricVehicle.getChargeMethod();
        switch (chargeMethod) {
            case "DEFAULT":
            case "WIRED":
                applyChargeState(context, electricVehicle.getChargeState());
                break;
            case "NOTCONNECTED":
                applyChargeState(context, "NOTCONNECTED");
                break;
            case "UNKNOWN":
                applyChargeState(context, "UNKNOWN");
                break;
        }
    }

    /**
     * chargeState must be non-null. A state with no case still gets ic_charge_yes, but the string
     * and color fields stay as they were, which is zero when called from the constructor.
     */
    private void applyChargeState(@NonNull Context context, String chargeState) {
        Resources resources = context.getResources();
        iconRes = R.drawable.ic_charge_yes;
        switch (chargeState) {
            case "FULLYCHARGED":
                stringRes = R.string.ev_charge_label_text_fully_charged;
                fullyStringRes = R.string.ev_charge_label_text_fully_charged;
                color = resources.getColor(R.color.ev_color_green);
                break;
            case "FAULT":
                stringRes = R.string.ev_charge_label_text_fault;
                fullyStringRes = R.string.ev_charge_label_text_fault;
                color = resources.getColor(R.color.ev_color_red);
                iconRes = R.drawable.ic_charge_no;
                break;
            case "PAUSED":
                stringRes = R.string.ev_charge_label_text_paused;
                fullyStringRes = R.string.ev_charge_label_text_paused;
                color = resources.getColor(R.color.ev_color_white);
                iconRes = R.drawable.ic_charge_no;
                break;
            case "CHARGING":
                // The only state where the two labels differ; fullyStringRes gets the charging
                // text that isCharging matches.
                stringRes = R.string.ev_charge_label_text_charging_vehicle_status;
                fullyStringRes = R.string.ev_charge_label_text_charging;
                color = resources.getColor(R.color.ev_color_green);
                break;
            case "BULKCHARGED":
                stringRes = R.string.ev_charge_label_text_bulk_charged;
                fullyStringRes = R.string.ev_charge_label_text_bulk_charged;
                color = resources.getColor(R.color.ev_color_green);
                break;
            case "NOTCONNECTED":
                stringRes = R.string.ev_charge_label_text_not_connected;
                fullyStringRes = R.string.ev_charge_label_text_not_connected;
                color = resources.getColor(R.color.ev_color_white);
                iconRes = R.drawable.ic_charge_no;
                break;
            case "WAITINGTOCHARGE":
                stringRes = R.string.ev_charge_label_text_waiting_to_charge;
                fullyStringRes = R.string.ev_charge_label_text_waiting_to_charge;
                iconRes = R.drawable.ic_charge_no;
                color = resources.getColor(R.color.ev_color_blue);
                break;
            case "INITIALIZATION":
                stringRes = R.string.ev_charge_label_text_initialization;
                fullyStringRes = R.string.ev_charge_label_text_initialization;
                color = resources.getColor(R.color.ev_color_white);
                iconRes = R.drawable.ic_charge_no;
                break;
            case "UNKNOWN":
                stringRes = R.string.ev_charge_label_text_unknown;
                fullyStringRes = R.string.ev_charge_label_text_unknown;
                color = resources.getColor(R.color.ev_color_white);
                iconRes = R.drawable.ic_charge_no;
                break;
        }
    }

    public ChargeButton getChargeButton(boolean upgradeAvailable) {
        return ChargeButton.create(electricVehicle, upgradeAvailable);
    }

    @Nullable
    public String getDescription(Context context) {
        String result = null;
        Resources resources = context.getResources();

        // Uses the live charge state, not the one the constructor applied, so method NOTCONNECTED
        // with state CHARGING still yields a duration.
        switch (electricVehicle.getChargeState()) {
            case "CHARGING":
                // Splits the remaining minutes: 135 gives hours 2 and minutes 15, which uses the
                // long format; 45 gives hours 0 and the short format; 0 leaves the result null.
                int hours = electricVehicle.getMinToFullyCharged() / 60;
                int minutes = electricVehicle.getMinToFullyCharged() - hours * 60;
                if (hours > 0) {
                    result = resources.getString(R.string.journey_duration_long, hours, minutes);
                } else if (minutes > 0) {
                    result = resources.getString(R.string.journey_duration_short, minutes);
                }
                break;
            case "WAITINGTOCHARGE":
                // Shows only the next departure timer for this vehicle's VIN; if there is none,
                // the result stays null.
                final DepartureTimers.DepartureTimer nextStoryDepartureTimerForVin = DateUtils2
                        .nextDepartureTimerForVin(context, electricVehicle.getVin());
                if (nextStoryDepartureTimerForVin != null) {
                    result = nextStoryDepartureTimerForVin.toDisplay(context);
                }
                break;
        }

        return result;
    }

    public boolean isAnimating() {
        // INITIALIZATION also animates, although applyChargeState gives it the ic_charge_no icon.
        switch (electricVehicle.getChargeState()) {
            case "CHARGING":
            case "INITIALIZATION":
                return true;
        }

        return false;
    }

    /**
     * Changes only fullyStringRes; stringRes, icon and color keep the values for the charge state.
     */
    public void onWaitingUntilStart() {
        fullyStringRes = R.string.ev_charge_label_text_starting;
    }

    public void onWaitingUntilStop() {
        fullyStringRes = R.string.ev_charge_label_text_stopping;
    }

    public boolean isPaused() {
        return fullyStringRes == R.string.ev_charge_label_text_paused;
    }

    public boolean isCharging() {
        return fullyStringRes == R.string.ev_charge_label_text_charging;
    }
}
