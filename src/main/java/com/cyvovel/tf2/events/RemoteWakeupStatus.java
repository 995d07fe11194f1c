/*
 * Parses a remote wakeup status from a JSON string in the constructor, failing with JSONException
 * on null input or a bad schedule time. The state text maps case-insensitively onto ServiceState,
 * with UNDEFINED for anything unrecognised. The top-level wakeupTime is kept as raw text, while
 * scheduleWakeup.wakeupTime is parsed into a Date; each field stays null when absent.
 */
package com.cyvovel.tf2.events;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Status of the remote vehicle wakeup.
 */
public class RemoteWakeupStatus {

    private ServiceState state;
    private String wakeupTime;
    private Date scheduledWakeupTime;

    /**
     * Service state
     */
    public enum ServiceState {
        RUNNING("RUNNING"),
        RECEIVING("RECEIVING"),
        RECEIVING_SCHEDULE_ACCEPTANCE_WINDOW("RECEIVING_SCHEDULE_ACCEPTANCE_WINDOW"),
        POLLING("POLLING"),
        SLEEPING("SLEEPING"),
        UNDEFINED("UNDEFINED");

        private String value;

        ServiceState(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Matching ignores case, so "running" yields RUNNING; a null or unknown value matches
         * nothing and falls back to UNDEFINED.
         */
        public static ServiceState fromValue(String value) {
            for (ServiceState serviceState : ServiceState.values()) {
                if (serviceState.getValue().equalsIgnoreCase(value)) {
                    return serviceState;
                }
            }
            return UNDEFINED;
        }
    }

    public RemoteWakeupStatus(String message) throws JSONException {

        if (message == null) {
            // Raised as JSONException so callers handle null input the same way as malformed JSON.
            throw new JSONException("Message can not be null");
        }

        JSONObject jsonObject = new JSONObject(message);
        // A missing state key makes get throw JSONException; a present but unmatched value becomes
        // UNDEFINED.
        state = ServiceState.fromValue((String) jsonObject.get("state"));
        wakeupTime = !jsonObject.isNull("wakeupTime") ? (String) jsonObject.get("wakeupTime") : null;

        // The Z pattern needs a numeric offset such as +0200 in the text, so a time ending in a
        // literal Z fails to parse.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        sdf.setTimeZone(TimeZone.getDefault());
        // Without a scheduleWakeup object the scheduled time stays null and no date parsing
        // happens.
        if (!jsonObject.isNull("scheduleWakeup")) {
            JSONObject scheduleWakeupJSON = jsonObject.getJSONObject("scheduleWakeup");
            try {
                scheduledWakeupTime = !scheduleWakeupJSON.isNull("wakeupTime")
                        ? sdf.parse(scheduleWakeupJSON.getString("wakeupTime"))
                        : null;
            } catch (ParseException e) {
                e.printStackTrace();
                // Parse failures are rethrown as JSONException so the constructor reports a single
                // checked exception type.
                throw new JSONException("Invalid wakeup time");
            }
        }
    }

    public ServiceState getState() {
        return state;
    }

    public String getWakeupTime() {
        return wakeupTime;
    }

    public Date getScheduledWakeupTime() {
        return scheduledWakeupTime;
    }

}
