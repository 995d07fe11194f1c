/*
 * Models one remote service request on a vehicle as a storable Model record. Status strings from
 * the service response are held in public fields and checked by the is* methods.
 * createFromServices parses a services response path into a saved record keyed by vehicle and
 * customer service id. Timeout is judged from startTime plus TIMEOUT_FROM_START, and
 * setTimeoutError rewrites status and failureReason to mark that case. Failure descriptions arrive
 * as one comma-separated string that countFailureDescriptions and hasFailureDescription split
 * again on each call, and equals and hashCode rest on customerServiceId alone.
 */
package com.prireto.jaguar.app.models;

import com.storage.db.Model;
import android.content.Context;

import timber.log.Timber;

import com.prireto.jaguar.util.DateUtils2;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * POJO for a service status.
 */
public class ServiceStatus extends Model {
    /**
     * Status values that the is* methods compare exactly, case included, against the status field.
     */
    private static final String STARTED = "Started";
    private static final String RUNNING = "Running";
    private static final String SUCCESSFUL = "Successful";
    private static final String FAILED = "Failed";
    private static final String START_TIMEOUT = "StartTimeout";
    private static final String MESSAGE_DELIVERED = "MessageDelivered";
    /**
     * Milliseconds, so 420 * 1000 = 420000 after startTime. isTimedOut reads it on every call, and
     * because it is not final, an assignment elsewhere changes later results.
     */
    public static long TIMEOUT_FROM_START = 420 * 1000; /* 7 minutes */


    /**
     * Raw status text; an is* check is true only for the exact constant value.
     */
    public String status;
    /**
     * ISO date text parsed by isTimedOut; null or unparsable text means the status never counts as
     * timed out.
     */
    public String startTime;
    public String serviceType;
    public String statusTimestamp;
    public String failureReason;
    public String vehicleId;
    /**
     * Sole field used by equals and hashCode; createFromServices fills it from the second capture
     * of the service path.
     */
    public String customerServiceId;
    public ServiceParameters[] serviceParameters;
    /**
     * Comma-separated failure codes, split again on each query rather than stored as a list.
     */
    public String failureDescription;
    public String eventTrigger;
    public boolean isOutOfAppServiceStatus = false;
    /**
     * Read by isServiceClosed; it defaults to false, so a status whose flag was never set counts
     * as closed.
     */
    public boolean active = false;
    public String initiator;
    // <editor-fold desc="Bespoke (Non service response fields)">
    /* Pattern that represents the service path */
    private static String SERVICE_PATH_REGEX = "\\/vehicles\\/(.+)\\/services\\/(.+)";
    // </editor-fold>

    public ServiceStatus() {
    }

    /**
     * Reads the "services" array and keeps the text after the last slash of each path, so
     * "/vehicles/V1/services/S9" gives "S9". A path with no slash is kept whole because
     * lastIndexOf returns -1 and the substring starts at 0. On a JSON error it logs the input and
     * returns the ids gathered so far, which is empty if the object or array cannot be read.
     */
    public static List<String> createIdsFromServices(String servicesJson) {
        List<String> serviceIdList = new ArrayList<>();
        try {
            JSONObject serviceObject = new JSONObject(servicesJson);
            JSONArray servicePaths = serviceObject.getJSONArray("services");

            for (int index = 0; index < servicePaths.length(); index++) {
                String servicePath = servicePaths.getString(index);
                String serviceId = servicePath.substring(servicePath.lastIndexOf("/") + 1);
                serviceIdList.add(serviceId);
            }
        } catch (JSONException e) {
            Timber.e("servicesJson:'" + servicesJson + "' e:" + e);
        }

        return serviceIdList;
    }

    // Only creates a ServiceStatus for the first service path in the response
    public static ServiceStatus createFromServices(Context context, String servicesJson) {
        ServiceStatus serviceStatus = null;
        JSONObject serviceObject = null;
        // Any JSON error, including an empty services array when index 0 is read, yields null. For
        // a path like "/vehicles/V1/services/S9", the two greedy groups give vehicleId "V1" and
        // customerServiceId "S9". A non-matching path is logged and also returns null, so a record
        // gets its context and is saved only on a match.
        try {
            serviceObject = new JSONObject(servicesJson);
            JSONArray servicePaths = serviceObject.getJSONArray("services");
            String path = servicePaths.getString(0);
            Pattern servicePattern = Pattern.compile(SERVICE_PATH_REGEX);
            Matcher versionMatcher = servicePattern.matcher(path);
            if (versionMatcher.matches()) {
                String vin = versionMatcher.group(1);
                String customerServiceId = versionMatcher.group(2);
                serviceStatus = new ServiceStatus();
                serviceStatus.setContext(context);
                serviceStatus.vehicleId = vin;
                serviceStatus.customerServiceId = customerServiceId;
                serviceStatus.save();
            } else {
                Timber.d("%s Did not match", path);
            }
        } catch (JSONException e) {
            serviceStatus = null;
        }
        return serviceStatus;
    }


