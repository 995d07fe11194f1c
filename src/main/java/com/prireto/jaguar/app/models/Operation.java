package com.prireto.jaguar.app.models;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.util.CountryUtils;

/**
 * Contains information about an operation.
 * An operation consists of several parts:
 * <ul>
 *     <li>Type</li>
 *     <li>Id</li>
 *     <li>Parameters (an optional SparseArray of parameterType <-> paramObject)</li>
 * </ul>
 *
 */
public class Operation {
    private static final Type[] SERVICE_TYPES = {
            Type.PRIVACY_SWITCH, Type.SERVICE_MODE, Type.TRANSPORT_MODE, Type.VEHICLE_HEALTH_STATUS,
            Type.RESET_ALARM, Type.REMOTE_DOOR_LOCK, Type.REMOTE_DOOR_UNLOCK, Type.ENGINE_ON,
            Type.ENGINE_OFF, Type.HEATER_ON, Type.HEATER_OFF, Type.REMOTE_SEAT_FOLD,
            Type.SET_WAKE_UP_TIME, Type.PRESERVER_RANGE, Type.CHARGE_PROFILE
    };
    /**
     * Enum of possible parameters for operations.
     */
    public enum Parameter {
        /**
         * Parameters are stored under their ordinal, so reordering or inserting constants changes
         * the keys of stored values and how describeParameters maps keys back.
         */
        ACTIVE,
        ANSWERS,
        AUTH_TOKEN,
        COUNT,
        COUNTRY_CODE,
        DATE_FROM,
        DATE_TO,
        EMAIL,
        END_TIME,
        FIRST,
        HISTORY,
        LANGUAGE,
        LOCATION_ID,
        LOCATION,
        MAIL_ACTIVE,
        NICKNAME,
        OPERATION,
        PAGE,
        PAGE_SIZE,
        PASSWORD,
        PIN_CODE,
        REFRESH_TOKEN,
        REGISTRATION_NUMBER,
        SERVICE,
        SERVICE_NAME,
        SMS_ACTIVE,
        START_TIME,
        TOKEN,
        USERNAME,
        USER_DATA,
        INVALIDATE_TOKENS,
        TRIP,
        TRIPS,
        VEHICLE,
        SEAT_STATUS,
        VIN,
        VEHICLE_ATTRIBUTES,
        NOTIFICATION_TARGETS,
        SERVICE_TYPE,
        SERVICE_COMMAND,
        PUSH_TOKEN_ID,
        TARGET_TEMP,
        LOG_OUT,
        OPERATION_FAILED_ON_AUTH_EXPIRED,
        AUTH_TOKEN_EXPIRED,
        VERSION_VALIDITY,
        VERSION,
        TYPE,
        PRECONDITIONING,
        CHARGE_PROFILE_TYPE,
        CHARGE_PROFILE_VALUE,
        NOTIFICATION_PREFS,
        PRIORITY_SETTING,
        FUEL_FIRED_HEATER_SETTING,
        TARGET_TEMPERATURE_CELSIUS
    }

    public enum ChargeProfileType {
        CHARGE_NOW_SETTING,
        CHARGING_MODE_CHOICE,
        TARIFF_SETTINGS,
        CREATE_DEPARTURE_TIMER,
        DELETE_DEPARTURE_TIMER,
        MAX_SOC_METHOD
    }

