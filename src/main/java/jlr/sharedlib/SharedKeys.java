/*
 * String constants that both sides use: message paths, each PATH_ value beginning with a slash and
 * often grouped as a request with success and failure replies, screen names given as plain
 * phrases, and data keys. Several values differ from their constant names in case or wording, so
 * retyping a value from its name gives a different string; refer to the constant instead.
 */
package jlr.sharedlib;

/**
 * <p>Description:
 * Shared keys for communication between Wearable and hand held
 * </p>
 */
public class SharedKeys {
    /**
     * Request path with its success and failure replies.
     */
    public static final String PATH_REQUEST_HONK_AND_BLINK = "/PATH_REQUEST_HONK_AND_BLINK";
    public static final String PATH_HONK_AND_BLINK_SUCCESS = "/PATH_HONK_AND_BLINK_SUCCESS";
    public static final String PATH_HONK_AND_BLINK_FAILED = "/PATH_HONK_AND_BLINK_FAILED";

    /**
     * Lock and unlock share one failure path; their success paths are the lowercase response paths
     * further down.
     */
    public static final String PATH_REQUEST_LOCK = "/PATH_REQUEST_LOCK";
    public static final String PATH_REQUEST_UNLOCK = "/PATH_REQUEST_UNLOCK";
    public static final String PATH_LOCK_STATE_CHANGE_FAILED = "/PATH_LOCK_STATE_CHANGE_FAILED";

    /**
     * Screen names hold spaces and no slash, so they never equal any path value here.
     */
    public static final String SCREEN_HOME = "home screen";
    public static final String SCREEN_NOT_SIGNED_IN = "not signed in screen";
    public static final String SCREEN_SECURITY = "security screen";
    public static final String SCREEN_LOCATION = "location screen";
    public static final String SCREEN_FULL_MAP = "full map screen";
    public static final String SCREEN_CLIMATE_CONTROL = "climate control screen";
    public static final String SCREEN_CLIMATE_CONTROL_ERROR = "climate control error screen";
    public static final String SCREEN_STOLEN_VEHICLE = "stolen vehicle screen";
    public static final String SCREEN_PIN = "pin screen";
    public static final String SCREEN_CAR_INFO = "car info screen";
    public static final String SCREEN_FUEL = "fuel screen";

    /**
     * Request with success and failure paths, following the same pattern as honk and blink.
     */
    public static final String PATH_REQUEST_WALKING_DISTANCE = "/PATH_REQUEST_WALKING_DISTANCE";
    public static final String PATH_REQUEST_WALKING_DISTANCE_SUCCESS = "/PATH_REQUEST_WALKING_DISTANCE_SUCCESS";
    public static final String PATH_REQUEST_WALKING_DISTANCE_FAILED = "/PATH_REQUEST_WALKING_DISTANCE_FAILED";

    // Keys
    public static final String KEY_WALKING_DISTANCE = "KEY_WALKING_DISTANCE";

    /**
     * Two distinct request paths share the single response path below.
     */
    public static final String PATH_REQUEST_VEHICLE_STATUS = "/request_vehicle_status";
    public static final String PATH_REQUEST_VEHICLE_STATUS_TO_VEHICLE = "/request_vehicle_status_to_vehicle";
    public static final String PATH_RESPONSE_VEHICLE_STATUS = "/response_vehicle_status";
    public static final String PATH_CALL_STOLEN_VEHICLE_HELPLINE = "/call_stolen_vehicle_helpline";

    /**
     * The start request and success values spell out CLIMATE_CONTROL_REMOTE, which the constant
     * names leave out, while the failure value is lowercase.
     */
    public static final String PATH_REQUEST_CLIMATE_ENGINE_START = "/PATH_REQUEST_CLIMATE_CONTROL_REMOTE_ENGINE_START";
    public static final String PATH_RESPONSE_CLIMATE_ENGINE_START_SUCCESS = "/PATH_RESPONSE_CLIMATE_CONTROL_REMOTE_ENGINE_START_SUCCESS";
    public static final String PATH_RESPONSE_CLIMATE_ENGINE_FAILURE = "/response_climate_control_remote_engine_failure";

    /**
     * The stop request has no response path of its own in this class.
     */
    public static final String PATH_REQUEST_CLIMATE_ENGINE_STOP = "/PATH_REQUEST_CLIMATE_CONTROL_REMOTE_ENGINE_STOP";

    public static final String PATH_RESPONSE_UNLOCK_SUCCESS = "/response_success_vehicle_unlock";
    public static final String PATH_RESPONSE_LOCK_SUCCESS = "/response_success_vehicle_lock";

    public static final String PATH_ANALYTICS = "/analytics";
    public static final String PATH_NOT_SIGNED_IN = "/PATH_NOT_SIGNED_IN";
    public static final String PATH_VEHICLE_STOLEN_VEHICLE = "/PATH_VEHICLE_STOLEN_VEHICLE";

    public static final String PATH_REQUEST_LOGIN = "/PATH_REQUEST_LOGIN";
    public static final String PATH_LOGIN_IN_PROGRESS = "/PATH_LOGIN_IN_PROGRESS";
    public static final String PATH_LOGIN_IN_PROGRESS_FAILED = "/PATH_LOGIN_IN_PROGRESS_FAILED";


    public static final String PATH_REQUEST_VERIFY_PIN = "/request_verify_pin";
    public static final String PATH_RESPONSE_VERIFY_PIN = "/response_verify_pin";
    public static final String KEY_PIN = "key_pin";

    public static final String KEY_VEHICLE_INFO = "vehicle_info";

    /**
     * The token key values repeat the constant names; KEY_VIN and KEY_PIN_CODE do not.
     */
    public static final String KEY_ENGINE_ON_TOKEN ="KEY_ENGINE_ON_TOKEN";
    public static final String KEY_ENGINE_OFF_TOKEN ="KEY_ENGINE_OFF_TOKEN";
    public static final String KEY_VIN = "vin";
    /**
     * Distinct from KEY_PIN: this value is "pin" while that one is "key_pin", so sender and reader
     * must use the same constant.
     */
    public static final String KEY_PIN_CODE = "pin";
    public static final String KEY_SERVICE_TYPE = "KEY_SERVICE_TYPE";
    public static final String KEY_CLIMATE_TEMPERATURE = "KEY_CLIMATE_TEMPERATURE";

}