    /**
     * True only when now is strictly after startTime plus TIMEOUT_FROM_START. For example, a start
     * of 10:00:00 gives an end of 10:07:00, so 10:07:00 itself is not yet timed out. A null or
     * unparsable startTime returns false.
     */
    public boolean isTimedOut() {
        boolean isTimedOut = false;
        if (startTime != null) {
            try {
                Date eventStartTime = DateUtils2.parseIsoDate(startTime);
                Date endTime = new Date(eventStartTime.getTime() + TIMEOUT_FROM_START);
                Date now = new Date();
                isTimedOut = now.after(endTime);
            } catch (ParseException ignored) {
            }
        }
        return isTimedOut;
    }

    public boolean isSuccessful() {
        return SUCCESSFUL.equals(status);
    }

    public boolean isStarted() {
        return STARTED.equals(status);
    }

    public boolean isRunning() {
        return RUNNING.equals(status);
    }

    public boolean isMessageDelivered() {
        return MESSAGE_DELIVERED.equals(status);
    }

    public boolean isFailed() {
        return FAILED.equals(status);
    }

    /**
     * Maps the raw serviceType text through Operation.Type.getType on each call; the result is not
     * cached.
     */
    public Operation.Type getOperationType() {
        return Operation.Type.getType(serviceType);
    }


    /**
     * Two statuses are equal when their customerServiceId values are both null or equal, whatever
     * their other fields, so records differing only in status compare equal. Because getClass is
     * compared, an instance of a subclass never equals an instance of this class.
     */
    @Override
    public boolean equals(Object o) {
        boolean equals = true;

        if (this == o) {
            equals = true;
        } else if (o == null) {
            equals = false;
        } else if (getClass() != o.getClass()) {
            equals = false;
        } else {
            ServiceStatus that = (ServiceStatus) o;
            if (this.customerServiceId == null) {
                if (that.customerServiceId != null) {
                    equals = false;
                }
            } else if (!this.customerServiceId.equals(that.customerServiceId)) {
                equals = false;
            }
        }

        return equals;
    }

