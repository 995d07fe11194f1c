/*
 * Timed charging mode values. ElectricVehicle.toChargingModeChoice keeps ACTIVE or NOT_ACTIVE and
 * turns null or any other text into UNKNOWN.
 */
package com.prireto.jaguar.app.models.ev;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@StringDef({ChargingModeChoice.ACTIVE, ChargingModeChoice.NOT_ACTIVE, ChargingModeChoice.UNKNOWN})
@Retention(RetentionPolicy.SOURCE)
public @interface ChargingModeChoice {
    String ACTIVE = "TIMEDCHARGINGACTIVE";
    String NOT_ACTIVE = "TIMEDCHARGINGNOTACTIVE";
    String UNKNOWN = "UNKNOWN";
}
