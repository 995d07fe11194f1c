/*
 * A source-retained annotation that holds the two method strings used to set the max SOC.
 */
package com.prireto.jaguar.app.models.ev;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MaxSOCMethod {
    String SET_PERMANENT_MAX_SOC = "SET_PERMANENT_MAX_SOC";
    String SET_ONE_OFF_MAX_SOC = "SET_ONE_OFF_MAX_SOC";
}
