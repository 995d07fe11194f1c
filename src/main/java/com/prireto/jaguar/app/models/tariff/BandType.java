/*
 * Source-retained annotation whose string constants name a tariff zone's price band and are
 * compared with equals.
 */
package com.prireto.jaguar.app.models.tariff;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface BandType {
    String PEAK = "PEAK";
    String OFFPEAK = "OFFPEAK";
    String MIDPEAK = "MIDPEAK";
}
