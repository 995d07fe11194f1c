/*
 * Source-only StringDef for the maximum state of charge setting choice. It only guides lint and
 * does not restrict values at runtime.
 */
package com.prireto.jaguar.app.models.ev;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@StringDef({ChargeSettingsMaxSOC.CLEAR, ChargeSettingsMaxSOC.MAX_SOC, ChargeSettingsMaxSOC.NO_CHANGE})
@Retention(RetentionPolicy.SOURCE)
public @interface ChargeSettingsMaxSOC {

    String CLEAR = "CLEAR";
    String MAX_SOC = "MAXSOC";
    String NO_CHANGE = "NOCHANGE";
}
