/*
 * Names the nine charge states that ElectricVehicle.normalizeChargeState keeps unchanged. Any
 * other or missing status becomes UNKNOWN there. ChargeButton.create groups these same values to
 * choose the button.
 */
package com.prireto.jaguar.app.models.ev;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@StringDef({
        ChargeState.BULK_CHARGED,
        ChargeState.CHARGING,
        ChargeState.FAULT,
        ChargeState.FULLY_CHARGED,
        ChargeState.INITIALIZATION,
        ChargeState.NOT_CONNECTED,
        ChargeState.PAUSED,
        ChargeState.UNKNOWN,
        ChargeState.WAITING_TO_CHARGE
})
@Retention(RetentionPolicy.SOURCE)
public @interface ChargeState {
    // The stored texts join words without underscores, as in "WAITINGTOCHARGE", so a status source
    // must send exactly that form to match.
    String BULK_CHARGED = "BULKCHARGED";
    String CHARGING = "CHARGING";
    String FAULT = "FAULT";
    String FULLY_CHARGED = "FULLYCHARGED";
    String INITIALIZATION = "INITIALIZATION";

    String NOT_CONNECTED = "NOTCONNECTED";
    String PAUSED = "PAUSED";
    String UNKNOWN = "UNKNOWN";
    String WAITING_TO_CHARGE = "WAITINGTOCHARGE";
}
