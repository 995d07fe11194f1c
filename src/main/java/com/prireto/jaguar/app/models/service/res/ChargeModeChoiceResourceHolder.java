/*
 * Maps the error code of a failed charge-mode request to Android string resource IDs for an error
 * dialog's title and message. getDescription picks a message for each known code. The three
 * timeout codes defer to getTimeoutDescription, whose message depends on the charge mode given to
 * the constructor, so one holder serves one request.
 */
package com.prireto.jaguar.app.models.service.res;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.service.IServiceResourceHolder;

public class ChargeModeChoiceResourceHolder implements IServiceResourceHolder {

    /**
     * Target charge mode of the request, read only by getTimeoutDescription.
     */
    private String chargeMode;

    public ChargeModeChoiceResourceHolder(String chargeMode) {
        this.chargeMode = chargeMode;
    }

    @Override
    public int getErrorTitle() {
        return R.string.ev_charge_label_title_eco_charge;
    }

    @Override
    public int getDescription(String errorCode) {
        // Default for any code not listed below; errorCode must be non-null, because a switch on a
        // null String throws NullPointerException.
        int result = R.string.ev_error_message_execution_failure;
        switch (errorCode) {
            case "timeout":
            case "fake_timeout":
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
        // Example: "TIMEDCHARGINGACTIVE" yields the turn-on timeout text and
        // "TIMEDCHARGINGNOTACTIVE" the turn-off one, while any other mode gets the generic
        // eco-charge text; a null mode throws NullPointerException here.
        switch (chargeMode) {
            case "TIMEDCHARGINGACTIVE":
                result = R.string.ev_eco_charge_error_message_timeout_turn_on;
                break;
            case "TIMEDCHARGINGNOTACTIVE":
                result = R.string.ev_eco_charge_error_message_timeout_turn_off;
                break;
            default:
                result = R.string.ev_eco_charge_error_message_generic_error;
                break;
        }
        return result;
    }
}
