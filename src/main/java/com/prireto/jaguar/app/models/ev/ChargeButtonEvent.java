/*
 * Lists the events a charge button can carry. The annotation has source retention, so it only
 * guides lint checks on int arguments, and at runtime the constants are plain ints.
 */
package com.prireto.jaguar.app.models.ev;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * An {@link IntDef} for remote charging fab
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({ChargeButtonEvent.START_CHARGE, ChargeButtonEvent.STOP_CHARGE, ChargeButtonEvent.STARTING, ChargeButtonEvent.STOPPING, ChargeButtonEvent.NONE})
public @interface ChargeButtonEvent {
    int START_CHARGE = 0;
    int STOP_CHARGE = 1;
    int STARTING = 2;
    int STOPPING = 3;
    int NONE = 4;
}