    /**
     * Each type carries a server service code; an empty code means the type has none, and a code
     * may list several values separated by commas.
     */
    public enum Type {
        AUTHENTICATE(""),
        ANSWERS(""),
        NEW_PASSWORD(""),
        REMOTE_DOOR_LOCK("RDL"),
        REMOTE_DOOR_UNLOCK("RDU"),
        DELETE_TRIP(""),
        FIND_USER_BY_LOGIN_NAME(""),
        GET_CONTACT_INFO(""),
        GET_EXISTING_SERVICES(""),
        GET_JOURNEY_LOG_EXPORT(""),
        GET_ROUTE(""),
        GET_SECURITY_ALERTS(""),
        GET_SERVICE_STATUS(""),
        GET_TRIP(""),
        GET_TRIPS(""),
        GET_USER_VEHICLES(""),
        GET_DEPARTURE_TIMERS(""),
        GET_VEHICLE_ATTRIBUTES(""),
        SET_NOTIFICATION_TARGETS(""),
        GET_VEHICLE_POSITION(""),
        GET_VEHICLE_SUBSCRIPTIONS(""),
        GET_VEHICLE_SUBSCRIBED_PACKAGES(""),
        GET_WEATHER_LOCATION_KEY(""),
        GET_WEATHER_STATUS(""),
        JOURNEY_LOG("PROV"),
        LOGIN(""),
        LOGOUT(""),
        LOST_PASSWORD(""),
        NEW_PIN(""),
        PRIVACY_SWITCH(""),
        REFRESH_TOKEN(""),
        REVOKE_TOKENS(""),
        REVOKE_TOKENS_NEW(""),
        REGISTER_MOBILE(""),
        REMOTE_VEHICLE_STATUS(""),
        SEND_TRIPS(""),
        SERVICE_MODE("PROV"),
        SET_JOURNEY_LOG_EXPORT(""),
        SET_SECURITY_ALERTS(""),
        SET_VEHICLE_ATTRIBUTES(""),
        THEFT_ALERT("TA,SVT"),
        TRANSPORT_MODE("PROV"),
        UPDATE_USER_DATA(""),
        VEHICLE_HEALTH_STATUS("VHS"),
        ENGINE_ON("REON"),
        ENGINE_OFF("REOFF"),
        HEATER_ON("RHON"),
        HEATER_OFF("RHOFF"),
        REMOTE_SEAT_FOLD("RISM"),
        BEEP_AND_FLASH("HBLF"),
        SET_TARGET_TEMPERATURE(""),
        RESET_ALARM("ALOFF"),
        WAKE_UP_TIME(""),
        PRESERVER_RANGE("ECC"),
        CHARGE_PROFILE("CP"),
        GET_NOTIFICATION_PREFS(""),
        GET_TARIFFS(""),
        UPDATE_NOTIFICATION_PREFS(""),
        REVERSE_GEOCODE(""),
        SET_WAKE_UP_TIME("SWU"),
        VERSION_VALIDITY("VERVAL"),
        GET_USER_DATA("USRDATA"),
        GET_MARKETS_LIST(""),
        GET_PRIVACY_POLICY(""),
        CHECK_PRIVACY_POLICY("");

        private String code;
        Type(String code) {
            this.code = code;
        }
        /**
         * Matches the code against every comma-separated part, so "TA" and "SVT" both resolve to
         * THEFT_ALERT. Returns the first match in declaration order, or null if none.
         */
        public static Type getType(String code) {
            for (Type type : values()) {
                // Types with an empty code split to a single empty string, so this loop is what
                // would match an empty input against them.
                for (String formedCode : type.code.split(",")) {
                    if (formedCode.equals(code)) {
                        return type;
                    }
                }
            }
            return null;
        }
        /**
         * Compares against the whole code "TA,SVT", not its parts, so only that exact string
         * counts.
         */
        public static boolean isTheftAlert(String code) {
            return THEFT_ALERT.getCode().equals(code);
        }

        public String getCode() {
            return code;
        }

        /**
         * Only the listed types have a localized label; all others fall back to the enum constant
         * name.
         */
        public String getReadableName(Context context) {
            switch (this) {
                case PRIVACY_SWITCH:
                    return context.getString(R.string.privacy_switch);
                case SERVICE_MODE:
                    return context.getString(R.string.service_mode);
                case TRANSPORT_MODE:
                    return context.getString(R.string.transport_mode);
                case VEHICLE_HEALTH_STATUS:
                    return context.getString(R.string.vehicle_health_status);
                case JOURNEY_LOG:
                    return context.getString(R.string.journey_log);
                case PRESERVER_RANGE:
                    return context.getString(R.string.ev_climate_label_title_preserve_range);
                default:
                    return name();
            }
        }

        /**
         * Compares code to "PROV" and to the code of PRESERVER_RANGE ("ECC"), so types coded
         * "PROV" and PRESERVER_RANGE return true.
         */
        public boolean isReconfigurationService() {
            return "PROV".equals(code) || PRESERVER_RANGE.getCode().equals(code);
        }
    }

    Type type;
    long operationId;
    /**
     * Keyed by Parameter ordinal; a missing key and a stored null both read back as null.
     */
    SparseArray<Object> parameters = new SparseArray<>();
    private String relatedServiceId;
    private long relatedListenerId;

    /**
     * Every new operation gets a fresh id from CountryUtils.nextId().
     */
    public Operation(Type type) {
        this.type = type;
        assignId();
    }

    void assignId() {
        operationId = CountryUtils.nextId();
    }

    void clearParameters() {
        parameters.clear();
    }

    /**
     * Gets the type of operation. 
     * 
     * @return operation type
     */
    public Type getType() {
        return type;
    }

    /**
     * Sets the operation type.
     *
     * @param type The operation type.
     */
    public void setType(Type type) {
        this.type = type;
    }
	
	/**
	 * Gets the id of this operation.
	 * 
	 * @return operation id
	 */ 
    public long getId() {
        return operationId;
    }

    /**
     * Gets the parameters for this operation.
     * 
     * @return parameters
     */
    public SparseArray<Object> getParameters() {
        return parameters;
    }

