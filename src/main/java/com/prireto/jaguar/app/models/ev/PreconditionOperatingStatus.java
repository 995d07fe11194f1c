/*
 * A source-retained annotation whose constants are the precondition operating status strings. Its
 * nested Wrapper holds static helpers that classify a status string. isRunning, isStopped,
 * requiresEngine and isBatteryLevelTooLow group statuses into sets. getTitle maps a status to a
 * label resource. toStatus normalizes an unrecognized value to UNKNOWN. None of them keep state,
 * so they can be called in any order.
 */
package com.prireto.jaguar.app.models.ev;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.jaguar.incontrolremote.ch.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PreconditionOperatingStatus {
    String OFF = "OFF";
    String CONTACTING = "CONTACTING";
    /**
     * The constant name has an underscore but the value does not; matching is done on the value
     * "STARTUP".
     */
    String START_UP = "STARTUP";
    String ENGINE_HEAT = "ENGINEHEAT";
    String PRE_CLIM_COOL = "PRECLIMCOOL";
    String PRE_CLIM_HEAT = "PRECLIMHEAT";
    String PRE_CLIM_VENT = "PRECLIMVENT";
    String PRE_CLIM = "PRECLIM";
    String PRE_CLIM_BATTERY_COOLING = "PRECLIMBATTERYCOOLING";
    String PRE_CLIM_VENT_AND_BATTERY_COOLING = "PRECLIMVENTANDBATTERYCOOLING";
    String PRE_CLIM_FINISHED = "PRECLIMFINISHED";
    String PRE_CLIM_WITH_ENGINE_RUNNING = "PRECLIMWITHENGINERUNNING";
    String PRE_CLIM_INHIBITED_HV_POWER = "PRECLIMINHIBITEDHVPOWER";
    String PRE_CLIM_INHIBITED_SYSTEM_FAULT = "PRECLIMINHIBITEDSYSTEMFAULT";
    String PRE_CLIM_FINISHED_PARTIAL_PRE_CON = "PRECLIMFINISHEDPARTIALPRECON";
    String PRE_CLIM_REQUIRES_ENGINE = "PRECLIMREQUIRESENGINE";
    String UNKNOWN = "UNKNOWN";
    String PRE_CLIM_GRACE_PERIOD = "PRECLIMGRACEPERIOD";
    /**
     * Unlike the other values, this one keeps its underscores, so it matches only "FFH_IS_ACTIVE"
     * exactly.
     */
    String FFH_IS_ACTIVE = "FFH_IS_ACTIVE";

    /**
     * Members of an interface-like annotation are implicitly public and static, so these helpers
     * can be called as PreconditionOperatingStatus.Wrapper.isRunning(...) without an instance.
     */
    class Wrapper {

        /**
         * Null returns false. The states STARTUP, CONTACTING, PRECLIMGRACEPERIOD, UNKNOWN and the
         * inhibited and requires-engine states count neither as running here nor as stopped in
         * isStopped.
         */
        public static boolean isRunning(String preconditionOperatingStatus) {
            if (preconditionOperatingStatus != null) {
                switch (preconditionOperatingStatus) {
                    case PreconditionOperatingStatus.PRE_CLIM_WITH_ENGINE_RUNNING:
                    case PreconditionOperatingStatus.PRE_CLIM:
                    case PreconditionOperatingStatus.PRE_CLIM_VENT:
                    case PreconditionOperatingStatus.PRE_CLIM_HEAT:
                    case PreconditionOperatingStatus.PRE_CLIM_COOL:
                    case PreconditionOperatingStatus.PRE_CLIM_VENT_AND_BATTERY_COOLING:
                    case PreconditionOperatingStatus.PRE_CLIM_BATTERY_COOLING:
                    case PreconditionOperatingStatus.ENGINE_HEAT:
                    case PreconditionOperatingStatus.FFH_IS_ACTIVE:
                        return true;
                }
            }
            return false;
        }
        /**
         * Null returns false; only OFF and the two finished states count as stopped.
         */
        public static boolean isStopped(String preconditionOperatingStatus) {
            if (preconditionOperatingStatus != null) {
                switch (preconditionOperatingStatus) {
                    case PreconditionOperatingStatus.OFF:
                    case PreconditionOperatingStatus.PRE_CLIM_FINISHED:
                    case PreconditionOperatingStatus.PRE_CLIM_FINISHED_PARTIAL_PRE_CON:
                        return true;
                }
            }
            return false;
        }
        /**
         * Calling equals on the constant makes both arguments null-safe. The result is true only
         * when the previous status was STARTUP and the current one is PRECLIM or
         * PRECLIMWITHENGINERUNNING, e.g. (PRECLIMHEAT, STARTUP) gives false.
         */
        public static boolean isOldStatus(String preconditionOperatingStatus, String previousPreconditionOperatingStatus) {

            return PreconditionOperatingStatus.START_UP.equals(previousPreconditionOperatingStatus) &&
                    (PreconditionOperatingStatus.PRE_CLIM.equals(preconditionOperatingStatus) || PreconditionOperatingStatus.PRE_CLIM_WITH_ENGINE_RUNNING.equals(preconditionOperatingStatus));
        }

        /**
         * Has no null guard, and a switch on a null String throws NullPointerException. A state
         * with no case, such as UNKNOWN, returns 0, e.g. PRECLIMHEAT gives the climate-running
         * text and OFF gives 0.
         */
        @StringRes
        public static int getTitle(String preconditionOperatingStatus) {
            int res = 0;

            switch (preconditionOperatingStatus) {
                case PreconditionOperatingStatus.PRE_CLIM:
                case PreconditionOperatingStatus.PRE_CLIM_VENT:
                case PreconditionOperatingStatus.PRE_CLIM_HEAT:
                case PreconditionOperatingStatus.PRE_CLIM_COOL:
                    res = R.string.ev_climate_label_text_climate_running;
                    break;
                case PreconditionOperatingStatus.START_UP:
                    res = R.string.ev_climate_label_text_climate_starting;
                    break;
                case PreconditionOperatingStatus.PRE_CLIM_WITH_ENGINE_RUNNING:
                    res = R.string.ev_climate_label_text_engine_and_climate_running;
                    break;
                case PreconditionOperatingStatus.PRE_CLIM_VENT_AND_BATTERY_COOLING:
                    res = R.string.ev_climate_label_text_battery_cooling_climate_running;
                    break;
                case PreconditionOperatingStatus.PRE_CLIM_BATTERY_COOLING:
                    res = R.string.ev_climate_label_text_battery_cooling;
                    break;
                case PreconditionOperatingStatus.ENGINE_HEAT:
                    res = R.string.ev_climate_label_text_engine_warming_up;
                    break;
                case PreconditionOperatingStatus.PRE_CLIM_GRACE_PERIOD:
                    res = R.string.ev_climate_label_text_at_target_temperature;
                    break;
                // These states also leave res at 0, so callers must treat 0 as no title.
                case PreconditionOperatingStatus.PRE_CLIM_INHIBITED_HV_POWER:
                case PreconditionOperatingStatus.PRE_CLIM_REQUIRES_ENGINE:
                case PreconditionOperatingStatus.PRE_CLIM_INHIBITED_SYSTEM_FAULT:
                case PreconditionOperatingStatus.PRE_CLIM_FINISHED:
                case PreconditionOperatingStatus.CONTACTING:
                case PreconditionOperatingStatus.PRE_CLIM_FINISHED_PARTIAL_PRE_CON:
                case PreconditionOperatingStatus.OFF:
                    break;
                    // FFH_IS_ACTIVE has its own running text instead of the generic
                    // climate-running one.
                    case PreconditionOperatingStatus.FFH_IS_ACTIVE:
                        res = R.string.ev_climate_label_text_climate_running_with_ffh;
                    break;
            }
            return res;
        }

        /**
         * Returns the argument unchanged when it exactly matches a listed constant; matching is
         * case-sensitive. Any other value, e.g. "preclim" or "PRECLIMX", becomes UNKNOWN. UNKNOWN
         * itself falls through to default and maps to itself. A null argument would throw
         * NullPointerException at the switch.
         */
        @NonNull
        public static String toStatus(@NonNull String preconditionOperatingStatus) {
            switch (preconditionOperatingStatus) {
                case PreconditionOperatingStatus.PRE_CLIM:
                case PreconditionOperatingStatus.PRE_CLIM_VENT:
                case PreconditionOperatingStatus.PRE_CLIM_HEAT:
                case PreconditionOperatingStatus.PRE_CLIM_COOL:
                case PreconditionOperatingStatus.PRE_CLIM_BATTERY_COOLING:
                case PreconditionOperatingStatus.PRE_CLIM_VENT_AND_BATTERY_COOLING:
                case PreconditionOperatingStatus.PRE_CLIM_FINISHED:
                case PreconditionOperatingStatus.PRE_CLIM_WITH_ENGINE_RUNNING:
                case PreconditionOperatingStatus.PRE_CLIM_REQUIRES_ENGINE:
                case PreconditionOperatingStatus.PRE_CLIM_INHIBITED_HV_POWER:
                case PreconditionOperatingStatus.PRE_CLIM_INHIBITED_SYSTEM_FAULT:
                case PreconditionOperatingStatus.PRE_CLIM_FINISHED_PARTIAL_PRE_CON:
                case PreconditionOperatingStatus.CONTACTING:
                case PreconditionOperatingStatus.START_UP:
                case PreconditionOperatingStatus.OFF:
                case PreconditionOperatingStatus.ENGINE_HEAT:
                case PreconditionOperatingStatus.FFH_IS_ACTIVE:
                case PreconditionOperatingStatus.PRE_CLIM_GRACE_PERIOD:
                    break;
                default:
                    preconditionOperatingStatus = UNKNOWN;

            }
            return preconditionOperatingStatus;
        }

        /**
         * Null returns false. It checks the same two states as isBatteryLevelTooLow, so the two
         * methods agree for every input.
         */
        public static boolean requiresEngine(String preconditionOperatingStatus) {
            if (preconditionOperatingStatus != null) {
                switch (preconditionOperatingStatus) {
                    case PreconditionOperatingStatus.PRE_CLIM_REQUIRES_ENGINE:
                    case PreconditionOperatingStatus.PRE_CLIM_INHIBITED_HV_POWER:
                        return true;
                }
            }
            return false;
        }

        /**
         * @param preconditionOn currently selected precondition status.
         * @return the correct status for setting precondition
         */
        @NonNull
        public static String getStatusWithClimate(boolean preconditionOn) {
            return preconditionOn ? PreconditionOperatingStatus.PRE_CLIM : PreconditionOperatingStatus.OFF;
        }

        /**
         * Null-safe, and it matches exactly the set used by requiresEngine.
         */
        public static boolean isBatteryLevelTooLow(String operatingStatus) {
            if(operatingStatus != null) {
                switch (operatingStatus) {
                    case PreconditionOperatingStatus.PRE_CLIM_INHIBITED_HV_POWER:
                    case PreconditionOperatingStatus.PRE_CLIM_REQUIRES_ENGINE:
                        return true;
                }
            }
            return false;
        }
    }

}
