package com.prireto.jaguar.app.models.ev;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * An {@link IntDef} for fab remote charging button  state
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({ChargeButtonState.VISIBLE_AND_ACTIVE, ChargeButtonState.GONE, ChargeButtonState.VISIBLE_AND_INACTIVE, ChargeButtonState.VISIBLE_AND_DISABLED})
public @interface ChargeButtonState {
    /**
     * visible and prominent
     */
    int VISIBLE_AND_ACTIVE = 0;
    /**
     * gone
     */
    int GONE = 1;
    /**
     * visible but suppressed
     */
    int VISIBLE_AND_INACTIVE = 2;
    /**
     * visible but disabled
     */
    int VISIBLE_AND_DISABLED = 3;
}
