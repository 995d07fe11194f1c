/*
 * Source-retained annotation that only holds five tariff zone name strings, each equal to its own
 * constant name.
 */
package com.prireto.jaguar.app.models.tariff;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ZoneName {
    String TARIFF_ZONE_A = "TARIFF_ZONE_A";
    String TARIFF_ZONE_B = "TARIFF_ZONE_B";
    String TARIFF_ZONE_C = "TARIFF_ZONE_C";
    String TARIFF_ZONE_D = "TARIFF_ZONE_D";
    String TARIFF_ZONE_E = "TARIFF_ZONE_E";
}
