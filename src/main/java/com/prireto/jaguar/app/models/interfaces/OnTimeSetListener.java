/*
 * Callback for a chosen hour and minute tagged with a timer constant, with a helper that maps any
 * string onto one of those constants.
 */
package com.prireto.jaguar.app.models.interfaces;

import android.support.annotation.Nullable;
import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface OnTimeSetListener {

    String START_TIMER = "START_TIMER";
    String STOP_TIMER = "STOP_TIMER";

    String UNKNOWN = "";

    boolean onTimeSet(int hourOfDay, int minute, @Timer String timer);

    @StringDef
    @Retention(RetentionPolicy.SOURCE)
    @interface Timer {
    }

    class Wrapper {

        /**
         * Returns UNKNOWN for null or any unrecognised string, so callers always get one of the
         * three constants.
         */
        @Timer
        public static String toTimer(@Nullable String string) {
            if (string == null) {
                return UNKNOWN;
            }

            // Matching uses String.equals, so case must match: "start_timer" gives UNKNOWN.
            switch (string) {
                case START_TIMER:
                    return START_TIMER;
                case STOP_TIMER:
                    return STOP_TIMER;
                default:
                    return UNKNOWN;
            }
        }
    }
}
