/*
 * Turns error codes from a charge-now request into string resource IDs for a charging-error
 * dialog. Known codes map to fixed messages and others to a generic execution-failure text. The
 * timeout codes ask getTimeoutDescription, which chooses its text by the charge mode passed to the
 * constructor.
 */
package com.prireto.jaguar.app.models.service.res;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.service.IServiceResourceHolder;

public class ChargeNowResourceHolder implements IServiceResourceHolder {

    /**
     * Requested mode, fixed for each holder and consulted only for timeout messages.
     */
    private final String chargeMode;

    public ChargeNowResourceHolder(String chargeMode){
        this.chargeMode = chargeMode;
    }

    @Override
    public int getErrorTitle() {
        return R.string.ev_charge_alert_title_charging_error;
    }

    @Override
    public int getDescription(String errorCode) {
        // Fallback for unknown codes; a null errorCode makes the string switch throw
        // NullPointerException.
        int result = R.string.ev_error_message_execution_failure;
        switch (errorCode) {
            case "timeout":
            case "fake_timeout":
            // All three timeout spellings share one branch, so each of them gets the mode-specific
            // timeout text.
            case "StartTimeout":
                result = getTimeoutDescription();
                break;
            case "conflictWithOnboardChange":
                result = R.string.ev_error_message_conflict_with_onboard_change;
                break;
            case "parameterAlreadyInRequestedState":
                result = R.string.ev_error_message_network_delay;
                break;
            case "notAllowed":
                result = R.string.ev_error_message_not_allowed;
                break;
            case "parameterOutOfRange":
                result = R.string.ev_error_message_parameter_out_of_range;
                break;
            case "incorrectState":
                result = R.string.ev_error_message_incorrect_state;
                break;
            case "conditionsNotCorrect":
                result = R.string.ev_error_message_conditions_not_correct;
                break;
        }
        return result;
    }

    @Override
    public int getTimeoutDescription() {
        int result;
        // "FORCE_ON" gives the start-charge timeout text, "FORCE_OFF" and "DEFAULT" share the
        // stop-charge text, and anything else falls back to the generic charge error.
        switch (chargeMode) {
            case "FORCE_ON":
                result = R.string.ev_charge_error_message_timeout_start_charge;
                break;
            case "FORCE_OFF":
            case "DEFAULT":
                result = R.string.ev_charge_error_message_timeout_stop_charge;
                break;
            default:
                result = R.string.ev_charge_error_message_generic_error;
                break;
        }
        return result;
    }
}
