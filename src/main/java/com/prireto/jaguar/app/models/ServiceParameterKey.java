/*
 * Enumerates service parameter keys, with UNKNOWN as the first constant at ordinal zero.
 */
package com.prireto.jaguar.app.models;

public enum ServiceParameterKey {
    UNKNOWN,
    PRECONDITIONING,
    PRIORITY_SETTING,
    CHARGE_NOW_SETTING,
    CHARGING_MODE_CHOICE,
    TARIFF_SETTINGS,
    DEPARTURETIMER_SETTINGS,
    SET_ONE_OFF_MAX_SOC,
    SET_PERMANENT_MAX_SOC,
    FUEL_FIRED_HEATER_SETTING
}
