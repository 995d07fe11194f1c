/*
 * Names the charging method values that ElectricVehicle keeps as they are when it reads a vehicle
 * status. Any other text becomes DEFAULT there.
 */
package com.prireto.jaguar.app.models.ev;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@StringDef({ChargeMethod.DEFAULT, ChargeMethod.NOT_CONNECTED, ChargeMethod.WIRED, ChargeMethod.UNKNOWN})
@Retention(RetentionPolicy.SOURCE)
public @interface ChargeMethod {

    class Wrapper {
        /**
         * Returns false for null. The match is exact and case-sensitive, so "wired" also gives
         * false.
         */
        boolean isWired(String format) {
            return format == null ? false : ChargeMethod.WIRED.equals(format);
        }
    }

    String DEFAULT = "DEFAULT";
    String NOT_CONNECTED = "NOTCONNECTED";
    String UNKNOWN = "UNKNOWN";
    String WIRED = "WIRED";
}