    /**
     * Get a parameter.
     *
     * @param parameterType The parameterType of parameter.
     * @return The parameter value.
     */
    public Object getParameter(Parameter parameterType) {
        // Returns null when the parameter was never set.
        return parameters.get(parameterType.ordinal());
    }

    /**
     * Checks if operation has parameter.
     * 
     * @param parameterType The parameterType of parameter to check for.
     * @return true if parameter present.
     */
    public boolean hasParameter(Parameter parameterType) {
        // A parameter explicitly set to null counts as absent.
        return parameters.get(parameterType.ordinal()) != null;
    }

    /**
     * Gets the listener id.
     * 
     * @return the listener id
     */
    public long getRelatedListenerId() {
        return relatedListenerId;
    }

    /**
     * Set the listener id.
     * 
     * @param value the id to set
     */
    public void setRelatedListenerId(long value) {
        relatedListenerId = value; 
    }

    /**
     * Gets the service id.
     *
     * @return the service id
     */
    public String getRelatedServiceId() {
        return relatedServiceId;
    }

    /**
     * Set the service id.
     *
     * @param value the id to set
     */
    public void setRelatedServiceId(String value) {
        relatedServiceId = value;
    }

    /**
     * Set a parameter value.
     *
     * @param parameterType The parameterType of parameter to set.
     * @param param The parameter value.
     */
    public void setParameter(Parameter parameterType, Object param) {
        // Replaces any earlier value for the same parameter.
        parameters.put(parameterType.ordinal(), param);
    }

    /**
     * Lint is suppressed because the format uses the default locale.
     */
    @Override @SuppressLint("DefaultLocale")
    public String toString() {
        return String.format("Operation {%s, id:%d, params: %s}", type.name(), operationId, describeParameters());
    }

    private String describeParameters() {
        StringBuilder params = new StringBuilder();
        params.append("[");
        for (int i = 0; i < parameters.size(); i++) {
            int key = parameters.keyAt(i);
            // Converts the stored ordinal back to its Parameter; this relies on keys having been
            // written only through setParameter.
            Parameter pkey = Parameter.values()[key];
            Object value = parameters.get(key);
            // Each entry ends with a comma, so a single parameter prints as "[EMAIL: x,]".
            params.append(String.format("%s: %s,", pkey.name(), value));
        }
        params.append("]");
        return params.toString();
    }

    public boolean requiresPin() {
        return false;
    }

    public boolean isTheftAlert() {
        // The SERVICE_NAME value must be a Type, otherwise this cast throws ClassCastException.
        Type serviceName = (Type) getParameter(Parameter.SERVICE_NAME);
        if (serviceName != null) {
            return Type.isTheftAlert(serviceName.getCode());
        }
        return false;
    }

    /**
     * Only a stored Boolean true counts as expired; a missing value or any other type gives false.
     */
    public boolean isTokenExpired(){
        Object expired = getParameter(Parameter.AUTH_TOKEN_EXPIRED);
        if (expired == null) {
            return false;
        } else if (expired instanceof Boolean) {
            return (Boolean) expired;
        } else {
            return false;
        }
    }

    /**
     * If this operation has a type equal with the one sent
     * @param type the type to compare to
     * @return true if the two objects' type match; false other wise
     */
    public boolean is(Type type) {
        return this.type == type;
    }

    /**
     * Returns true if this operation has a type from the array sent in
     * @param types the types to compare to
     * @return true if one of the types from the list match the this objects' type
     */
    public boolean any(Type... types) {
        // An empty array gives false.
        boolean ret = false;
        for (Type type : types) {
            if (is(type)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Operation operation = (Operation) o;

        // The id is compared as well, so two operations with the same type and parameters are
        // still unequal unless they share an id.
        if (operationId != operation.operationId) return false;
        if (relatedListenerId != operation.relatedListenerId) return false;
        if (type != operation.type) return false;
        if (parameters != null ? !parameters.equals(operation.parameters) : operation.parameters != null)
            return false;
        return relatedServiceId != null ? relatedServiceId.equals(operation.relatedServiceId) : operation.relatedServiceId == null;

    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        // Folds the 64-bit id into an int by XORing its high and low halves.
        result = 31 * result + (int) (operationId ^ (operationId >>> 32));
        result = 31 * result + (parameters != null ? parameters.hashCode() : 0);
        result = 31 * result + (relatedServiceId != null ? relatedServiceId.hashCode() : 0);
        result = 31 * result + (int) (relatedListenerId ^ (relatedListenerId >>> 32));
        return result;
    }

    /**
     * Returns true if the operation is a service operation.
     * @return true if the operation is a service operation
     */
    public boolean isService() {
        // Only the types listed in SERVICE_TYPES count as service operations.
        return any(SERVICE_TYPES);
    }

    public String getReadableType(Context context) {
        return type.getReadableName(context);
    }
}
