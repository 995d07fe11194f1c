/*
 * Chooses the set of string resources that describes a service result, based on its parameter key.
 * Most keys get a new holder built around the parameter value; the priority key and all unlisted
 * keys reuse one of two static instances that are created without any value.
 */
package com.prireto.jaguar.app.models.service;

import android.support.annotation.NonNull;

import com.prireto.jaguar.app.models.ServiceParameterKey;
import com.prireto.jaguar.app.models.service.res.ChargeModeChoiceResourceHolder;
import com.prireto.jaguar.app.models.service.res.ChargeNowResourceHolder;
import com.prireto.jaguar.app.models.service.res.DefaultResourceHolder;
import com.prireto.jaguar.app.models.service.res.DepartureTimerSettingsResourceHolder;
import com.prireto.jaguar.app.models.service.res.MaxSocResourceHolder;
import com.prireto.jaguar.app.models.service.res.PrioritySettingsResourceHolder;
import com.prireto.jaguar.app.models.service.res.TariffSettingsResourceHolder;

public class ServiceResourceHolder {

    /**
     * Created once and returned for every PRIORITY_SETTING lookup, so it never receives the
     * parameter value.
     */
    private static final IServiceResourceHolder prioritySettingsHolder = new PrioritySettingsResourceHolder();

    /**
     * Shared result for every key that getResources does not list.
     */
    private static final IServiceResourceHolder defaultHolder = new DefaultResourceHolder();

    /**
     * The key must be non-null, since a switch on a null enum throws NullPointerException; the
     * result is never null because every branch assigns ret.
     */
    @NonNull
    public static IServiceResourceHolder getResources(@NonNull final ServiceParameterKey key, String param) {
        final IServiceResourceHolder ret;

        switch (key) {
            case CHARGE_NOW_SETTING:
                ret = new ChargeNowResourceHolder(param);
                break;
            case CHARGING_MODE_CHOICE:
                ret = new ChargeModeChoiceResourceHolder(param);
                break;
            case DEPARTURETIMER_SETTINGS:
                ret = new DepartureTimerSettingsResourceHolder(param);
                break;
            case TARIFF_SETTINGS:
                ret = new TariffSettingsResourceHolder(param);
                break;
            case PRIORITY_SETTING:
                ret = prioritySettingsHolder;
                break;
            // Both max-SOC keys map to the same holder type, e.g. SET_ONE_OFF_MAX_SOC with value p
            // yields new MaxSocResourceHolder(p).
            case SET_ONE_OFF_MAX_SOC:
            case SET_PERMANENT_MAX_SOC:
                ret = new MaxSocResourceHolder(param);
                break;
            default:
                ret = defaultHolder;
                break;
        }

        return ret;
    }
}
