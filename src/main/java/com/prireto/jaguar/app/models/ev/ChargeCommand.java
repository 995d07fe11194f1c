/*
 * String constants for a charge command. A source-only StringDef lets lint flag other strings, but
 * nothing at runtime rejects other values.
 */
package com.prireto.jaguar.app.models.ev;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@StringDef({ChargeCommand.DEFAULT, ChargeCommand.FORCE_OFF, ChargeCommand.FORCE_ON, ChargeCommand.NONE, ChargeCommand.UNKNOWN})
@Retention(RetentionPolicy.SOURCE)
public @interface ChargeCommand {
    String DEFAULT = "DEFAULT";

    String FORCE_ON = "FORCE_ON";
    String FORCE_OFF = "FORCE_OFF";

    String UNKNOWN = "UNKNOWN";
    String NONE = "";
}
