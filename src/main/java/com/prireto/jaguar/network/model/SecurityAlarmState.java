/*
 * Maps alarm status text to an alarm state.
 */
package com.prireto.jaguar.network.model;

public enum SecurityAlarmState {
    UNKNOWN, ARMED, UNARMED, ALARMING;

    public static SecurityAlarmState fromString(String alarmState) {
        // ALARM_OFF and NO_ALARM_INFO give UNARMED, ALARM_ARMED gives ARMED, and the four trigger
        // codes give ALARMING. Any other text, null included, gives UNKNOWN.
        if (!"ALARM_OFF".equals(alarmState) && !"NO_ALARM_INFO".equals(alarmState)) {
            return "ALARM_ARMED".equals(alarmState) ? ARMED : ("ALARM_TRIG".equals(alarmState)||"ALARM_TRIGGER".equals(alarmState)||"ALARM-TRIG-MMS".equals(alarmState)||"ALARM-TRIG-IS".equals(alarmState)) ? ALARMING : UNKNOWN;
        } else {
            return UNARMED;
        }
    }
}
