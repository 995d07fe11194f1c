/*
 * Holds one vehicle's status snapshot: its vin, a last-updated timestamp, an array of key/value
 * state entries and an array of alerts, stored through Model and fetched asynchronously by vin.
 * loadSecurityStatusStates decodes the door, window, boot, roof, seat and alarm strings into the
 * enum fields once per instance. The door, window and lock queries read those fields, so they need
 * that call first. Other getters look up raw strings through getStateValue on every call and
 * convert them to odometer, range, fuel and setting values. Alert queries match plain keys or
 * "KEY(VALUE)" patterns, and getActiveAlerts merges built alerts with alert keys read from app
 * resources, filtered for battery electric vehicles.
 */
package com.prireto.jaguar.app.models;

import com.storage.db.Model;
import com.storage.db.DatabaseHelper;
import android.content.Context;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.JLRApplication;
import com.prireto.jaguar.app.models.alert.AlertDEF;
import com.prireto.jaguar.app.models.alert.AlertDPF;
import com.prireto.jaguar.app.models.alert.BaseAlert;
import com.prireto.jaguar.app.models.interfaces.IAlert;
import com.prireto.jaguar.util.DataCache;
import com.prireto.jaguar.util.DateUtils2;
import timber.log.Timber;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VehicleStatus extends Model implements VehicleStatusSource {

    /**
     * Returned by getOdometerFromRawKm when there is no usable raw ODOMETER reading, so callers
     * can tell "no data" from a real distance.
     */
    private static final int UNAVAILABLE_VALUE = -1;
    /**
     * The decimal text of Integer.MAX_VALUE; the odometer checks treat a state holding exactly
     * this string as having no reading.
     */
    private static final String INVALID_VALUE = "2147483647";
    private static final String ZERO_VALUE = "0";
    /**
     * Compared against alert keys and alert types in getActiveAlerts. One entry is a pipe-joined
     * list of tyre keys. isAlertActive splits such a string into alternatives, but List.contains
     * here only matches the whole joined string. So the tyre keys pass the battery-electric filter
     * only if the resource array holds the same joined string.
     */
    public static final List<String> BEV_APPLICABLE_ALERTS = Arrays.asList(new String[]{
            "BRAKE_FLUID_STATUS", "BRAKE_PAD_WEAR", "TYRE_PRESSURE_FL|TYRE_PRESSURE_FR|TYRE_PRESSURE_RL|TYRE_PRESSURE_RR",
            "TYRE_PRESS_SENSOR_FAIL", "WASHER_FLUID_LEVEL", "DIST_TO_SERVICE_KM"
    });

    /**
     * Used by getOdometerFromRawMiles, which treats the raw ODOMETER value as metres and divides
     * by this to get miles.
     */
    private static final float METERS_PER_MILE = 1609.344F;

    /**
     * Matches a whole "KEY(VALUE)" string: group 1 is the key and group 2 the value, which may be
     * empty. For example "ABC(X1)" gives key ABC and value X1, and "ABC()" gives key ABC with an
     * empty value. Inside the brackets "0-9-_" ends with a literal hyphen, so keys may contain
     * hyphens.
     */
    private static final String ALERT_PATTERN_REGEX = "([A-Za-z0-9-_]+)\\(([A-Za-z0-9-_]*)\\)";
    /**
     * Compiled lazily and shared by all instances through getAlertPattern.
     */
    private static Pattern alertPattern;

    public enum PreconditioningState {
        START,
        STOP
    }

    public enum SecurityLockState {
        LOCK_UNKNOWN,
        LOCK_LOCKED,
        LOCK_UNLOCKED
    }

    public enum SecurityPositionState {
        POSITION_UNKNOWN,
        POSITION_OPEN,
        POSITION_CLOSED
    }

    public enum SecurityRoofPositionState {
        POSITION_UNKNOWN,
        POSITION_OPEN,
        POSITION_CLOSED
    }

    public enum RemoteSeatFoldPositionState {
        POSITION_UNKNOWN,
        POSITION_FOLDED,
        POSITION_UNFOLDED,
        POSITION_MIDTRAVELSTATIONARY
    }

    public enum RemoteSeatFoldInhibitionState {
        INHIBITION_UNKNOWN,
        INHIBITION_INHIBITED,
        INHIBITION_NOT_INHIBITED
    }

    public enum SecurityAlarmState {
        ALARM_UNKNOWN,
        ALARM_ARMED,
        ALARM_UNARMED,
        ALARM_ALARMING
    }

    public enum PrioritySettingState {
        UNKNOWN,
        PRIORITIZE_RANGE,
        PRIORITIZE_COMFORT
    }

    public enum FFHSettingState {
        UNKNOWN,
        ENABLED,
        DISABLED
    }

    /**
     * Compiles the alert pattern on first use and reuses it afterwards. There is no locking, so
     * two threads arriving first may each compile an equivalent Pattern, and either one is kept.
     */
    private static Pattern getAlertPattern() {
        if (alertPattern == null) {
            alertPattern = Pattern.compile(ALERT_PATTERN_REGEX);
        }

        return alertPattern;
    }

    /**
     * Set at the end of loadSecurityStatusStates. Once true, the enum fields are not decoded again
     * for this instance, even if vehicleStatus is replaced later.
     */
    private boolean statesLoaded;

    public String vin;
    public String lastUpdatedTime;
    public VehicleState[] vehicleStatus;
    public VehicleAlert[] vehicleAlerts;

    /**
     * Every decoded field starts at its UNKNOWN constant and keeps it until
     * loadSecurityStatusStates finds a matching key, so the "any ... unknown" queries report true
     * before loading.
     */
    public SecurityLockState frontLeftDoorLockState = SecurityLockState.LOCK_UNKNOWN;
    public SecurityLockState frontRightDoorLockState = SecurityLockState.LOCK_UNKNOWN;
    public SecurityLockState rearLeftDoorLockState = SecurityLockState.LOCK_UNKNOWN;
    public SecurityLockState rearRightDoorLockState = SecurityLockState.LOCK_UNKNOWN;

    public SecurityPositionState frontLeftDoorsPositionState = SecurityPositionState.POSITION_UNKNOWN;
    public SecurityPositionState frontRightDoorsState = SecurityPositionState.POSITION_UNKNOWN;
    public SecurityPositionState rearLeftDoorsState = SecurityPositionState.POSITION_UNKNOWN;
    public SecurityPositionState rearRightDoorsState = SecurityPositionState.POSITION_UNKNOWN;

    public SecurityPositionState frontLeftWindowsState = SecurityPositionState.POSITION_UNKNOWN;
    public SecurityPositionState frontRightWindowsState = SecurityPositionState.POSITION_UNKNOWN;
    public SecurityPositionState rearLeftWindowsState = SecurityPositionState.POSITION_UNKNOWN;
    public SecurityPositionState rearRightWindowsState = SecurityPositionState.POSITION_UNKNOWN;

    public SecurityLockState bootLockState = SecurityLockState.LOCK_UNKNOWN;
    public SecurityPositionState bootState = SecurityPositionState.POSITION_UNKNOWN;
    public SecurityPositionState bonnetState = SecurityPositionState.POSITION_UNKNOWN;
    public SecurityRoofPositionState sunroofState = SecurityRoofPositionState.POSITION_UNKNOWN;
    public SecurityRoofPositionState roofState = SecurityRoofPositionState.POSITION_UNKNOWN;
    public SecurityAlarmState alarmState = SecurityAlarmState.ALARM_UNKNOWN;

    public RemoteSeatFoldPositionState driverSeatSecondRowState = RemoteSeatFoldPositionState.POSITION_UNKNOWN;
    public RemoteSeatFoldPositionState driverSeatThirdRowState = RemoteSeatFoldPositionState.POSITION_UNKNOWN;
    public RemoteSeatFoldPositionState passSeatFirstRowState = RemoteSeatFoldPositionState.POSITION_UNKNOWN;
    public RemoteSeatFoldPositionState passSeatSecondRowState = RemoteSeatFoldPositionState.POSITION_UNKNOWN;
    public RemoteSeatFoldPositionState passSeatThirdRowState = RemoteSeatFoldPositionState.POSITION_UNKNOWN;

    public RemoteSeatFoldInhibitionState driverSeatSecondRowInhibitionState = RemoteSeatFoldInhibitionState.INHIBITION_UNKNOWN;
    public RemoteSeatFoldInhibitionState driverSeatThirdRowInhibitionState = RemoteSeatFoldInhibitionState.INHIBITION_UNKNOWN;
    public RemoteSeatFoldInhibitionState passSeatFirstRowInhibitionState = RemoteSeatFoldInhibitionState.INHIBITION_UNKNOWN;
    public RemoteSeatFoldInhibitionState passSeatSecondRowInhibitionState = RemoteSeatFoldInhibitionState.INHIBITION_UNKNOWN;
    public RemoteSeatFoldInhibitionState passSeatThirdRowInhibitionState = RemoteSeatFoldInhibitionState.INHIBITION_UNKNOWN;

    /**
     * Runs an asynchronous query for the first stored row whose vin column equals the argument and
     * hands the result to the callback, not to the caller.
     */
    public static void get(Context context, String vin, DataCache.ItemCallback<VehicleStatus> callback) {
        DataCache.findFirstAsync(DatabaseHelper.create(context, VehicleStatus.class), "vin = ?", new String[] { vin }, callback);
    }

    /**
     * This method parse input string vehicle status attribute values: 'locked' or 'secured' to SecurityLockState.LOCK_LOCKED,
     * 'unlocked' to SecurityLockState.LOCK_UNLOCKED, 'open'  to SecurityPositionState.POSITION_OPEN, 'closed' to SecurityPositionState.POSITION_CLOSED
     */
    public void loadSecurityStatusStates() {
        // A second call returns here without rescanning, so values that changed after the first
        // load are not picked up.
        if (statesLoaded) {
            return; // Already loaded.
        }

        // A null state array leaves every enum at its UNKNOWN default, but the instance is still
        // marked as loaded below.
        if (vehicleStatus != null) {
            for (int i = 0; i < vehicleStatus.length; i++) {
                // Each matching key overwrites its field, so if a key appears more than once the
                // last entry in the array wins. Keys that are not listed are ignored.
                VehicleState vehicleState = vehicleStatus[i];

                if ("DOOR_FRONT_LEFT_LOCK_STATUS".equals(vehicleState.key)) {
                    frontLeftDoorLockState = parseLockState(vehicleState.value);
                } else if ("DOOR_FRONT_RIGHT_LOCK_STATUS".equals(vehicleState.key)) {
                    frontRightDoorLockState = parseLockState(vehicleState.value);
                } else if ("DOOR_REAR_LEFT_LOCK_STATUS".equals(vehicleState.key)) {
                    rearLeftDoorLockState = parseLockState(vehicleState.value);
                } else if ("DOOR_REAR_RIGHT_LOCK_STATUS".equals(vehicleState.key)) {
                    rearRightDoorLockState = parseLockState(vehicleState.value);
                } else if ("DOOR_FRONT_LEFT_POSITION".equals(vehicleState.key)) {
                    frontLeftDoorsPositionState = parsePositionState(vehicleState.value);
                } else if ("DOOR_FRONT_RIGHT_POSITION".equals(vehicleState.key)) {
                    frontRightDoorsState = parsePositionState(vehicleState.value);
                } else if ("DOOR_REAR_LEFT_POSITION".equals(vehicleState.key)) {
                    rearLeftDoorsState = parsePositionState(vehicleState.value);
                } else if ("DOOR_REAR_RIGHT_POSITION".equals(vehicleState.key)) {
                    rearRightDoorsState = parsePositionState(vehicleState.value);
                } else if ("WINDOW_FRONT_LEFT_STATUS".equals(vehicleState.key)) {
                    frontLeftWindowsState = parsePositionState(vehicleState.value);
                } else if ("WINDOW_FRONT_RIGHT_STATUS".equals(vehicleState.key)) {
                    frontRightWindowsState = parsePositionState(vehicleState.value);
                } else if ("WINDOW_REAR_LEFT_STATUS".equals(vehicleState.key)) {
                    rearLeftWindowsState = parsePositionState(vehicleState.value);
                } else if ("WINDOW_REAR_RIGHT_STATUS".equals(vehicleState.key)) {
                    rearRightWindowsState = parsePositionState(vehicleState.value);
                } else if ("DOOR_BOOT_LOCK_STATUS".equals(vehicleState.key)) {
                    bootLockState = parseLockState(vehicleState.value);
                } else if ("DOOR_BOOT_POSITION".equals(vehicleState.key)) {
                    bootState = parsePositionState(vehicleState.value);
                } else if ("DOOR_ENGINE_HOOD_POSITION".equals(vehicleState.key)) {
                    bonnetState = parsePositionState(vehicleState.value);
                } else if ("IS_CAB_OPEN".equals(vehicleState.key)) {
                    roofState = parseRoofPositionState(vehicleState.value);
                } else if ("IS_SUNROOF_OPEN".equals(vehicleState.key)) {
                    sunroofState = parseRoofPositionState(vehicleState.value);
                } else if ("DRV_SEAT_SECOND_ROW_STATUS".equals(vehicleState.key)) {
                    driverSeatSecondRowState = parseSeatFoldPositionState(vehicleState.value);
                } else if ("DRV_SEAT_THIRD_ROW_STATUS".equals(vehicleState.key)) {
                    driverSeatThirdRowState = parseSeatFoldPositionState(vehicleState.value);
                } else if ("PAS_SEAT_THIRD_ROW_STATUS".equals(vehicleState.key)) {
                    passSeatThirdRowState = parseSeatFoldPositionState(vehicleState.value);
                } else if ("PAS_SEAT_SECOND_ROW_STATUS".equals(vehicleState.key)) {
                    passSeatSecondRowState = parseSeatFoldPositionState(vehicleState.value);
                } else if ("PAS_SEAT_FIRST_ROW_STATUS".equals(vehicleState.key)) {
                    passSeatFirstRowState = parseSeatFoldPositionState(vehicleState.value);
                } else if ("DRV_SEAT_SECOND_ROW_INHIBITION".equals(vehicleState.key)) {
                    driverSeatSecondRowInhibitionState = parseSeatFoldInhibitionState(vehicleState.value);
                } else if ("DRV_SEAT_THIRD_ROW_INHIBITION".equals(vehicleState.key)) {
                    driverSeatThirdRowInhibitionState = parseSeatFoldInhibitionState(vehicleState.value);
                } else if ("PAS_SEAT_THIRD_ROW_INHIBITION".equals(vehicleState.key)) {
                    passSeatThirdRowInhibitionState = parseSeatFoldInhibitionState(vehicleState.value);
                } else if ("PAS_SEAT_SECOND_ROW_INHIBITION".equals(vehicleState.key)) {
                    passSeatSecondRowInhibitionState = parseSeatFoldInhibitionState(vehicleState.value);
                } else if ("PAS_SEAT_FIRST_ROW_INHIBITION".equals(vehicleState.key)) {
                    passSeatFirstRowInhibitionState = parseSeatFoldInhibitionState(vehicleState.value);
                } else if ("THEFT_ALARM_STATUS".equals(vehicleState.key)) {
                    // NO_ALARM_INFO is grouped with ALARM_OFF as unarmed. An alarm value not
                    // listed in this chain leaves alarmState as it was, unlike the other keys,
                    // whose parsers fall back to UNKNOWN.
                    if ("ALARM_OFF".equals(vehicleState.value) || "NO_ALARM_INFO".equals(vehicleState.value)) {
                        alarmState = SecurityAlarmState.ALARM_UNARMED;
                    } else if ("ALARM_ARMED".equals(vehicleState.value)) {
                        alarmState = SecurityAlarmState.ALARM_ARMED;
                    } else if ("ALARM_TRIG".equals(vehicleState.value) ||
                            "ALARM_TRIGGER".equals(vehicleState.value) ||
                            "ALARM-TRIG-MMS".equals(vehicleState.value) ||
                            "ALARM-TRIG-IS".equals(vehicleState.value)) {
                        alarmState = SecurityAlarmState.ALARM_ALARMING;
                    }
                }
            }
        }

        statesLoaded = true;
    }

    @Override
    public String getStateValue(String key) {
        // Stays null when no entry has the key. Example: entries [K=UNKNOWN, K=OPEN] give "OPEN",
        // a lone [K=UNKNOWN] gives "UNKNOWN", and no K at all gives null.
        String stateValue = null;

        if (vehicleStatus != null) {
            for (int i = 0; i < vehicleStatus.length; i++) {
                // Read as Object so that both entry shapes, typed VehicleState objects and
                // LinkedHashMaps, can be tested with instanceof.
                Object vehicleState = vehicleStatus[i];

                if (vehicleState instanceof VehicleState) {
                    VehicleState vState = (VehicleState) vehicleState;

                    if (key.equals(vState.key)) {
                        stateValue = vState.value;

                        // An UNKNOWN value is kept only if no other entry for the key has a known value.
                        if (!"UNKNOWN".equals(stateValue)) {
                            return stateValue;
                        }
                    }
                } else if (vehicleState instanceof LinkedHashMap<?, ?>) {
                    @SuppressWarnings("unchecked")
                    LinkedHashMap<String, Object> vehicleStateLinked = (LinkedHashMap<String, Object>) vehicleState;

                    if (key.equals(vehicleStateLinked.get("key"))) {
                        // A map entry is returned at once, even when its value is "UNKNOWN", so
                        // the known-value preference applies only to typed entries seen before it.
                        return (String) vehicleStateLinked.get("value");
                    }
                }
            }
        }

        return stateValue;
    }

    @Override
    public boolean isStateValueEqualTo(String key, String value) {
        String stateValue = getStateValue(key);
        // Null-safe: a missing key yields false instead of an exception.
        return stateValue != null ? stateValue.equals(value) : false;
    }

    public boolean getBooleanStateValue(String key) {
        String stateValue = getStateValue(key);
        // The comparison is case-sensitive, so "true" counts as false here, while isServiceMode
        // and isTransportMode ignore case.
        return "TRUE".equals(stateValue);
    }

    public boolean isAlertActive(String alertKey) {
        String[] keyValues;

        // A pipe-separated key is a list of alternatives. The alert counts as active if any one
        // alternative matches any active alert, for example "A|B(X)" matches an active A with any
        // value or an active B whose value is X.
        if (alertKey.contains("|")) {
            keyValues = alertKey.split("\\|");
        } else {
            keyValues = new String[] { alertKey };
        }

        if (vehicleAlerts != null) {
            for (int i = 0; i < vehicleAlerts.length; i++) {
                Object vehicleAlert = vehicleAlerts[i];
                boolean keyMatches;
                boolean valueMatches;

                if (vehicleAlert instanceof VehicleAlert) {
                    VehicleAlert vAlert = (VehicleAlert) vehicleAlert;

                    for (String keyValue: keyValues) {
                        // If the alternative has the "KEY(VALUE)" form, both the key and the value
                        // must equal the alert's. Otherwise only the key is compared and the
                        // alert's value is ignored.
                        Matcher m = getAlertPattern().matcher(keyValue);
                        keyMatches = m.matches() ? m.group(1).equals(vAlert.key) : keyValue.equals(vAlert.key);
                        // matches() is called again here; on an unchanged input it returns the
                        // same result as above, so the groups stay valid.
                        valueMatches = !m.matches() || (m.matches() && m.group(2).equals(vAlert.value));

                        if (keyMatches && vAlert.active && valueMatches) {
                            return true;
                        }
                    }
                } else if (vehicleAlert instanceof LinkedHashMap<?, ?>) {
                    @SuppressWarnings("unchecked")
                    LinkedHashMap<String, Object> vehicleAlertLinked = (LinkedHashMap<String, Object>) vehicleAlert;

                    for (String keyValue : keyValues) {
                        Matcher m = getAlertPattern().matcher(keyValue);
                        keyMatches = m.matches() ? m.group(1).equals(vehicleAlertLinked.get("key")) : keyValue.equals(vehicleAlertLinked.get("key"));
                        valueMatches = !m.matches() || ((m.matches() && m.group(2).equals(vehicleAlertLinked.get("value"))));

                        // The map must hold a Boolean under "active"; a missing entry would fail
                        // when it is unboxed.
                        if (keyMatches && (boolean) vehicleAlertLinked.get("active") && valueMatches) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns the "active" vehicle alert with the provided key. If no alert is found, then
     * null is returned
     */
    public VehicleAlert getActiveAlert(String alertKey) {
        // Splits and matches exactly as isAlertActive does, but only typed VehicleAlert entries
        // are checked. Map-shaped entries are skipped, and the first active match in array order
        // is returned.
        String[] keyValues;

        if (alertKey.contains("|")) {
            keyValues = alertKey.split("\\|");
        } else {
            keyValues = new String[] { alertKey };
        }

        if (vehicleAlerts != null) {
            for (int i = 0; i < vehicleAlerts.length; i++) {
                Object vehicleAlert = vehicleAlerts[i];
                boolean keyMatches;
                boolean valueMatches;

                if (vehicleAlert instanceof VehicleAlert) {
                    VehicleAlert vAlert = (VehicleAlert) vehicleAlert;

                    for (String keyValue: keyValues) {
                        Matcher m = getAlertPattern().matcher(keyValue);
                        keyMatches = m.matches() ? m.group(1).equals(vAlert.key) : keyValue.equals(vAlert.key);
                        valueMatches = !m.matches() || (m.matches() && m.group(2).equals(vAlert.value));

                        if (keyMatches && vAlert.active && valueMatches) {
                            return vAlert;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Iterates through the list of new alerts, and returns a collection of new alert items
     */
    private List<IAlert> buildAlerts() {
        // Empty rather than null, so getActiveAlerts can addAll without a check.
        if (vehicleAlerts == null) {
            return Collections.emptyList();
        }

        List<IAlert> alerts = new ArrayList<>();

        // Null elements are skipped. Inactive typed alerts are dropped, while map-shaped alerts
        // are not checked for an active flag before they are converted.
        for (VehicleAlert vAlert : vehicleAlerts) {
            if (vAlert == null) {
                continue;
            }

            String key = null;
            String value = null;

            if (vAlert instanceof VehicleAlert) {
                VehicleAlert genericVAlert = (VehicleAlert) vAlert;

                if (!genericVAlert.active) {
                    continue;
                }

                key = genericVAlert.key;
                value = genericVAlert.value;
            } else if ((Object) vAlert instanceof LinkedHashMap<?, ?>) {
                @SuppressWarnings("unchecked")
                LinkedHashMap<String, Object> linkedVAlert = (LinkedHashMap<String, Object>) (Object) vAlert;
                key = (String) linkedVAlert.get("key");
                value = (String) linkedVAlert.get("value");
            }

            if (key != null && value != null) {

                IAlert newAlert = null;
                // Only the PARTICULATE_FILTER and EXHAUST_FLUID types produce an alert object.
                // "_STUB_" and any other type produce none and are skipped below.
                final String alertType = BaseAlert.getType(key);

                switch (alertType) {
                    case "_STUB_":
                        break;
                    case "PARTICULATE_FILTER":
                        newAlert = AlertDPF.create(value);
                        break;
                    case "EXHAUST_FLUID":
                        // Unlike the filter alert, the exhaust-fluid alert also receives this
                        // status instance.
                        newAlert = AlertDEF.create(value, this);
                        break;
                }

                if (newAlert != null) {
                    alerts.add(newAlert);
                }
            }
        }

        return alerts;
    }

    @Override
    public List<IAlert> getActiveAlerts(EngineType engineType) {
        // The result starts with the built alerts and then gains one Alert for each active key in
        // the resource array.
        ArrayList<IAlert> result = new ArrayList<>();

        // add any/all "build" alerts
        result.addAll(buildAlerts());

        final Context context = JLRApplication.getInstance().getApplicationContext();
        // The position of each key in this resource array becomes the Alert constructor argument
        // below, so reordering the array changes which Alert each active key produces.
        final String[] alertKeys = context.getResources()
                .getStringArray(R.array.alerts_keys);
        // This iterator walks only the built alerts. It must be used up before the loop below adds
        // more entries, because adding through the list would invalidate it.
        final Iterator<IAlert> iterator = result.iterator();

        // With a null engine type or a non-battery-electric vehicle, no built alert is removed.
        if (engineType != null && engineType.isBev()) {
            // Remove alerts that do not apply to battery electric vehicles.
            while (iterator.hasNext()) {
                final IAlert alert = iterator.next();

                // Built alerts are kept only if their type appears in BEV_APPLICABLE_ALERTS.
                if ((alert instanceof BaseAlert) && !BEV_APPLICABLE_ALERTS.contains(((BaseAlert)alert).getAlertType())) {
                    iterator.remove();
                } else if ((alert instanceof Alert) && !BEV_APPLICABLE_ALERTS.contains(((Alert)alert).getAlertKey(context))) {
                    iterator.remove();
                }
            }
        }

        for (int i = 0; i < alertKeys.length; i++) {
            String key = alertKeys[i];

            // Resource keys are checked for every vehicle except battery electric ones. Those
            // check only keys listed in BEV_APPLICABLE_ALERTS, and each key is matched through
            // isAlertActive's pipe and pattern rules.
            if ((engineType == null || !engineType.isBev() || BEV_APPLICABLE_ALERTS.contains(key))) {
                if(isAlertActive(key)) {
                    result.add(new Alert(i));
                }
            }
        }

        return result;
    }

    @Override
    public Date getLastUpdated() {
        try {
            return DateUtils2.parseIsoDate(lastUpdatedTime);
        } catch (ParseException e) {
            Timber.e("Could not parse last updated time: %s", lastUpdatedTime);
        } catch (NullPointerException e) {
            Timber.e("Last updated time is null");
        }


        return null;
    }

    @Override
    public String getVin() {
        return vin;
    }

    @Override
    public void setContext(Context context) {
        // Only forwards to Model; this class keeps no context of its own.
        super.setContext(context);
    }

    @Override
    public int getOdometerInMiles() {
        // Tries the sources in order: deci-miles, then miles, then raw ODOMETER. A source is
        // skipped when it is missing, "0" or the Integer.MAX_VALUE text, so a true zero reading
        // falls through to the next source.
        if(isValidValue(getStateValue("ODOMETER_DECI_MILES"))) {
            return getOdometerFromDeciMiles();
        } else if (isValidValue(getStateValue("ODOMETER_MILES"))) {
            return getOdometerFromMiles();
        }
        return getOdometerFromRawMiles();
    }

    private boolean isValidValue(String odometer){
        return odometer != null && !odometer.equals(INVALID_VALUE) && !odometer.equals(ZERO_VALUE);
    }

    /**
     * Requires ODOMETER_DECI_MILES_RESOLUTION to be present, since the equals call would fail on
     * null. Only the exact string "true" scales by 0.1 with rounding: 123456 becomes 12345.6,
     * which rounds to 12346. Any other value returns the integer unchanged.
     */
    private int getOdometerFromDeciMiles(){
        String rawOdometer = this.getStateValue("ODOMETER_DECI_MILES");
        String resolved = this.getStateValue("ODOMETER_DECI_MILES_RESOLUTION");
        int d = Integer.parseInt(rawOdometer);
        if (resolved.equals("true")) {
            return (int) Math.round(((double)d) * 0.1);
        } else {
            return d;
        }
    }

    /**
     * Same scaling as the deci-mile path, keyed on ODOMETER_MILES_RESOLUTION: with "true", 1005
     * becomes 100.5 and rounds to 101. The resolution key must exist for the same reason.
     */
    private int getOdometerFromMiles(){
        String rawOdometer = this.getStateValue("ODOMETER_MILES");
        String resolved = this.getStateValue("ODOMETER_MILES_RESOLUTION");
        int d = Integer.parseInt(rawOdometer);
        if (resolved.equals("true")) {
            return (int) Math.round(((double)d) * 0.1);
        } else {
            return d;
        }
    }

    private int getOdometerFromRawMiles(){
        String rawOdometer = this.getStateValue("ODOMETER");
        // Treats the raw value as metres and rounds down: 16093 / 1609.344 is about 9.9997, giving
        // 9 miles. A missing or "0" value gives 0.
        return rawOdometer != null && !rawOdometer.equals(ZERO_VALUE) ? (int) Math.floor(Double.valueOf(rawOdometer) / METERS_PER_MILE) : 0;
    }

    @Override
    public int getOdometerInKm() {
        // Unlike the miles path, a reading of "0" is accepted here, so 0 km is returned rather
        // than falling back to the raw odometer.
        String odometer = this.getStateValue("ODOMETER_METER");
        return odometer != null && !odometer.equals(INVALID_VALUE) ? getOdometerFromMeters() : getOdometerFromRawKm();
    }

    /**
     * Same resolution rule with a factor of 0.001: 123456 with "true" becomes 123.456 and rounds
     * to 123 km. The resolution key must exist.
     */
    private int getOdometerFromMeters(){
        String rawOdometer = this.getStateValue("ODOMETER_METER");
        String resolved = this.getStateValue("ODOMETER_METER_RESOLUTION");
        int d = Integer.parseInt(rawOdometer);
        if (resolved.equals("true")) {
            return (int) Math.round(((double)d) * 0.001);
        } else {
            return d;
        }
    }

    /**
     * Treats raw ODOMETER as metres and rounds to the nearest km: 1500 becomes 1.5 and Math.round
     * gives 2. A missing or "0" value gives UNAVAILABLE_VALUE.
     */
    private int getOdometerFromRawKm(){
        String rawOdometer = this.getStateValue("ODOMETER");
        if (rawOdometer != null && !rawOdometer.equals(ZERO_VALUE)) {
            return (int)Math.round(Double.valueOf(rawOdometer) * 0.001);
        }

        return UNAVAILABLE_VALUE;
    }

    @Override
    public int getRangeInMiles() {
        // Treats the value as km and rounds down: 100 / 1.609344 is about 62.14, giving 62 miles.
        // A missing value gives -1, and non-numeric text throws NumberFormatException.
        String rawRange = this.getStateValue("DISTANCE_TO_EMPTY_FUEL");
        return rawRange != null ? (int) Math.floor(Double.valueOf(rawRange) / 1.609344F) : -1;
    }

    @Override
    public int getRangeInKm() {
        String rawRange = this.getStateValue("DISTANCE_TO_EMPTY_FUEL");
        // Rounds to the nearest whole km, so "99.5" gives 100.
        return rawRange != null ? (int) Math.round(Double.valueOf(rawRange)) : -1;
    }

    @Override
    public float getFuelLevel() {
        String rawFuel = this.getStateValue("FUEL_LEVEL_PERC");
        // Turns a percentage into a fraction: "75" gives 0.75. A missing value gives 0, which is
        // indistinguishable from an empty tank.
        return rawFuel != null ? (Float.valueOf(rawFuel) / 100.0F) : 0.0F;
    }

    /**
     * A flavour below 4 considers only the front doors; 4 and above also include the rear doors.
     * Reads the decoded fields, so loadSecurityStatusStates must have run first.
     */
    public boolean anyDoorsPositionOpen(int flavour) {
        if (flavour < 4) {
            return frontLeftDoorsPositionState == SecurityPositionState.POSITION_OPEN
                    || frontRightDoorsState == SecurityPositionState.POSITION_OPEN;
        }

        return frontLeftDoorsPositionState == SecurityPositionState.POSITION_OPEN
                || frontRightDoorsState == SecurityPositionState.POSITION_OPEN
                || rearLeftDoorsState == SecurityPositionState.POSITION_OPEN
                || rearRightDoorsState == SecurityPositionState.POSITION_OPEN;
    }

    /**
     * Before loading, every field is POSITION_UNKNOWN, so this returns true.
     */
    public boolean anyDoorsPositionUnkown(int flavour) {
        if (flavour < 4) {
            return frontLeftDoorsPositionState == SecurityPositionState.POSITION_UNKNOWN
                    || frontRightDoorsState == SecurityPositionState.POSITION_UNKNOWN;
        }

        return frontLeftDoorsPositionState == SecurityPositionState.POSITION_UNKNOWN
                || frontRightDoorsState == SecurityPositionState.POSITION_UNKNOWN
                || rearLeftDoorsState == SecurityPositionState.POSITION_UNKNOWN
                || rearRightDoorsState == SecurityPositionState.POSITION_UNKNOWN;
    }

    /**
     * Same flavour rule as the door checks, applied to the window fields.
     */
    public boolean anyWindowsOpen(int flavour) {
        if (flavour < 4) {
            return frontLeftWindowsState == SecurityPositionState.POSITION_OPEN
                    || frontRightWindowsState == SecurityPositionState.POSITION_OPEN;
        }

        return frontLeftWindowsState == SecurityPositionState.POSITION_OPEN
                || frontRightWindowsState == SecurityPositionState.POSITION_OPEN
                || rearLeftWindowsState == SecurityPositionState.POSITION_OPEN
                || rearRightWindowsState == SecurityPositionState.POSITION_OPEN;
    }

    public boolean anyWindowsUnknown(int flavour) {
        if (flavour < 4) {
            return frontLeftWindowsState == SecurityPositionState.POSITION_UNKNOWN
                    || frontRightWindowsState == SecurityPositionState.POSITION_UNKNOWN;
        }

        return frontLeftWindowsState == SecurityPositionState.POSITION_UNKNOWN
                || frontRightWindowsState == SecurityPositionState.POSITION_UNKNOWN
                || rearLeftWindowsState == SecurityPositionState.POSITION_UNKNOWN
                || rearRightWindowsState == SecurityPositionState.POSITION_UNKNOWN;
    }

    /**
     * Reads raw state strings rather than the decoded enums, so it does not depend on loading.
     * Every listed key must be present, since a null value would fail on equals. Flavour 4 leaves
     * out the passenger first row, and any other flavour requires all five seats to be exactly
     * "FOLDED".
     */
    public boolean areAllSeatsFolded(int flavour) {
        boolean result = true;

        if (flavour == 4) {
            if (this.getStateValue("DRV_SEAT_SECOND_ROW_STATUS").equals("FOLDED") &&
                    this.getStateValue("DRV_SEAT_THIRD_ROW_STATUS").equals("FOLDED") &&
                    this.getStateValue("PAS_SEAT_THIRD_ROW_STATUS").equals("FOLDED") &&
                    this.getStateValue("PAS_SEAT_SECOND_ROW_STATUS").equals("FOLDED")) {
                return result;
            }
        } else {
            if (this.getStateValue("DRV_SEAT_SECOND_ROW_STATUS").equals("FOLDED") &&
                    this.getStateValue("DRV_SEAT_THIRD_ROW_STATUS").equals("FOLDED") &&
                    this.getStateValue("PAS_SEAT_THIRD_ROW_STATUS").equals("FOLDED") &&
                    this.getStateValue("PAS_SEAT_SECOND_ROW_STATUS").equals("FOLDED") &&
                    this.getStateValue("PAS_SEAT_FIRST_ROW_STATUS").equals("FOLDED")) {
                return result;
            }
        }

        return false;
    }

    /**
     * Mirrors areAllSeatsFolded with "UNFOLDED". A seat that is mid-travel or unknown makes both
     * methods return false.
     */
    public boolean areAllSeatsUnfolded(int flavour) {
        boolean result = true;

        if (flavour == 4) {
            if (this.getStateValue("DRV_SEAT_SECOND_ROW_STATUS").equals("UNFOLDED") &&
                    this.getStateValue("DRV_SEAT_THIRD_ROW_STATUS").equals("UNFOLDED") &&
                    this.getStateValue("PAS_SEAT_THIRD_ROW_STATUS").equals("UNFOLDED") &&
                    this.getStateValue("PAS_SEAT_SECOND_ROW_STATUS").equals("UNFOLDED")) {
                return result;
            }
        } else {
            if (this.getStateValue("DRV_SEAT_SECOND_ROW_STATUS").equals("UNFOLDED") &&
                    this.getStateValue("DRV_SEAT_THIRD_ROW_STATUS").equals("UNFOLDED") &&
                    this.getStateValue("PAS_SEAT_THIRD_ROW_STATUS").equals("UNFOLDED") &&
                    this.getStateValue("PAS_SEAT_SECOND_ROW_STATUS").equals("UNFOLDED") &&
                    this.getStateValue("PAS_SEAT_FIRST_ROW_STATUS").equals("UNFOLDED")) {
                return result;
            }
        }

        return false;
    }

    /**
     * A flavour below 4 checks the front doors and the boot; 4 and above add the rear doors.
     * Depends on loadSecurityStatusStates having run.
     */
    public boolean anyLockUnlocked(int flavour) {
        if (flavour < 4) {
            return frontLeftDoorLockState == SecurityLockState.LOCK_UNLOCKED
                    || frontRightDoorLockState == SecurityLockState.LOCK_UNLOCKED
                    || bootLockState == SecurityLockState.LOCK_UNLOCKED;
        }

        return frontLeftDoorLockState == SecurityLockState.LOCK_UNLOCKED
                || frontRightDoorLockState == SecurityLockState.LOCK_UNLOCKED
                || rearLeftDoorLockState == SecurityLockState.LOCK_UNLOCKED
                || rearRightDoorLockState == SecurityLockState.LOCK_UNLOCKED
                || bootLockState == SecurityLockState.LOCK_UNLOCKED;
    }

    /**
     * Returns true before loading, since all lock fields default to LOCK_UNKNOWN.
     */
    public boolean anyLockUnknown(int flavour) {
        if (flavour < 4) {
            return frontLeftDoorLockState == SecurityLockState.LOCK_UNKNOWN
                    || frontRightDoorLockState == SecurityLockState.LOCK_UNKNOWN
                    || bootLockState == SecurityLockState.LOCK_UNKNOWN;
        }

        return frontLeftDoorLockState == SecurityLockState.LOCK_UNKNOWN
                || frontRightDoorLockState == SecurityLockState.LOCK_UNKNOWN
                || rearLeftDoorLockState == SecurityLockState.LOCK_UNKNOWN
                || rearRightDoorLockState == SecurityLockState.LOCK_UNKNOWN
                || bootLockState == SecurityLockState.LOCK_UNKNOWN;
    }

    /**
     * The decoders match exact, case-sensitive strings. Null or any unlisted value maps to the
     * type's UNKNOWN constant, the same as an explicit "UNKNOWN".
     */
    private SecurityPositionState parsePositionState(String stateValue) {
        if ("UNKNOWN".equals(stateValue)) {
            return SecurityPositionState.POSITION_UNKNOWN;
        } else if ("OPEN".equals(stateValue)) {
            return SecurityPositionState.POSITION_OPEN;
        } else if ("CLOSED".equals(stateValue)) {
            return SecurityPositionState.POSITION_CLOSED;
        }
        return SecurityPositionState.POSITION_UNKNOWN;
    }

    /**
     * Roof states arrive as booleans: TRUE means open and FALSE means closed.
     */
    private SecurityRoofPositionState parseRoofPositionState(String stateValue) {
        if ("UNKNOWN".equals(stateValue)) {
            return SecurityRoofPositionState.POSITION_UNKNOWN;
        } else if ("TRUE".equals(stateValue)) {
            return SecurityRoofPositionState.POSITION_OPEN;
        } else if ("FALSE".equals(stateValue)) {
            return SecurityRoofPositionState.POSITION_CLOSED;
        }
        return SecurityRoofPositionState.POSITION_UNKNOWN;
    }

    private RemoteSeatFoldPositionState parseSeatFoldPositionState(String stateValue) {
        if ("UNKNOWN".equals(stateValue))  {
            return RemoteSeatFoldPositionState.POSITION_UNKNOWN;
        } else if ("FOLDED".equals(stateValue)) {
            return RemoteSeatFoldPositionState.POSITION_FOLDED;
        } else if ("UNFOLDED".equals(stateValue)) {
            return RemoteSeatFoldPositionState.POSITION_UNFOLDED;
        } else if ("MIDTRAVELSTATIONARY".equals(stateValue)) {
            return RemoteSeatFoldPositionState.POSITION_MIDTRAVELSTATIONARY;
        }
        return RemoteSeatFoldPositionState.POSITION_UNKNOWN;
    }

    /**
     * The decoder expects "NOTINHIBITED" written as one word, with no underscore.
     */
    private RemoteSeatFoldInhibitionState parseSeatFoldInhibitionState(String stateValue) {
        if ("UNKNOWN".equals(stateValue))  {
            return RemoteSeatFoldInhibitionState.INHIBITION_UNKNOWN;
        } else if ("INHIBITED".equals(stateValue)) {
            return RemoteSeatFoldInhibitionState.INHIBITION_INHIBITED;
        } else if ("NOTINHIBITED".equals(stateValue)) {
            return RemoteSeatFoldInhibitionState.INHIBITION_NOT_INHIBITED;
        }
        return RemoteSeatFoldInhibitionState.INHIBITION_UNKNOWN;
    }

    private SecurityLockState parseLockState(String stateValue) {
        if ("UNKNOWN".equals(stateValue)) {
            return SecurityLockState.LOCK_UNKNOWN;
        } else if ("LOCKED".equals(stateValue) || "SECURED".equals(stateValue)) {
            return SecurityLockState.LOCK_LOCKED;
        } else if ("UNLOCKED".equals(stateValue)) {
            return SecurityLockState.LOCK_UNLOCKED;
        }

        return SecurityLockState.LOCK_UNKNOWN;
    }

    public boolean isServiceMode() {
        String isService = this.getStateValue("SERVICE_MODE");
        // Case-insensitive, and a missing key means not in service mode.
        return isService == null ? false : isService.equalsIgnoreCase("TRUE");
    }

    public boolean isBonnetState(SecurityPositionState state) {
        return bonnetState == state;
    }

    public boolean isBootState(SecurityPositionState state) {
        return bootState == state;
    }

    public boolean isRoofState(SecurityRoofPositionState state) {
        return roofState == state;
    }

    public boolean isSunroofState(SecurityRoofPositionState state) {
        return sunroofState == state;
    }

    public boolean anyFrontDoorsPositionIs(SecurityPositionState state) {
        return frontLeftDoorsPositionState == state || frontRightDoorsState == state;
    }

    public boolean anyRearDoorsPositionIs(SecurityPositionState state) {
        return rearLeftDoorsState == state || rearRightDoorsState == state;
    }

    public boolean anyFrontDoorLockStateIs(SecurityLockState state) {
        return frontLeftDoorLockState == state || frontRightDoorLockState == state;
    }

    public boolean anyRearDoorLockStateIs(SecurityLockState state) {
        return rearLeftDoorLockState == state || rearRightDoorLockState == state;
    }

    public boolean isAlarmState(SecurityAlarmState state) {
        return alarmState == state;
    }

    public boolean isTransportMode() {
        String isTransport = this.getStateValue("TRANSPORT_MODE");
        return isTransport == null ? false : isTransport.equalsIgnoreCase("TRUE");
    }

    /**
     * A missing VEHICLE_STATE_TYPE gives false. The comparison with the argument ignores case.
     */
    public boolean hasVehicleStateType(String vehicleStateType) {
        String vst = this.getStateValue("VEHICLE_STATE_TYPE");
        return vst == null ? false : vst.equalsIgnoreCase(vehicleStateType);
    }

    /**
     * Builds one line per alert as "key : value : active". A null array gives "EMPTY" and an empty
     * array gives "".
     */
    public String printVehicleAlert() {
        String vehicleAlert = "";

        if (this.vehicleAlerts == null) {
            vehicleAlert = "EMPTY";
        } else {
            for (VehicleAlert alert : vehicleAlerts) {
                vehicleAlert = vehicleAlert + alert.key + " : " + alert.value + " : " + alert.active+ " \n";
            }
        }
        return vehicleAlert;
    }

    public boolean isJourneyLogEnabled() {
        String privacySwitch = this.getStateValue("PRIVACY_SWITCH");
        // Enabled only when PRIVACY_SWITCH is present and is not TRUE in any case. A missing
        // switch disables the log.
        return privacySwitch != null && !"TRUE".equalsIgnoreCase(privacySwitch);
    }

    public boolean isPreserveRang() {
        // True only when the priority setting parses exactly to PRIORITIZE_RANGE. Unknown or
        // missing settings give false.
        return (PrioritySettingState.PRIORITIZE_RANGE == this.getPrioritizeSetting());
    }

    @Override
    public PrioritySettingState getPrioritizeSetting() {
        PrioritySettingState prioritySettingState;
        String prioritySetting = this.getStateValue("EV_PRECONDITION_PRIORITY_SETTING");
        if (prioritySetting == null) {
            prioritySettingState = PrioritySettingState.UNKNOWN;
        } else {
            try {
                // valueOf needs the exact, case-sensitive constant name. Text such as
                // "prioritize_range" throws and is mapped to UNKNOWN, and a literal "UNKNOWN" maps
                // there as well.
                prioritySettingState = PrioritySettingState.valueOf(prioritySetting);
            } catch (IllegalArgumentException e) {
                prioritySettingState = PrioritySettingState.UNKNOWN;
            }
        }
        return prioritySettingState;
    }

    @Override
    public FFHSettingState getFFHSetting() {
        FFHSettingState ffhSettingState;
        String fuelFiredHeaterSetting = this.getStateValue("EV_PRECONDITION_FUEL_FIRED_HEATER_SETTING");
        if (fuelFiredHeaterSetting == null) {
            ffhSettingState = FFHSettingState.UNKNOWN;
        } else {
            try {
                // Uses the same exact-name rule as the priority setting. Missing or unrecognised
                // values give UNKNOWN.
                ffhSettingState = FFHSettingState.valueOf(fuelFiredHeaterSetting);
            } catch (IllegalArgumentException e) {
                ffhSettingState = FFHSettingState.UNKNOWN;
            }
        }
        return ffhSettingState;
    }

    @Override
    public VehicleStatus getVehicleStatus() {
        return this;
    }

    public boolean isSunroofOpen() {
        // Reads the raw string on every call, so unlike sunroofState it does not need
        // loadSecurityStatusStates. Any case of TRUE counts as open.
        String sunroofCheck = this.getStateValue("IS_SUNROOF_OPEN");
        return sunroofCheck == null ? false : "TRUE".equalsIgnoreCase(sunroofCheck);
    }

    public boolean isCabOpen() {
        String cabCheck = this.getStateValue("IS_CAB_OPEN");
        return cabCheck == null ? false : "TRUE".equalsIgnoreCase(cabCheck);
    }

    @Override
    public boolean isRemoteClimateRunning() {
        // True if the vehicle state type is ENGINE_ON_REMOTE_START, ignoring case. Otherwise the
        // climate operating status must be exactly ENGINE_WARMING, VENTING or HEATING, compared
        // case-sensitively.
        return hasVehicleStateType("ENGINE_ON_REMOTE_START")
                || isStateValueEqualTo("CLIMATE_STATUS_OPERATING_STATUS", "ENGINE_WARMING")
                || isStateValueEqualTo("CLIMATE_STATUS_OPERATING_STATUS", "VENTING")
                || isStateValueEqualTo("CLIMATE_STATUS_OPERATING_STATUS", "HEATING");
    }
}
