/*
 * Maps error codes from a maximum state-of-charge request to string resource IDs and reuses the
 * eco-charge title. Timeout codes resolve through getTimeoutDescription, which always returns the
 * generic eco-charge error, so the set of messages is the same whatever mode string was passed in.
 */
package com.prireto.jaguar.app.models.service.res;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.service.IServiceResourceHolder;

public class MaxSocResourceHolder implements IServiceResourceHolder {

    public MaxSocResourceHolder(String chargeMode){
    }

    @Override
    public int getErrorTitle() {
        return R.string.ev_charge_label_title_eco_charge;
    }

    @Override
    public int getDescription(String errorCode) {
        // Unknown codes keep this execution-failure text; the string switch throws
        // NullPointerException on a null code.
        int result = R.string.ev_error_message_execution_failure;
        switch (errorCode) {
            case "timeout":
            case "fake_timeout":
            case "StartTimeout":
                // Resolves to the generic eco-charge error resource returned below, not to a
                // mode-specific timeout text.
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
        return R.string.ev_eco_charge_error_message_generic_error;
    }
}