    @Override
    public int hashCode() {
        // Uses only customerServiceId, as equals() does, so equal statuses hash alike.
        return customerServiceId != null ? customerServiceId.hashCode() : 0;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getCustomerServiceId() {
        return customerServiceId;
    }

    public void setCustomerServiceId(String customerServiceId) {
        this.customerServiceId = customerServiceId;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getFailureReason() {
        return failureReason;
    }

    public void setFailureReason(String failureReason) {
        this.failureReason = failureReason;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFailureDescription() {
        return failureDescription;
    }

    public void setFailureDescription(String failureDescription) {
        this.failureDescription = failureDescription;
    }

    public String getEventTrigger() {
        return eventTrigger;
    }

    public void setEventTrigger(String eventTrigger) {
        this.eventTrigger = eventTrigger;
    }

    /**
     * Wraps the single value in an array and delegates to the varargs overload.
     */
    public boolean hasFailureDescription(FailureDescription failureDescriptionToCompare) {
        return hasFailureDescription(new FailureDescription[]{failureDescriptionToCompare});
    }

    /**
     * Counts comma-separated entries, so "timeout,fuelLevelTooLow" gives 2; a null field gives 0.
     */
    public int countFailureDescriptions() {
        return this.failureDescription == null ? 0 : this.failureDescription.split(",").length;
    }

    /**
     * Splits the stored text on commas and compares each entry with each wanted value ignoring
     * case, returning at the first hit. Entries are not trimmed, so in "timeout, DoorOpen" the
     * second entry is " DoorOpen" and does not match DOOR_OPEN. A null field or an empty argument
     * list gives false.
     */
    public boolean hasFailureDescription(FailureDescription... failureDescriptions) {
        boolean hasFailureDescription = false;
        if (this.failureDescription != null) {
            for (String failureDescription : this.failureDescription.split(",")) {
                for (FailureDescription failureDescriptionToCompare : failureDescriptions) {
                    hasFailureDescription = failureDescriptionToCompare.getValue().equalsIgnoreCase(failureDescription);
                    if (hasFailureDescription) {
                        return hasFailureDescription;
                    }
                }
            }
        }
        return hasFailureDescription;
    }

    /**
     * Afterwards isFailed is true and failureReason reads StartTimeout; all other fields keep
     * their values.
     */
    public void setTimeoutError() {
        this.status = ServiceStatus.FAILED;
        this.failureReason = START_TIMEOUT;
    }

    /**
     * Case-insensitive comparison of eventTrigger with the given type; a null eventTrigger gives
     * false.
     */
    public boolean isEventTriggered(String type) {
        return this.eventTrigger == null ? false : this.eventTrigger.equalsIgnoreCase(type);
    }

    /**
     * Same test as isEventTriggered with the fixed value ENGINE_OFF.
     */
    public boolean isVhsTriggeredEventTrigger() {
        return this.eventTrigger != null && this.eventTrigger.equalsIgnoreCase("ENGINE_OFF");
    }

    /**
     * Parses statusTimestamp as ISO on every call; returns null when the field is null or
     * unparsable, printing the stack trace in the second case.
     */
    public Date getStatusTimestamp() {
        Date statusUpdatedTime = null;

        if (statusTimestamp != null) {
            try {
                statusUpdatedTime = DateUtils2.parseIsoDate(statusTimestamp);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return statusUpdatedTime;
    }

    public void setOutOfAppServiceStatus(boolean isOutOfAppServiceStatus) {
        this.isOutOfAppServiceStatus = isOutOfAppServiceStatus;
    }

    public boolean getOutOfAppServiceStatus() {
        return isOutOfAppServiceStatus;
    }

    // True when at least one of the given services is no longer active
    public static boolean isServiceClosed(List<ServiceStatus> services) {
        // An empty list returns false, and the loop stops at the first inactive service.
        boolean isServiceClosed = false;

        if (!services.isEmpty()) {
            for (ServiceStatus service : services) {
                if (!service.active) {
                    isServiceClosed = true;
                    break;
                }
            }
        }

        return isServiceClosed;
    }

    @Override
    public String toString() {
        // Lists every field, with the serviceParameters array expanded element by element.
        return "ServiceStatus{" +
                "status='" + status + '\'' +
                ", startTime='" + startTime + '\'' +
                ", serviceType='" + serviceType + '\'' +
                ", statusTimestamp='" + statusTimestamp + '\'' +
                ", failureReason='" + failureReason + '\'' +
                ", vehicleId='" + vehicleId + '\'' +
                ", customerServiceId='" + customerServiceId + '\'' +
                ", serviceParameters=" + Arrays.toString(serviceParameters) +
                ", failureDescription='" + failureDescription + '\'' +
                ", eventTrigger='" + eventTrigger + '\'' +
                ", isOutOfAppServiceStatus=" + isOutOfAppServiceStatus +
                ", active=" + active +
                ", initiator='" + initiator + '\'' +
                '}';
    }


    /**
     * Failure codes with the exact text the service sends. hasFailureDescription compares them
     * ignoring case, so the mixed capitalization of these values does not affect matching.
     */
    public enum FailureDescription {
        BREAK_PEDAL_PRESSED("brakePedalPressed"),
        VEHICLE_NOT_STATIONARY("vehicleNotStationary"),
        TRANSMISSION_NOT_IN_PARK("transmissionNotInPark"),
        VEHICLE_POWER_MODE_NOT_CORRECT("vehiclePowerModeNotCorrect"),
        FUEL_LEVEL_TOO_LOW("fuelLevelTooLow"),
        BATTARY_LEVEL_TOO_LOW("batteryLevelTooLow"),
        RUN_TIME_EXPIRY("runTimeExpiry"),
        THEFT_EVENT("theftEvent"),
        CRASH_EVENT("crashEvent"),
        WINDOW_NOT_CLOSED("windowNotClosed"),
        HAZARD_WARNING_ON("hazardWarningOn"),
        VEHICLE_NOT_LOCKED("vehicleNotLocked"),
        ALARM_ACTIVE("alarmActive"),
        ALARM_NOT_SET("AlarmNotSet"),
        ALARM_STATE_UNKNOWN("AlarmStateUnknown"),
        DOOR_OPEN("DoorOpen"),
        BOOT_OPEN("BootOpen"),
        BONNET_OPEN("BonnetOpen"),
        TIMEOUT("timeout"),
        COULD_NOT_REACH_FINAL_POSITION("couldNotReachFinalPosition");

        private String value;

        FailureDescription(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
