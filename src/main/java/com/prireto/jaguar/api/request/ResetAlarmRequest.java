package com.prireto.jaguar.api.request;

/**
 * Switches the sounding alarm off.
 */
public class ResetAlarmRequest extends TokenBodyRequest {

    @Override
    protected String getPath() {
        // The body holds only the token; no service parameters are sent.
        return "vehicles/" + getVin() + "/alarmOff";
    }
}
