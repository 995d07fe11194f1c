/*
 * Source-retained holder of string values for the lifecycle states of a remote command, from start
 * through success or failure, plus timeout and auth-error outcomes.
 */
package com.prireto.jaguar.app.services;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CommandStatus {

    String STARTED = "Started";
    String RUNNING = "Running";
    String RECEIVED_BY_VEHICLE = "RecievedByVehicle";
    String SUCCESSFUL = "Successful";
    String FAILED = "Failed";
    String UNKNOWN = "Unknown";

    String TIMEOUT = "Timeout";
    String TIMEOUT_ON_SUBSCRIBE = "TimeoutOnSubscribe";
    String AUTH_ERROR = "AuthError";

}
