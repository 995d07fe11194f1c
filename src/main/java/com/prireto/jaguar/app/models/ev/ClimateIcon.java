/*
 * Climate icon bit flags that can be combined with bitwise OR, which flag = true in the IntDef
 * lets lint accept.
 */
package com.prireto.jaguar.app.models.ev;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef(flag = true,
        value = {
                ClimateIcon.ENGINE_RUNNING,
                ClimateIcon.CLIMATE_RUNNING,
                ClimateIcon.BATTERY_COOLING,
                ClimateIcon.HEATER_RUNNING,
                ClimateIcon.ENGINE_WARMING,
                ClimateIcon.NONE
        })
@Retention(RetentionPolicy.SOURCE)
public @interface ClimateIcon {
    // Each constant is a distinct single bit. For example, ENGINE_RUNNING | HEATER_RUNNING is 2 |
    // 16 = 18, and (value & HEATER_RUNNING) != 0 tests for one flag. NONE is the empty set.
    int NONE = 0;
    int ENGINE_RUNNING = 1 << 1;
    int CLIMATE_RUNNING = 1;
    int BATTERY_COOLING = 1 << 2;
    int ENGINE_WARMING = 1 << 3;
    int HEATER_RUNNING = 1 << 4;
}
