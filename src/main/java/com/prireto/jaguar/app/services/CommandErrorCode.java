/*
 * Source-retained holder of string codes explaining why a remote command failed or ended, such as
 * timeouts, range errors and state errors.
 */
package com.prireto.jaguar.app.services;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CommandErrorCode {
    String EMPTY = "";
    String PARAMETER_ALREADY_IN_STATE = "parameterAlreadyInRequestedState";
    String FAKE_TIMEOUT = "fake_timeout";
    String TIMEOUT = "timeout";
    String START_TIMEOUT ="StartTimeout";

    String CONFLICT_WITH_ONBOARD_CHANGE = "conflictWithOnboardChange";
    String PARAMETER_OUT_OF_RANGE = "parameterOutOfRange";
    String GENERIC_ERROR = "genericError";
    String INCORRECT_STATE ="incorrectState";
    String NOT_ALLOWED = "notAllowed";
    String NEGATIVE_ACKNOWLEDGE = "NegativeAcknowledge";
    String HVAC_TIMEOUT ="hvacTimeout";
    String CONDITIONS_NOT_CORRECT = "conditionsNotCorrect";
    String EXECUTION_FAILURE="executionFailure";


    /**
     * The V2 constants hold the same strings as CONFLICT_WITH_ONBOARD_CHANGE and
     * PARAMETER_OUT_OF_RANGE, so a string comparison cannot tell the two sets apart.
     */
    String CONFLICT_WITH_ONBOARD_CHANGE_V2 = "conflictWithOnboardChange";
    String PARAMETER_OUT_OF_RANGE_V2 ="parameterOutOfRange";

}
